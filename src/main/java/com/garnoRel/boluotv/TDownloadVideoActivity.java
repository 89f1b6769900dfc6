/*
 * Shows the offline video cache in two tabs: finished downloads and the download queue, both lists
 * held by the TDownloadVideo singleton. onCreate registers this activity as the delegate of the
 * singleton's dBinder, and its finishItem callback refreshes both adapters, the tab counts and the
 * storage bar. The navigation bar's right button toggles an edit mode for each tab; leaving edit
 * mode asks the binder to delete items from that tab's list. At most one of the two lists or the
 * empty-state image is visible at a time, chosen by which list is shown and whether it is empty.
 */
package com.garnoRel.boluotv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garnoRel.boluotv.adapter.TDFinishAdapter;
import com.garnoRel.boluotv.adapter.TDLoadingAdapter;
import com.garnoRel.boluotv.download.TDownloadVideo;
import com.garnoRel.boluotv.download.TLoaderItem;
import com.garnoRel.boluotv.service.DownloadService;
import com.garnoRel.boluotv.ui.TCacheView;
import com.garnoRel.boluotv.util.MobileUtil;
import com.garnoRel.boluotv.util.StorageUtil;
import com.garnoRel.boluotv.view.TRadioGroup;
import com.umeng.analytics.MobclickAgent;

/**
 *  已缓存 下载列表
 **/
public class TDownloadVideoActivity extends NavigationBarActivity implements DownloadService.IDownloadBinderDelegate, RadioGroup.OnCheckedChangeListener {

	private RadioButton			_leftButton;
	private RadioButton			_rightButton;
	private TCacheView			_cacheView;

	private ListView			_listFinish;
	private TDFinishAdapter		_finishAdapter;
	
	private ListView			_listDownload;
	private TDLoadingAdapter	_loadingAdapter;

	private ImageView			_imgView;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.download_layout);
		this.setTitle("离线缓存");
		this.setRightTitle(MobileUtil.getMessage(R.string.str_edit_delete));

		// The delegate is set before the adapters exist. finishItem null-checks them, since the
		// adapters are also left unbuilt when the singleton's lists are null.
		TDownloadVideo.getInstance().dBinder.setDelegate(this);

		// header
		TRadioGroup Header = (TRadioGroup) this.findViewById(R.id.trg_download_header);
		Header.setOnCheckedChangeListener(this);

		_leftButton = (RadioButton) this.findViewById(R.id.rg_headerLeft);
		_rightButton = (RadioButton) this.findViewById(R.id.rg_headerRight);

		_cacheView = (TCacheView) this.findViewById(R.id.tCacheView);
		_imgView = (ImageView) this.findViewById(R.id.iv_download_empty);

		updateSize();

		initFinishList();
		initLoadList();

		this.rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button acts on the list of the tab shown: the finished list on the left
				// tab, the queue on the right one.
				if (_leftButton.isChecked()) {
					// The first press only enters edit mode; a second press applies the deletion
					// and leaves it.
					if (_finishAdapter.getEditState()) {

						finishEditLeft();
						_finishAdapter.setEditItem(false);
						rightButton.setText(MobileUtil.getMessage(R.string.str_edit_delete));
					} else {

						_finishAdapter.setEditItem(true);
						rightButton.setText(MobileUtil.getMessage(R.string.str_edit_finish));
					}
					// Re-run after the toggle so that a list emptied by the deletion gives way to
					// the empty image.
					showListFinish();
				} else {

					if (_loadingAdapter.getEditState()) {

						finishEditRight();
						_loadingAdapter.setEditItem(false);
						rightButton.setText(MobileUtil.getMessage(R.string.str_edit_delete));
					} else {

						_loadingAdapter.setEditItem(true);
						rightButton.setText(MobileUtil.getMessage(R.string.str_edit_finish));
					}
					showList();
				}
				// Counts and sizes can change after a delete, so the tab labels and the storage bar
				// are rebuilt.
				updateCount();
				updateSize();
			}
		});

		// The finished list is what appears first, with the button label already set to the delete
		// text above.
		updateCount();
		showListFinish();
	}

	/** 显示缓存空间占用空间, 可用空间 **/
	private void updateSize() {

		long lFreeSize = StorageUtil.getAvailableExternalMemorySize();
		long lUsedSize = TDownloadVideo.getInstance().dBinder.getCacheSize();

		// The bar's ratio is used space over free space, not over total: 1 GB used with 4 GB free
		// gives 0.25. The float division does not throw; with zero free space it gives Infinity,
		// or NaN if nothing is used either.
		_cacheView.setShowSize(MobileUtil.fileSizeToString(lUsedSize), MobileUtil.fileSizeToString(lFreeSize), (float) lUsedSize / lFreeSize);
	}

	private void finishEditLeft() {

		TDownloadVideo.getInstance().dBinder.deleteFinishItems();
	}

	/** 完成编辑 **/
	private void finishEditRight() {

		TDownloadVideo.getInstance().dBinder.deleteLoadingItems();
	}

	/** 更新顶部显示数量 **/
	private void updateCount() {

		// The labels count each list directly, so they stay right however items were added or
		// removed.
		_leftButton.setText(String.format("本地视频(%d)", TDownloadVideo.getInstance().listFinish.size()));
		_rightButton.setText(String.format("缓存队列(%d)", TDownloadVideo.getInstance().listLoader.size()));
	}

	/**
	 * init finish list view
	 **/
	private void initFinishList() {

		if (TDownloadVideo.getInstance().listFinish != null) {

			_listFinish = (ListView) findViewById(R.id.lv_finish_listview);
			_finishAdapter = new TDFinishAdapter(this, R.layout.download_finish_layout, TDownloadVideo.getInstance().listFinish);
			_listFinish.setAdapter(_finishAdapter);
			_finishAdapter.notifyDataSetChanged();

			_listFinish.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// The tapped entry is found through the holder's position in the view tag, not
					// the click's position argument, and that position indexes listFinish.
					if (view.getTag() != null && view.getTag() instanceof TDFinishAdapter.TDFinishHolder) {

						TDFinishAdapter.TDFinishHolder holder = (TDFinishAdapter.TDFinishHolder) view.getTag();

						TLoaderItem loader = TDownloadVideo.getInstance().listFinish.get(holder.position);
						playVideo(loader);
					}
				}
			});
		}
	}

	private void playVideo(TLoaderItem loader) {
		Intent intent = new Intent();
		intent.setClass(this, TVitamioPlayer.class);

		// The player gets the item's local play URL and video name, with kLoctionPlay set to true.
		intent.putExtra("playurl", loader.objData.loctionPlayUrl);
		intent.putExtra("playtitle", loader.objData.getVideoName());
		intent.putExtra("kLoctionPlay", true);
		this.startActivity(intent);
	}

	/**
	 * init loading list view
	 **/
	private void initLoadList() {

		if (TDownloadVideo.getInstance().listLoader != null) {

			_listDownload = (ListView) findViewById(R.id.lv_down_listview);
			_loadingAdapter = new TDLoadingAdapter(this, R.layout.download_load_layout, TDownloadVideo.getInstance().listLoader);
			_listDownload.setAdapter(_loadingAdapter);
			_loadingAdapter.notifyDataSetChanged();

			_listDownload.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					if (view.getTag() != null && view.getTag() instanceof TDLoadingAdapter.TDLoadingHolder) {

						TDLoadingAdapter.TDLoadingHolder holder = (TDLoadingAdapter.TDLoadingHolder) view.getTag();
						// Rows whose view has no loader are ignored; otherwise a tap hands control
						// to the loader's autoChangeState.
						if (holder.dView._loader != null) {
							holder.dView._loader.autoChangeState();
						}
					}
				}
			});
		}
	}

	@Override
	public void finishItem() {

		if (_finishAdapter != null) {
			_finishAdapter.notifyDataSetChanged();
		}

		if (_loadingAdapter != null) {
			_loadingAdapter.notifyDataSetChanged();
		}

		updateCount();
		updateSize();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Each adapter keeps its own edit state across tab switches, so the button label is
		// restored from the tab being shown.
		if (checkedId == R.id.rg_headerLeft) {

			showListFinish();
			if (_finishAdapter.getEditState()) {
				rightButton.setText(MobileUtil.getMessage(R.string.str_edit_finish));
			} else {
				rightButton.setText(MobileUtil.getMessage(R.string.str_edit_delete));
			}

		} else if (checkedId == R.id.rg_headerRight) {

			showList();
			if (_loadingAdapter.getEditState()) {
				rightButton.setText(MobileUtil.getMessage(R.string.str_edit_finish));
			} else {
				rightButton.setText(MobileUtil.getMessage(R.string.str_edit_delete));
			}
		}
	}

	private void showListFinish() {
		
		// An empty finished list hides both lists and shows the shared empty image.
		if (TDownloadVideo.getInstance().listFinish.size() == 0) {

			_listFinish.setVisibility(View.GONE);
			_listDownload.setVisibility(View.GONE);
			_imgView.setVisibility(View.VISIBLE);
		} else {

			_listFinish.setVisibility(View.VISIBLE);
			_listDownload.setVisibility(View.GONE);
			_imgView.setVisibility(View.GONE);
		}
	}

	private void showList() {
		if (TDownloadVideo.getInstance().listLoader.size() == 0) {

			_listFinish.setVisibility(View.GONE);
			_listDownload.setVisibility(View.GONE);
			_imgView.setVisibility(View.VISIBLE);
		} else {

			_listFinish.setVisibility(View.GONE);
			_listDownload.setVisibility(View.VISIBLE);
			_imgView.setVisibility(View.GONE);
		}
	}
}
