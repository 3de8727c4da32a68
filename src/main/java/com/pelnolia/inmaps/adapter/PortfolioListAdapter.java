package com.pelnolia.inmaps.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelnolia.inmaps.R;
import com.pelnolia.inmaps.model.Exhibitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 * List adapter of exhibitor names with an optional A–Z section index; names come from the String
 * list while name and location text are read from profileList at the position of the name in the
 * unfiltered list, so both lists must stay the same length and order.
 */
public class PortfolioListAdapter extends ArrayAdapter<String> implements SectionIndexer {
    private Context m_context;
    public ArrayList<String> items; //original Values

    public ArrayList<String> filtered; //filtered Values
    private ArrayList<Exhibitor> profileList;
    private Filter filter;

    static private int lastPosition; /** Used to return the position in case the section position is not available **/

    private TreeMap<String, Integer> alphaIndexer; /** Maps each section letter to its first position **/
    private String[] sections; /** Holds sorted sections */
    private boolean enableSections;

    public ArrayList<Exhibitor> getProfileList() {
        return profileList;
    }

    public void setProfileList(ArrayList<Exhibitor> profileList) {
        this.profileList = profileList;
    }

    public PortfolioListAdapter(Context context, ArrayList<String> names,ArrayList<Exhibitor> profileList,boolean enableSections) {
        super(context, R.layout.list_portfolio_item, R.id.txt_name, names);
        this.sections = new String[0];
        // filtered is the very list handed to ArrayAdapter, so clear() and add() in publishResults
        // change it too; items is a shallow copy and keeps every name for later filtering.
        this.filtered=names;
        this.items = (ArrayList<String>) filtered.clone();
        m_context = context;
        this.profileList=profileList;
        filter = new StringNameFilter();
        this.enableSections = enableSections;

        if (enableSections){
            setSections();
        }

    }
    public String getByPosition(int position) {
        return items.get(position);
    }

    /** Initializes the section index for the listview. **/
    private void setSections() {
        this.alphaIndexer = new TreeMap<String, Integer>();
        Log.d("log-tag", "filter size ::" + filtered.size());
        Log.d("log-tag", "filter array ::" + filtered.toString());

        // Each key keeps the first index where its letter appears, so sections assume the names
        // are already sorted by initial.
        for (int i = 0; i < filtered.size(); i++) {
            String name = filtered.get(i);
            // The key is the first character after trimming, upper-cased; an empty or all-blank
            // name throws here.
            String ch = String.valueOf(name.trim().charAt(0)).toUpperCase();
            // put only if the key does not exist
            if (!alphaIndexer.containsKey(ch))
                alphaIndexer.put(ch, i);
        }

        Set<String> sectionLetters = alphaIndexer.keySet();
        // create a list from the set to sort
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        // Keys are sorted without regard to case; the TreeMap keeps them in case-sensitive order.
        Collections.sort(sectionList, new Comparator<String>() {
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) m_context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.list_category_item, null);

        }
        // Remembers the last position drawn; getPositionForSection falls back to it when the
        // section index is out of range.
        lastPosition = position;
        final String o = filtered.get(position);
        // profileList runs parallel to items, the unfiltered names, so the row's profile is the
        // one at its name's place there.
        Exhibitor profile = profileList.get(items.indexOf(o));
        if (o != null) {
            TextView tt = (TextView) v.findViewById(R.id.txt_name);
            TextView tt1 = (TextView) v.findViewById(R.id.txt_disc);
            if (tt != null) {
                tt.setText("" + profile.getExhibitorName());
                
            }
            if (tt1 != null) {
                tt1.setText("" + profile.getExhibitorLocation());
                tt1.setTextColor(Color.rgb(151, 151, 151));
            }

            // Rows are recycled, so the header must be hidden again in the else branch or a reused
            // row would keep a stale header.
            if (enableSections && isSection(position)) {
                TextView h = (TextView) v.findViewById(R.id.txtHeader);
                String ch = String.valueOf(o.trim().charAt(0)).toUpperCase();
                h.setText(ch);
                h.setVisibility(View.VISIBLE);
            }
            else {
                TextView h = (TextView) v.findViewById(R.id.txtHeader);
                h.setVisibility(View.GONE);
            }
            tt.setTextColor(Color.rgb( 104,104,104 ) );

        }
        return v;
    }
    private boolean isSection(int position) {
        String elm = String.valueOf(filtered.get(position).trim().charAt(0)).toUpperCase();

        // A row is a section start only if it is the first index stored for its initial.
        return (alphaIndexer.containsKey(elm)) && (position == alphaIndexer.get(elm));
    }

    @Override
    public void notifyDataSetInvalidated() {
        if (enableSections) {
            setSections();
        }
        super.notifyDataSetInvalidated();
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter  = new StringNameFilter();

        return filter;
    }

    /*Filter class*/
    private class StringNameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            //constraint is the result from text you want to filter against.
            //items is the data set you will filter from
            CharSequence test = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // An empty constraint returns the full items list itself, not a copy.
            if(test != null && test.toString().length() > 0) {
                ArrayList<String> filt = new ArrayList<String>();
                ArrayList<String> lItems = new ArrayList<String>();
                synchronized (this) {
                    lItems.addAll(items);
                }
                for(int i = 0, l = lItems.size(); i < l; i++)
                {
                    String m = lItems.get(i);
                    // Match is a case-insensitive prefix of the whole name, so "ro" matches
                    // "Rossi" but not "De Rossi".
                    if(m.toLowerCase().startsWith(test.toString()))
                        filt.add(m);
                }
                result.count = filt.size();
                result.values = filt;
            }
            else
            {
                synchronized(this)
                {
                    result.values = items;
                    result.count = items.size();
                }
            }
            return result;
        }
        @Override
        protected void publishResults(CharSequence test, FilterResults results) {

            // NOTE: this function is *always* called from the UI thread.
            filtered = (ArrayList<String>)results.values;
            notifyDataSetChanged();
            clear();
            for(int i = 0, l = filtered.size(); i < l; i++)
                add(filtered.get(i));
            // Rebuilds the section map for the new filtered order.
            notifyDataSetInvalidated();
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // An index past the last section returns the last drawn position rather than throwing.
        return (sections.length - 1) >= section  && alphaIndexer.containsKey(sections[section]) ? alphaIndexer.get(sections[section]) : lastPosition;
    }

    @Override
    public int getSectionForPosition(int section) {
        // The index in sections of the letter of the row at this position.
        return Arrays.asList(sections).indexOf(String.valueOf(filtered.get(section).trim().charAt(0)).toUpperCase());
    }

    @Override
    public Object[] getSections() {

        return sections;
    }

}
