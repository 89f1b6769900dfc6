/*
 * Inflates its notices into itself and switches them with showState. Index i of _stateViews holds
 * the notice for state i, so at most one notice is visible, and the overlay and the content view
 * from setShowView take turns. Callers read getLoadState to tell a first load (3) from later ones.
 */
package com.garnoRel.boluotv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garnoRel.boluotv.R;

/**
 * Overlay for a screen's load state: 0 shows the content view, 1 the empty notice, 2 the error
 * notice with retryButton, 3 the loading notice.
 */
public class LoadingStatus extends FrameLayout {
	public Button retryButton;
	private View _showView = null;
	/**
	 * Index 0 is null because state 0 has no notice; the loop in showState starts at 1 to skip it.
	 */
	private View[] _stateViews;
	/**
	 * Reads 0 until the first showState, although the notices' starting visibility comes from the
	 * layout.
	 */
	private int _nState = 0;

	public LoadingStatus(Context context) {
		super(context);
		initView();
	}

	public LoadingStatus(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LoadingStatus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.load_state_layout, this, true);
		retryButton = (Button) findViewById(R.id.btn_home_activity_try);
		_stateViews = new View[] { null, findViewById(R.id.ll_home_activity_empty),
				findViewById(R.id.ll_home_activity_error), findViewById(R.id.rl_home_activity_loading) };
	}

	/**
	 * The view shown in state 0 and hidden in the others.
	 */
	public void setShowView(View view) {
		_showView = view;
	}

	public int getLoadState() {
		return _nState;
	}

	public void showState(int nState) {
		_nState = nState;
		// Example: showState(2) shows the error notice, hides the empty and loading notices, shows
		// the overlay and hides the content view. A state above 3 hides every notice but still
		// shows the overlay.
		for (int i = 1; i < _stateViews.length; i++) {
			_stateViews[i].setVisibility(i == nState ? View.VISIBLE : View.GONE);
		}
		setVisibility(nState == 0 ? View.GONE : View.VISIBLE);
		if (_showView != null) {
			_showView.setVisibility(nState == 0 ? View.VISIBLE : View.GONE);
		}
	}
}
