/*
 * Runs the search tab: a hot-keyword grid loaded from one network request, and a search-history
 * list kept in AppUtil's userCenter. expandSearch switches between the two modes: focusing the
 * search box or tapping a history entry shows history, while cancel and submit show hot keys
 * again. Submitting text, tapping a history row or tapping a hot key opens TResultSearchActivity
 * with the keyword in the "searchstring" extra and records it through addSearchKeys (for hot keys,
 * only when the name can be read). TBaseFragment calls initView and then initData once; initData
 * sends the request last, and OnDidFinishLoad fills the grid.
 */
package com.garnoRel.boluotv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.garnoRel.boluotv.adapter.THotkeyAdapter;
import com.garnoRel.boluotv.adapter.THotkeyAdapter.KeyGridViewHolder;
import com.garnoRel.boluotv.adapter.TSearchHistoryAdapter;
import com.garnoRel.boluotv.datasource.DataSource;
import com.garnoRel.boluotv.datasource.DataSourceDelegate;
import com.garnoRel.boluotv.datasource.ListDataSource;
import com.garnoRel.boluotv.datasource.ProxyProtocol;
import com.garnoRel.boluotv.system.AppUtil;
import com.garnoRel.boluotv.util.MobileUtil;
import com.garnoRel.boluotv.util.SLog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

public class SearchFragment extends TBaseFragment implements  SearchView.OnQueryTextListener, DataSourceDelegate {
	private SearchView _searchView = null;
	private Button _btnCancel = null;
	/**
	 * Data source for the hot-keyword request; its items feed the grid adapter once the load
	 * finishes.
	 */
	private ListDataSource _source = null;
	private LinearLayout _linearHotKeys;
	private LinearLayout _linearHistory;
	
	private ListView _listView;
	private TSearchHistoryAdapter _historyAdapter;
	private GridView _gridView;
	private THotkeyAdapter _keyAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart( "SearchFragment" );
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("SearchFragment");
	}
	
	@Override
	public View getActiveBarView(LayoutInflater inflator)
	{
		return inflator.inflate( R.layout.search_actionbar_layout, null );
	}
	
	/**
	 * Not a framework override; it reports the back key as handled (true) and every other key as
	 * not handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			return true;
		}
		return false;
	}
	
	@Override
	public void initData() {
		_linearHotKeys = (LinearLayout)_rootView.findViewById(R.id.ll_search_hotkeys);
		_linearHistory = (LinearLayout)_rootView.findViewById(R.id.ll_search_history);
		
		_listView =  (ListView)_rootView.findViewById(R.id.lv_search_history );
		// History is read from storage before the adapter is given userCenter.historyList. The
		// code then relies on notifyDataSetChanged after addSearchKeys and clearHistory to show
		// their changes.
		AppUtil.getInstance().userCenter.readHistoryList();
		_historyAdapter = new TSearchHistoryAdapter( getActivity(), R.layout.search_historyitem_layout, AppUtil.getInstance().userCenter.historyList );
		_listView.setAdapter(_historyAdapter);
		_historyAdapter.notifyDataSetChanged();
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) 
			{
				 if( view.getTag() != null && view.getTag() instanceof TSearchHistoryAdapter.TSearchHistoryHolder )
				 {
					 TSearchHistoryAdapter.TSearchHistoryHolder holder = (TSearchHistoryAdapter.TSearchHistoryHolder)view.getTag();
					 // The keyword is fetched by holder.position rather than by the listener's
					 // position.
					 String strKey = _historyAdapter.getItem(holder.position);
					 
					 // The tapped entry is recorded again, which moves it to the end as the newest.
					 AppUtil.getInstance().userCenter.addSearchKeys(strKey);
					 _historyAdapter.notifyDataSetChanged();
					 openSearchResult(strKey);
					 
					 expandSearch(true);
				 }
			
			}
		});
		_btnCancel = (Button)_barView.findViewById(R.id.btn_search_cancel);
		_searchView = (SearchView)_barView.findViewById(R.id.sv_searchbar);
		// The text field is shown expanded at once and without a submit button, so searches start
		// from the keyboard action through onQueryTextSubmit.
		_searchView.setIconifiedByDefault( false );
		_searchView.setSubmitButtonEnabled(false);
		_searchView.setOnQueryTextListener(this);
		
		
		_btnCancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				hideSoftInput();
				expandSearch(false);
			}});
		
		
		Button btnClear = (Button)_rootView.findViewById(R.id.btn_history_clear);
		btnClear.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				AppUtil.getInstance().userCenter.clearHistory();
				_historyAdapter.notifyDataSetChanged();
			}});
		
		
		// hasFocus is not checked, so both gaining and losing focus switch to history mode.
		_searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				expandSearch(true);
				
			}});
		_searchView.setQueryHint("请输入影片名,主演或导演");
		
		// The fragment is the delegate, so OnDidFinishLoad and OnDidFailLoad are called back for
		// this request.
		_source = new ListDataSource(this);
		// This is the only request this fragment sends, so its tag is not checked when the load
		// completes.
		_source.send( ProxyProtocol.getSearchTop(), DataSource.URLRequestCachePolicyDefault);
	}
	
	private void openSearchResult( String strKey )
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), TResultSearchActivity.class );
		intent.putExtra("searchstring", strKey);
		startActivity(intent);
	}
	
	private void hideSoftInput()
	{
		// Focus is cleared first. The window token is then taken from whatever view the activity
		// reports as focused, and nothing is hidden if there is none.
		_searchView.clearFocus();
		View v = getActivity().getCurrentFocus();
		if( v != null)
		{
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow( v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * true narrows the search view to 270 dp, shows the cancel button and history, and hides hot
	 * keys; false reverses this with a width of 320 dp.
	 */
	private void expandSearch( boolean bExpand )
	{
		if( bExpand )
		{
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)_searchView.getLayoutParams();
			p.width = MobileUtil.dpToPx(270);
			_searchView.setLayoutParams(p);
			
			_btnCancel.setVisibility(View.VISIBLE);
			_linearHistory.setVisibility(View.VISIBLE);
			_linearHotKeys.setVisibility( View.GONE );
		}else{
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)_searchView.getLayoutParams();
			p.width = MobileUtil.dpToPx(320);
			_searchView.setLayoutParams(p);
			
			_btnCancel.setVisibility( View.GONE );
			_linearHistory.setVisibility( View.GONE );
			_linearHotKeys.setVisibility( View.VISIBLE);
		}
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate( R.layout.search_layout, container, false );
		
		
		return rootView;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		SLog.d("onQueryTextChange");
		
		// Returning true marks every text change as handled, so the SearchView takes no default
		// action for it.
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The box is cleared here, but query still holds the submitted text, which is what gets
		// recorded and searched.
		_searchView.setQuery("",true);
		hideSoftInput();
		expandSearch(false);
		
		AppUtil.getInstance().userCenter.addSearchKeys(query);
		openSearchResult( query );
		return true;
	}

	@Override
	public void OnDidFinishLoad(int nTag) {
		// The grid adapter is built anew from _source.items on each completion.
		loadHotkey();
	}

	/**
	 * On failure the grid is never given an adapter and stays empty.
	 */
	@Override
	public void OnDidFailLoad(int nTag, String msg, int httpErrCode) {
		
	}
	
	
	private void loadHotkey()
	{
		// One listener serves every grid cell. The tapped cell's tag must be a KeyGridViewHolder
		// whose lObjItem holds the hot key's JSON.
		View.OnClickListener clickObj = new View.OnClickListener() {
			public void onClick(View v) {
				KeyGridViewHolder holder = (KeyGridViewHolder)v.getTag();
				
				
				Intent intent = new Intent();
				intent.setClass(getActivity(), TResultSearchActivity.class );
				
				// If "name" cannot be read, the error is logged and the result activity still
				// starts, but with no searchstring extra and no history entry.
				try {
					String strResult = holder.lObjItem.getString("name");
					intent.putExtra("searchstring", strResult);
					AppUtil.getInstance().userCenter.addSearchKeys(strResult);
				} catch (JSONException e) {
					SLog.e( e.getMessage(), e);
				}
				startActivity(intent);
				
			}
		};
		
		_gridView = (GridView)_rootView.findViewById(R.id.gv_hotkey);
		_keyAdapter = new THotkeyAdapter( getActivity(),
				R.layout.search_gridview_item, _source.items, clickObj );
		_gridView.setAdapter(_keyAdapter);
		_keyAdapter.notifyDataSetChanged();
	}

}
