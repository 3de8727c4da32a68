/*
 * Joins several child adapters into one flat list in which each section shows a header row
 * followed by the rows of its own adapter. Every positional method walks the shown sections map in
 * insertion order and subtracts each section's row count plus one, so getItem, getItemViewType,
 * getView and getCount all rely on the same layout. Header rows use view type 0, and each child's
 * own types are shifted past it. The filter keeps allSections as the full set and swaps the shown
 * map for the sections whose titles start with the typed text, then refreshes the list.
 */
package com.pelnolia.inmaps.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.pelnolia.inmaps.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Joins several adapters into one list, each preceded by a header row taken from headers by
 * the section's title.
 */
public class SeparatedListAdapter extends BaseAdapter implements Filterable {


    /**
     * Headers take type 0, so child view types are always offset by at least one.
     */
    public final static int TYPE_SECTION_HEADER= 0;

    private ArrayAdapter<String> headers;
    /**
     * The map of sections currently shown; LinkedHashMap keeps sections in the order addSection
     * was called, and that order sets their place in the list.
     */
    private Map<String,Adapter> sections= new LinkedHashMap<String,Adapter>();
    public Map<String,Adapter> allSections= new LinkedHashMap<String,Adapter>();

    public ArrayAdapter<String> headersTemp;

    public SeparatedListAdapter(Context context) {


        setHeaders( new ArrayAdapter<String>(context, R.layout.list_header));
        headersTemp=new ArrayAdapter<String>(context, R.layout.list_header);
    }

    /**
     * Registers the title in headers and in both maps; adding an existing title again adds a
     * second header entry, while each map replaces the adapter under that title and keeps its
     * first position.
     */
    public void addSection(String section, Adapter adapter) {
        getHeaders().add(section);
        getSections().put(section,adapter);
        allSections.put(section,adapter);
    }


    /**
     * With sections of 2 and 3 rows, position 0 is the first title, 1–2 are items 0–1 of the first
     * adapter, 3 is the second title, and 4–6 are that adapter's items 0–2; beyond that it returns
     * null.
     */
    @Override
    public Object getItem(int position) {
        for(Object section:this.getSections().keySet()) {
            Adapter adapter=getSections().get(section);
            int size=adapter.getCount()+1;

            if (position==0)
                return(section);
            if (position<size)
                return(adapter.getItem(position-1));

            position-=size;
        }
        return(null);
    }

    /**
     * With sections of 2 and 3 rows, the total is 3 + 4 = 7.
     */
    @Override
    public int getCount() {
        // total together all sections, plus one for each section header
        int total=0;

        for(Adapter adapter : getSections().values())
            total+=adapter.getCount()+1;

        return(total);
    }

    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total=1;
        for(Adapter adapter : getSections().values())
            total+=adapter.getViewTypeCount();

        return(total);
    }

    /**
     * If the first child reports 2 view types, its rows map to types 1–2 and the second section's
     * rows start at 3; a position past the end gives -1.
     */
    public int getItemViewType(int position) {
        int typeOffset=TYPE_SECTION_HEADER+1;  // start counting from here
        for(Object section : this.getSections().keySet()) {
            Adapter adapter=getSections().get(section);
            int size=adapter.getCount()+1;

            if (position==0)
                return(TYPE_SECTION_HEADER);

            if (position<size)
                return(typeOffset+adapter.getItemViewType(position-1));

            // otherwise jump into next section
            position-=size;
            typeOffset+=adapter.getViewTypeCount();
        }
        return(-1);
    }

    public boolean areAllItemsSelectable() {
        return(false);
    }

    /**
     * Header rows report type 0, so they cannot be selected or clicked.
     */
    public boolean isEnabled(int position) {
        return(getItemViewType(position)!=TYPE_SECTION_HEADER);
    }
    /**
     * Uses the same position walk as getItem; the header view comes from the headers adapter, and
     * a position past the end returns null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for(Object section: this.getSections().keySet()) {
            Adapter adapter= getSections().get(section);
            int size=adapter.getCount()+1;

            // headers holds every section ever added, the sections shown may be filtered
            if (position==0)
                return(getHeaders().getView(getHeaders().getPosition((String) section), convertView, parent));
            if (position<size)
                return(adapter.getView(position-1, convertView, parent));

            // otherwise jump into next section
            position-=size; //decreases position by size
        }
        return(null);
    }

    /**
     * The id is simply the flat position, so ids shift whenever filtering changes which sections
     * are shown.
     */
    public long getItemId(int position) {
        return(position);
    }

    public Filter getFilter() {
        // A new Filter is built on each call, and its results replace the shown sections.
        Filter fltr = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(java.lang.CharSequence charSequence, Filter.FilterResults filterResults) {
                // Replaces the visible sections with the filtered map while allSections keeps the
                // full set.
                setSections((Map<String, Adapter>) filterResults.values);
                notifyDataSetChanged();
            }

            @Override
            protected Filter.FilterResults performFiltering(java.lang.CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();

                Map<String, Adapter> filteredArrList = new LinkedHashMap<String,Adapter>();

                if (allSections == null) {
                    // saves the original values
                    allSections = new LinkedHashMap<String, Adapter>(getSections());
                }
                // An empty or null constraint restores every section from allSections.
                if(charSequence == null || charSequence.length() == 0) {
                    filterResults.count = allSections.size();
                    filterResults.values = allSections;
                } else {
                    // Matching is a case-insensitive prefix test on section titles, with the
                    // constraint trimmed; for example "ca" keeps "Cafe" but not "Arcade".
                    CharSequence constraintCopy = charSequence.toString().toLowerCase().trim();
                    int rowCount = allSections.size();

                    Set<String> list = allSections.keySet();
                    Iterator<String> iterator = list.iterator();
                    for(int i = 0; i < rowCount; ++i) {
                        String data = iterator.next();
                        if (data.toLowerCase().startsWith(constraintCopy.toString())) {
                            filteredArrList.put(data,allSections.get(data));
                        }
                    }
                    filterResults.count = filteredArrList.size();
                    filterResults.values = filteredArrList;
                }
                return filterResults;
            }
        };
        return fltr;
    }

    public void setHeaders(ArrayAdapter<String> headers) {
        this.headers = headers;
    }

    public ArrayAdapter<String> getHeaders() {
        return headers;
    }

    /**
     * Replaces the shown sections; every count and position method reads this map, so callers must
     * call notifyDataSetChanged afterwards.
     */
    public void setSections(Map<String,Adapter> sections) {
        this.sections = sections;
    }

    public Map<String,Adapter> getSections() {
        return sections;
    }

}
