/*
 * Base for fragments that keep one root view and one action-bar view for their whole life and
 * reattach them whenever the fragment's view is recreated. onCreateView calls the subclass hooks
 * initView and getActiveBarView only once. onActivityCreated calls initData only the first time
 * after a root view exists, so initData can look up views in _rootView and _barView.
 */
package com.garnoRel.boluotv;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class TBaseFragment extends Fragment {
	
	/**
	 * Package-private so that subclasses use these views directly.
	 */
	View _rootView = null;
	boolean _bCreate = false;
	View _barView = null;
	Button _rightBtn = null;
	private LayoutParams _pLayout = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if( _rootView == null )
		{
			_rootView  = initView(inflater, container);
			LayoutInflater inflator  = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_barView   = getActiveBarView(inflator);
			if( _barView != null )
				_pLayout = new LayoutParams( LayoutParams.FILL_PARENT,
											 LayoutParams.FILL_PARENT);
		}
		
		// A view can have only one parent, so a cached root still attached to an earlier container
		// is detached before it is returned.
		ViewGroup p = (ViewGroup)_rootView.getParent();
		if (p != null) {
		    p.removeView(_rootView);
		}

		ActionBar actionBar = getActivity().getActionBar();
		if( _barView != null )
		{
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			
			ViewGroup pGroup = (ViewGroup)_barView.getParent();
			if (pGroup != null) {
				pGroup.removeView(_barView);
			}
			
			actionBar.setCustomView( _barView, _pLayout );
		}else{
			// Without a bar view, the standard home and title display is restored.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE );
		}
		
		return _rootView;
	}
	
	
	public void setRightImage( int nRes )
	{
		// Looked up only once; this requires a non-null _barView that contains ib_actionBar_right.
		if( _rightBtn == null )
		{
			_rightBtn = ( Button)_barView.findViewById(R.id.ib_actionBar_right);
			_rightBtn.setVisibility(View.VISIBLE);
		}
		
		_rightBtn.setBackgroundResource(nRes);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		if( _rootView != null )
		{
			if( _bCreate == false )
			{
				_bCreate = true;
				initData();
			}
		}
	}
	
	public View initView(LayoutInflater inflater, ViewGroup container ){
		return null;
	}
	
	public void initData()
	{
		
	}
	
	public View getActiveBarView(LayoutInflater inflator)
	{
		return null;
	}
}
