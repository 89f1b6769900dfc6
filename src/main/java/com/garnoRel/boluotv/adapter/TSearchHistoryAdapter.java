/*
 * Shows past search strings as a list, one TextView per row, reusing rows through a holder stored
 * in the view's tag.
 */
package com.garnoRel.boluotv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garnoRel.boluotv.R;

import java.util.List;

public class TSearchHistoryAdapter extends ArrayAdapter<String> {	
	private LayoutInflater layoutInflater;
	
	public class TSearchHistoryHolder {
	    public int position;	    
	    public TextView txtView;
	}
	
	public TSearchHistoryAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);
		
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String strTxt = this.getItem(position);
        TSearchHistoryHolder holder = null;
        if (convertView == null) {
        	holder = new TSearchHistoryHolder();
 
        	convertView = layoutInflater.inflate(R.layout.search_historyitem_layout, null);
            
        	// Setting the tag before the lookup does no harm, because the tag holds the same
        	// holder object whose field is filled next.
        	convertView.setTag(holder);
        	
            holder.txtView = (TextView)convertView.findViewById(R.id.tv_searchhistory_item);            
        }
        else {
        	holder = (TSearchHistoryHolder)convertView.getTag();
        }
        
        // The text is set on every bind, so a recycled row never keeps the previous string.
        holder.txtView.setText(strTxt);                     
        holder.position = position;
        
        return convertView;
	}
}
