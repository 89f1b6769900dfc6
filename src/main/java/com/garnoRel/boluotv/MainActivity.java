/*
 * Hosts the app's bottom tabs in a FragmentTabHost and handles app-wide tasks: startup services,
 * the options menu, a back key that must be pressed twice to exit, and cache clearing. onCreate
 * reads stored user data, starts feedback sync and analytics, builds the tabs, checks for updates
 * and starts downloads. The online config value active_item chooses between a four-tab set and a
 * five-tab set that adds a WorldCupFragment tab. That choice is kept in _bActiveItem and read
 * again as each tab indicator is built. The fragment, icon and tab-name arrays are read in
 * parallel by index.
 */
package com.garnoRel.boluotv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.garnoRel.boluotv.datasource.ProxyProtocol;
import com.garnoRel.boluotv.download.TDownloadVideo;
import com.garnoRel.boluotv.network.URLCache;
import com.garnoRel.boluotv.system.AppUtil;
import com.garnoRel.boluotv.util.MobileUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends FragmentActivity {
	
	private FragmentTabHost _TabHost;
	private LayoutInflater _layoutInflater;
	/**
	 * True only when the online active_item value is "1". It decides which arrays setupPage and
	 * getTabItemView read.
	 */
	private boolean _bActiveItem = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// User data is read, and the feedback agent is stored on the shared AppUtil instance,
		// before initView builds the tabs.
		AppUtil.getInstance().userCenter.readAllData();
		AppUtil.getInstance()._agent = new FeedbackAgent(this);
		AppUtil.getInstance()._agent.sync();

		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.setAutoLocation(true);
		initView();
		
		UmengUpdateAgent.update(this);
		
		TDownloadVideo.getInstance().startDownload();
	}

	@Override
	public void  onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Each fragment array must match its icon array and the matching tab-name string array index
	 * for index. The Ex set puts WorldCupFragment third.
	 */
	@SuppressWarnings("rawtypes")
	private Class fragmentArray[] = { HomeFragment.class, CategoryFragment.class,
			SearchFragment.class, ProfileFragment.class };

	private int mImageViewArray[] = { R.layout.tab_home_btn, R.layout.tab_cate_btn,
			R.layout.tab_search_btn, R.layout.tab_profile_btn };

	@SuppressWarnings("rawtypes")
	private Class fragmentArrayEx[] = { HomeFragment.class, CategoryFragment.class, WorldCupFragment.class,
			SearchFragment.class, ProfileFragment.class };

	private int mImageViewArrayEx[] = { R.layout.tab_home_btn, R.layout.tab_cate_btn, R.layout.tab_worldcup_btn,
			R.layout.tab_search_btn, R.layout.tab_profile_btn };
	
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long _firstTime;
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			long secondTime = System.currentTimeMillis();
			// Exiting takes two back presses within 1200 ms. A press at 5000 after 0 shows the
			// toast, records 5000 and consumes the key. A press at 5800 is 800 ms later, so the
			// downloads are saved and the key goes on to finishActivity(0) and super.onKeyUp.
			if(secondTime - _firstTime > 1200L){
				Toast.makeText(this, "再按一次退出程序...", Toast.LENGTH_SHORT).show();
				_firstTime = secondTime;
				return true;
			}
			TDownloadVideo.getInstance().dBinder.save();
			this.finishActivity(0);
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		super.onOptionsItemSelected(item);
		
		switch (item.getItemId()) {
		// Items 1 and 2 open the same notices screen and address. Only the webViewmsg extra tells
		// them apart.
		case R.id.menu_action_item1:
		{
			Intent intent=new Intent();
			intent.setClass(this, TNoticesActivity.class);
			intent.putExtra("webViewdata", ProxyProtocol.getNotices());
			intent.putExtra("webViewmsg", "noticemessage");
			intent.putExtra("ActivityTitle ", AppUtil.getInstance().getString((R.string.action_item1)));
			startActivity(intent);
		}
			break;
		case R.id.menu_action_item2:
		{
			Intent intent=new Intent();
			intent.setClass(this, TNoticesActivity.class);
			intent.putExtra("webViewdata", ProxyProtocol.getNotices());
			intent.putExtra("webViewmsg", "faqmessage");
			intent.putExtra("ActivityTitle ", AppUtil.getInstance().getString((R.string.action_item1)));
			startActivity(intent);
		}
			break;
		case R.id.menu_action_item3:
		{
			onShowDialogClick();
		}
			break;
		case R.id.menu_action_item4:
		{
			// Any difference between the online maxversion and the installed version name offers
			// an update, whether the online value is higher or lower. Only an exact match shows
			// the up-to-date message.
			String strVer = MobclickAgent.getConfigParams(this, "maxversion");
			if(strVer.compareTo(MobileUtil.getVersionName()) != 0){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);  
				builder.setTitle("检查更新");
				builder.setIcon(R.drawable.ic_launcher);
				builder.setMessage("检查到有最新版本,请选择确定立即升级");
				DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						  UmengUpdateAgent.forceUpdate(MainActivity.this);
					}
				};
				builder.setPositiveButton("确定", click);  
				builder.setNegativeButton("否", null); 
				AlertDialog ad = builder.create();
				ad.show(); 
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);  
				builder.setTitle("检查更新");
				builder.setIcon(R.drawable.ic_launcher);
				builder.setMessage("您当前已经为最新版本!");
				builder.setPositiveButton("确定", null); 
				AlertDialog ad = builder.create();
				ad.show();
			}
		}
			break;
		case R.id.menu_action_item5:
		{
			Intent intent=new Intent();
			intent.setClass(this, TAboutActivity.class);
			intent.putExtra("ActivityTitle ", AppUtil.getInstance().getString((R.string.action_item4)));
			startActivity(intent);
		}
			break;
		case R.id.menu_action_item6:
		{
			Intent intent=new Intent();
			intent.setClass(this, TDisclaimerActivity.class);
			intent.putExtra("ActivityTitle ", AppUtil.getInstance().getString((R.string.action_item5)));
			startActivity(intent);
		}
			break;
		default:
			break;
		}
		
		// Returns true for every item, including ids not listed above.
		return true;
	}
	
	public void onShowDialogClick() {  
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setTitle("确定清除缓存吗？");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage("请选择确定清除缓存");
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both the document and image caches are cleared, and only from the positive
				// button. The negative button just closes the dialog.
				URLCache.shareDoc().clearCache();
				URLCache.shareImage().clearCache();
			}
		};
		builder.setPositiveButton("确定", click);  
		builder.setNegativeButton("否", null); 
		AlertDialog ad = builder.create();
		ad.show();
	}
    
	private void initView() {
		
		_layoutInflater = LayoutInflater.from(this);
		_TabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

		// setup must come before any addTab call. Tab content is placed in the realtabcontent
		// container.
		_TabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		
		// compareTo gives 0 only for exactly "1", so any other value keeps the four-tab set.
		if(MobclickAgent.getConfigParams(this, "active_item").compareTo("1") == 0){
			_bActiveItem = true;
		}else{
			_bActiveItem = false;
		}
		
		setupPage();
	}

	private void setupPage() {
		int count = fragmentArray.length;
		Resources res=  getResources();
		String [] homeName= res.getStringArray(R.array.homeName);
		
		if(_bActiveItem){
			count = fragmentArrayEx.length;
			homeName =res.getStringArray(R.array.homeName_ex);
		}
		
		// Each tab's spec, indicator and fragment come from index i, and getChildAt(i) is the
		// indicator just added, which gets the tab bar background. The chosen homeName array needs
		// at least count entries.
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = _TabHost.newTabSpec(homeName[i]).setIndicator(getTabItemView(i,homeName[i]));
			if(_bActiveItem){
			    _TabHost.addTab(tabSpec, fragmentArrayEx[i], null);
			}else{
				_TabHost.addTab(tabSpec, fragmentArray[i], null);
			}
			_TabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.bg_tabbar);
		}
	}

	/**
	 * Builds one tab indicator: an icon taken from the array that _bActiveItem selects at index,
	 * with the tab name as its text.
	 */
	private View getTabItemView(int index,String strName) {
		View view = _layoutInflater.inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.tab_imageview);
		if(_bActiveItem){
			imageView.setImageResource(mImageViewArrayEx[index]);
		}else{
			imageView.setImageResource(mImageViewArray[index]);
		}

		TextView textView = (TextView) view.findViewById(R.id.tab_textview);
		textView.setText(strName);

		return view;
	}
}
