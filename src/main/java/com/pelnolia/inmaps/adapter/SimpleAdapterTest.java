/*
 * Builds one list row per Exhibitor, with the exhibitor name as the title and a caption built from
 * the exhibitor id split into pavilion and stand parts. The list is held by reference and read on
 * every call, so changes to it appear after notifyDataSetChanged.
 */
package com.pelnolia.inmaps.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnolia.inmaps.R;
import com.pelnolia.inmaps.model.Exhibitor;

import java.util.ArrayList;

public class SimpleAdapterTest extends BaseAdapter {
    private ArrayList<Exhibitor> exhibitorsList=new ArrayList<Exhibitor>();

    LayoutInflater inflater = null;
    
    Context context;
    
    public SimpleAdapterTest(Context context, ArrayList<Exhibitor> exhibitors) {
        this.context=context;

        setExhibitorsList(exhibitors);
        
        inflater =  (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	@Override
	public int getCount() {
		return getExhibitorsList().size();
	}

	@Override
	public Object getItem(int position) {
		
		return getExhibitorsList().get(position);
	}

	/**
	 * The row id is the list position.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; list_complex is inflated only when there is nothing
		// to recycle.
		View v= convertView;
		if (v==null) {
	           LayoutInflater inflater =(LayoutInflater)context.
	                  getSystemService(Context.LAYOUT_INFLATER_SERVICE);	           
	           v = inflater.inflate(R.layout.list_complex, null);
	    }
		Exhibitor exhibitor = getExhibitorsList().get(position);
		
		TextView txtTime = (TextView)v.findViewById(R.id.list_complex_title);
		TextView txtTema = (TextView)v.findViewById(R.id.list_complex_caption);
		txtTime.setText(exhibitor.getExhibitorName());
		txtTime.setTextColor(Color.rgb( 104, 104, 104));


                    // The id is split at its first letter: "12B3" gives pavilion "12" and stand
                    // "B3". An id with no letter leaves both empty, and an id that starts with a
                    // letter gives an empty pavilion and the whole id as the stand.
                    String id=exhibitor.getExhibitorId();
                        String pad="";
                        String stand="";


                    // split the id into pavilion (leading part) and stand (from the first letter on)
                    for(int i=0; i<id.length(); i++){
                            char c = id.charAt(i);

                            if(Character.isLetter(c)) {
                                pad=id.substring(0, i);
                                stand=id.substring(i,id.length());


                                break;
                            }

                     }




		// The caption always shows both labels, even when either part is empty.
		txtTema.setText("Padiglione  "+pad+" Stand  "+stand);
		txtTema.setTextColor(Color.rgb( 151, 151, 151));
		// The row view carries its Exhibitor as its tag, so getTag on a clicked row returns it.
		v.setTag(exhibitor);
		return v;
	}

	public void setExhibitorsList(ArrayList<Exhibitor> exhibitorsList) {
		this.exhibitorsList = exhibitorsList;
	}

	public ArrayList<Exhibitor> getExhibitorsList() {
		return exhibitorsList;
	}

}
