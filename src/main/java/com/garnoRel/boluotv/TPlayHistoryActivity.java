/*
 * Shows the play-history list from the shared user-center singleton, and shows an empty-state
 * image instead when playList has no entries. The adapter wraps that same playList, so the adapter
 * and editPlayHistory both act on one shared list. The right navigation button switches the
 * adapter in and out of edit mode, and leaving edit mode commits the edit and re-checks emptiness.
 * Tapping a row opens the video detail screen with the row's JSON.
 */
package com.garnoRel.boluotv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garnoRel.boluotv.adapter.TPlayHistoryAdapter;
import com.garnoRel.boluotv.system.AppUtil;
import com.garnoRel.boluotv.util.MobileUtil;

import org.json.JSONObject;

public class TPlayHistoryActivity extends NavigationBarActivity{
	private ListView _listView;
	private ImageView _imgView;
	private TPlayHistoryAdapter _adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_history_content);
		setTitle("播放历史");
		setRightTitle(MobileUtil.getMessage(R.string.str_edit_delete));
		
		_listView = (ListView)findViewById(R.id.lv_play_listview);
		_imgView = (ImageView)findViewById(R.id.iv_playhistory_empty);
		
		// Empty-state visibility is set once from playList's size at creation; only finishEdit
		// updates it later.
		if (AppUtil.getInstance().userCenter.playList.size()==0){
			_listView.setVisibility(View.GONE);
			_imgView.setVisibility(View.VISIBLE);
		}else {
			_listView.setVisibility(View.VISIBLE);
			_imgView.setVisibility(View.GONE);
		}
		
		// The adapter gets playList itself, so its rows reflect whatever the user center holds in
		// that list.
		_adapter = new TPlayHistoryAdapter(this, R.layout.play_history_layout,AppUtil.getInstance().userCenter.playList);
		_listView.setAdapter(_adapter);
		
		// Called right after setAdapter, with no change to playList between the two calls.
		_adapter.notifyDataSetChanged();
		
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Rows whose tag is not the adapter's holder are ignored. The item comes from the
				// holder's stored position, not from the click position.
				if (view.getTag() != null) {
					if(view.getTag() instanceof TPlayHistoryAdapter.TPlayHistoryHolder){
						TPlayHistoryAdapter.TPlayHistoryHolder holder =  (TPlayHistoryAdapter.TPlayHistoryHolder)view.getTag();
						JSONObject objData=_adapter.getItem(holder.position);
							Intent intent = new Intent();
							intent.setClass(TPlayHistoryActivity.this, VideoDetailActivity.class);
							intent.putExtra("jsonData", objData.toString());
							startActivity(intent);				
				     }
				}
			}	
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On leaving edit mode, finishEdit runs first, while the adapter is still in edit
				// mode, then edit mode is turned off and the label reset.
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
	 * Commits play-history edits through the user center, then repeats the empty-or-not visibility
	 * check against the updated playList.
	 */
	private void finishEdit(){
		AppUtil.getInstance().userCenter.editPlayHistory();
		if (AppUtil.getInstance().userCenter.playList.size()==0){
			_listView.setVisibility(View.GONE);
			_imgView.setVisibility(View.VISIBLE);
		}else {
			_listView.setVisibility(View.VISIBLE);
			_imgView.setVisibility(View.GONE);
		}
	}
}
