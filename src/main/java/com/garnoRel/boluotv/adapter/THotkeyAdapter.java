/*
 * Shows hot search keywords as a grid of buttons, each labelled with its object's "name". One
 * click listener serves all the buttons. Each button's tag is the row's holder, which is refreshed
 * on every bind with the current position and JSON object, so the listener can tell which keyword
 * was pressed.
 */
package com.garnoRel.boluotv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.garnoRel.boluotv.R;

import java.util.List;

import org.json.JSONObject;

public class THotkeyAdapter extends ArrayAdapter<JSONObject> {
	private LayoutInflater layoutInflater;
	private View.OnClickListener _clickListener;
	
	public class KeyGridViewHolder {
	    public int position;
	    public Button btnNum;
	    public JSONObject lObjItem;
	}	
	
	public THotkeyAdapter(Context context, int textViewResourceId,
        List<JSONObject> objects, View.OnClickListener clickListener) {
        super(context, textViewResourceId, objects);

        _clickListener = clickListener;
        
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final JSONObject lObjItem = getItem(position);
        KeyGridViewHolder holder = null;
        if (convertView == null) {
			holder = new KeyGridViewHolder();

			convertView = layoutInflater.inflate(R.layout.search_gridview_item, null);

			holder.btnNum = (Button) convertView.findViewById(R.id.btn_gridItem_tv);

			convertView.setTag(holder);
			// Attached once per inflated button; the same listener instance serves every button.
			holder.btnNum.setOnClickListener(_clickListener);
		} else {
			holder = (KeyGridViewHolder) convertView.getTag();
		}
        
        holder.position = position;
        holder.lObjItem = lObjItem;
        
        String strTxt = lObjItem.optString("name");
        holder.btnNum.setText(strTxt); 
        // Tagging with the holder rather than the item gives the listener both the position and
        // the object.
        holder.btnNum.setTag(holder);

        return convertView;
	}
}
