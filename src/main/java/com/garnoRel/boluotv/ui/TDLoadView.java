/*
 * A row view for one download that shows its cover, name, state, progress and rate. setLoader
 * detaches the view from any earlier loader, registers it as the new loader's delegate and fills
 * the widgets from the loader's data. Delegate callbacks then keep the progress, rate and state up
 * to date. The link is dropped when the download finishes, and finalize drops it too if the view
 * is collected while still bound.
 */
package com.garnoRel.boluotv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnoRel.boluotv.R;
import com.garnoRel.boluotv.download.TLoaderItem;
import com.garnoRel.boluotv.view.TDImageView;

public class TDLoadView extends RelativeLayout
		implements TLoaderItem.TLoaderItemDelegate {
	private Context context;
	private TDImageView _imgView;
	private TextView _txtName, _txtState, _txtPercent, _txtRate;
	private ProgressBar _pBar;
	
	/**
	 * The loader this view listens to. It is null until setLoader runs, and the percent, finish
	 * and state callbacks read it without a null check.
	 */
	public TLoaderItem _loader = null;

	public TDLoadView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public TDLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public TDLoadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	@Override
	protected void finalize() {
		if (_loader != null) {
			_loader.setLoaderDelegate(null);
		}
	}
	
	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.d_loadview_layout, this,
				true);
		_imgView = (TDImageView) findViewById(R.id.tiv_load_img);
		_txtName = (TextView) findViewById(R.id.tv_load_name);
		_pBar = (ProgressBar) findViewById(R.id.pb_load_percent);
		_txtPercent = (TextView) findViewById(R.id.tv_load_percent);
		_txtState = (TextView) findViewById(R.id.tv_load_state);
		_txtRate = (TextView) findViewById(R.id.tv_loadrate_min);
	}
	
	public void setLoader(TLoaderItem loader)
	{
		if (_loader != null) {
			_loader.setLoaderDelegate(null);
		}
		// The old loader was unhooked above, so only this loader's callbacks now reach the
		// widgets.
		loader.setLoaderDelegate(this);
		_loader = loader;
		_imgView.setData(loader.objData.videoCover, loader.objData.state, loader.stateToText());
		_txtName.setText(loader.objData.getVideoName());
		_txtState.setText(_loader.stateToText());
		// The bar takes the integer part of the percent while the text keeps one decimal, so 42.7
		// shows as bar 42 and text "42.7%".
		_pBar.setProgress((int)_loader.objData.percent);
		_txtPercent.setText(String.format("%.1f%%", _loader.objData.percent));
	}
	
	// TLoaderItemDelegate
	@Override
	public void downloadDidStartLoad() {
		
	}
	
	@Override
	public void didDownloadPercent(float fPercent) {
		// The bar reads the loader's stored percent rather than fPercent, and only the text uses
		// the argument.
		_pBar.setProgress((int)_loader.objData.percent);
		_txtPercent.setText(String.format("%.1f%%", fPercent));
	}
	
	@Override
	public void didDownloadRate(String strRate) {
		_txtRate.setText(strRate);
	}
	
	@Override
	public void downloadDidFinishLoad() {
		// Only the delegate link is cleared; _loader still refers to the finished item, so later
		// state text can still be read from it.
		_loader.setLoaderDelegate(null);
	}
	
	@Override
	public void downloadDidError() {
		
	}
	
	@Override
	public void downloadStateChange(int nState) {
		_txtState.setText(_loader.stateToText());
		_imgView.updateState(_loader.objData.state, _loader.stateToText());
	}
}
