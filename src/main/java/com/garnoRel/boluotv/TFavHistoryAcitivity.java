/*
 * Shows the favorites list held in the shared user-center singleton, and swaps in an empty-state
 * image when that list has no entries. The adapter wraps the same favList object, so changes made
 * through the adapter or through editFavHistory land in one shared list. The right navigation
 * button toggles the adapter between normal and edit mode, and leaving edit mode commits the edit
 * and re-checks whether the list is empty. Tapping a row opens the video detail screen with that
 * row's JSON.
 */
package com.garnoRel.boluotv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garnoRel.boluotv.adapter.TFavHistoryAdapter;
import com.garnoRel.boluotv.system.AppUtil;
import com.garnoRel.boluotv.util.MobileUtil;

import org.json.JSONObject;

public class TFavHistoryAcitivity extends NavigationBarActivity{
	private ListView _listView;
	private ImageView _imgView;
	private TFavHistoryAdapter _adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_content_layout);
		setTitle("个人收藏");
		setRightTitle(MobileUtil.getMessage(R.string.str_edit_delete));
		
		_listView = (ListView)findViewById(R.id.lv_fav_listview);
		_imgView = (ImageView)findViewById(R.id.iv_favhistory_empty);
		
		// Visibility is decided here from the list size at creation; after that, only finishEdit
		// re-evaluates it.
		if (AppUtil.getInstance().userCenter.favList.size()==0){
			_listView.setVisibility(View.GONE);
			_imgView.setVisibility(View.VISIBLE);
		}else {
			_listView.setVisibility(View.VISIBLE);
			_imgView.setVisibility(View.GONE);
		}
		
		// The adapter is handed favList itself rather than a copy of its contents, so the
		// adapter's rows and the user center share one list.
		_adapter = new TFavHistoryAdapter(this, R.layout.fav_history_layout,AppUtil.getInstance().userCenter.favList);
		_listView.setAdapter(_adapter);

		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// A click counts only if the row's tag is the adapter's holder. The item is then
				// fetched by the holder's stored position, not by the click's position argument.
				if (view.getTag() != null) {
					if(view.getTag() instanceof TFavHistoryAdapter.TFavHistoryHolder){
						TFavHistoryAdapter.TFavHistoryHolder holder =  (TFavHistoryAdapter.TFavHistoryHolder)view.getTag();
						JSONObject objData=_adapter.getItem(holder.position);
							Intent intent = new Intent();
							intent.setClass(TFavHistoryAcitivity.this, VideoDetailActivity.class);
							intent.putExtra("jsonData", objData.toString());
							startActivity(intent);				
				     }
				}
			}	
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When leaving edit mode, finishEdit runs while the adapter is still in edit mode,
				// and only then is edit mode switched off and the button label reset.
				if(_adapter.getEditState()){
					finishEdit();
					_adapter.setEditItem(false);
					rightButton.setText(MobileUtil.getMessage(R.string.str_edit_delete));
				}else{
					_adapter.setEditItem(true);
					rightButton.setText(MobileUtil.getMessage(R.string.str_edit_finish));
				}
			}
		});
	}
	/**
	 * Commits pending favorite edits through the user center, then applies the same empty-or-not
	 * visibility rule as onCreate to the updated favList.
	 */
	private void finishEdit(){
		AppUtil.getInstance().userCenter.editFavHistory();
		if (AppUtil.getInstance().userCenter.favList.size()==0){
			_listView.setVisibility(View.GONE);
			_imgView.setVisibility(View.VISIBLE);
		}else {
			_listView.setVisibility(View.VISIBLE);
			_imgView.setVisibility(View.GONE);
		}
	}
}
