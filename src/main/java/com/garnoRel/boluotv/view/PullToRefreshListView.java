/*
 * Extends ListView with a pull-down header driven by touch. onTouchEvent measures a drag that
 * starts at the top, moves the header by padding, and steps it through PULL_TO_REFRESH and
 * RELEASE_TO_REFRESH. A release past the header's height enters REFRESHING and calls the refresh
 * listener, and the header stays there until the owner calls onRefreshComplete. The footer has its
 * own busy flag, driven by setFootViewAdding and setFootViewAddMore. initView builds the parts
 * once from the has-flags, so those must be set first.
 */
package com.garnoRel.boluotv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnoRel.boluotv.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * List with an optional pull-to-refresh header, an optional banner container under it and an
 * optional "more" footer. Set the has-flags, call initView, then setAdapter.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnClickFootViewListener {
		public void onClickFootView();
	}

	// header states
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/**
	 * The header moves one pixel for every two pixels the finger moves.
	 */
	private static final int RATIO = 2;

	/**
	 * Read by initView; changing the header or banner flag afterwards has no effect.
	 */
	private boolean _bHasHeader = false;
	private boolean _bHasFooter = false;
	private boolean _bHasBanner = false;

	private View _headView;
	private ImageView _imgArrow;
	private ProgressBar _pbRefresh;
	private TextView _txtHead;
	/**
	 * Measured height of the header; a top padding of minus this hides it above the list.
	 */
	private int _nHeadHeight = 0;
	private int _nState = DONE;
	/**
	 * True while a drag that reached the top of the list is being measured.
	 */
	private boolean _bRecording = false;
	private float _fStartY = 0;
	/**
	 * Last refresh time as HH:mm, shown while the header rests; empty until the first completed
	 * refresh with bUpdateTime.
	 */
	private String _strUpdateTime = "";

	private LinearLayout _bannerView;

	private View _footView;
	private ProgressBar _pbFoot;
	private TextView _txtFoot;
	/**
	 * Footer taps are ignored while this is true.
	 */
	private boolean _bFootAdding = false;

	private OnRefreshListener _refreshListener;
	private OnClickFootViewListener _footListener;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHasHeader(boolean bHas) {
		_bHasHeader = bHas;
	}

	public void setHasBanner(boolean bHas) {
		_bHasBanner = bHas;
	}

	/**
	 * May be called again after initView to show or hide the footer.
	 */
	public void setHasFooter(boolean bHas) {
		_bHasFooter = bHas;
		if (_footView != null) {
			_footView.setVisibility(bHas ? View.VISIBLE : View.GONE);
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		_refreshListener = listener;
	}

	public void setOnClickFootViewListener(OnClickFootViewListener listener) {
		_footListener = listener;
	}

	public LinearLayout getOutBannerView() {
		return _bannerView;
	}

	public void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (_bHasHeader) {
			_headView = inflater.inflate(R.layout.pull_list_item_head, this, false);
			_imgArrow = (ImageView) _headView.findViewById(R.id.imageview_refresh);
			_pbRefresh = (ProgressBar) _headView.findViewById(R.id.pb_refresh);
			_txtHead = (TextView) _headView.findViewById(R.id.textview_pulllist_line);
			// measure(0, 0) asks for the header's natural size before layout, so its height is
			// known in time to hide it at once.
			_headView.measure(0, 0);
			_nHeadHeight = _headView.getMeasuredHeight();
			// Added as a non-selectable header, so it takes no item clicks.
			addHeaderView(_headView, null, false);
			// Starting in DONE applies the negative padding, so the header stays hidden until
			// pulled.
			changeHeaderState(DONE);
		}
		if (_bHasBanner) {
			_bannerView = new LinearLayout(getContext());
			_bannerView.setOrientation(LinearLayout.VERTICAL);
			addHeaderView(_bannerView, null, false);
		}

		// The footer sits inside a wrapper; setHasFooter hides _footView, not the wrapper the list
		// holds.
		LinearLayout footLayout = new LinearLayout(getContext());
		_footView = inflater.inflate(R.layout.loading_bar_layout, footLayout, false);
		footLayout.addView(_footView);
		_pbFoot = (ProgressBar) _footView.findViewById(R.id.loading_progress);
		_txtFoot = (TextView) _footView.findViewById(R.id.loading_textview);
		_footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing while a load is marked busy or when no listener is set.
				if (!_bFootAdding && _footListener != null) {
					_footListener.onClickFootView();
				}
			}
		});
		addFooterView(footLayout, null, false);
		// Starts idle and tappable, showing the "more" text.
		setFootViewAddMore(true, false, "");
		// Applies the stored flag now that _footView exists, since earlier calls could only store
		// it.
		setHasFooter(_bHasFooter);
	}

	/**
	 * Shows the footer as busy until the next setFootViewAddMore.
	 */
	public void setFootViewAdding() {
		_bFootAdding = true;
		_pbFoot.setVisibility(View.VISIBLE);
		_txtFoot.setText(R.string.string_adding);
	}

	/**
	 * Ends a "more" load. bEnable lets the footer be tapped again; on an error the footer shows
	 * strMsg, otherwise the "more" text.
	 */
	public void setFootViewAddMore(boolean bEnable, boolean bError, String strMsg) {
		_bFootAdding = !bEnable;
		_pbFoot.setVisibility(View.GONE);
		if (bError) {
			_txtFoot.setText(strMsg);
		} else {
			_txtFoot.setText(R.string.string_addmore);
		}
	}

	/**
	 * Closes the header after a refresh; bUpdateTime records now as the last update time.
	 */
	public void onRefreshComplete(boolean bUpdateTime) {
		if (bUpdateTime) {
			// Locale.CHINA only fixes the digit format; the pattern is 24-hour.
			_strUpdateTime = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
		}
		changeHeaderState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a header the list behaves normally. During a refresh, touches are not tracked,
		// so a new pull cannot start a second refresh.
		if (_headView != null && _nState != REFRESHING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Recording starts only while the first row is visible. A drag that begins lower
				// starts recording on the first move event after the list reaches the top, and
				// uses that point as its start.
				if (getFirstVisiblePosition() == 0) {
					_bRecording = true;
					_fStartY = event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!_bRecording && getFirstVisiblePosition() == 0) {
					_bRecording = true;
					_fStartY = event.getY();
				}
				if (_bRecording) {
					// Example: with a 60-pixel header, a 100-pixel drag gives 50, padding -10 and
					// PULL_TO_REFRESH; a 130-pixel drag gives 65, padding 5 and
					// RELEASE_TO_REFRESH.
					int nOffset = (int) ((event.getY() - _fStartY) / RATIO);
					if (nOffset > 0) {
						_headView.setPadding(0, nOffset - _nHeadHeight, 0, 0);
						changeHeaderState(nOffset >= _nHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					} else if (_nState != DONE) {
						changeHeaderState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				_bRecording = false;
				// The state switches before the listener is called, so a refresh that completes
				// synchronously still ends in DONE.
				if (_nState == RELEASE_TO_REFRESH) {
					changeHeaderState(REFRESHING);
					if (_refreshListener != null) {
						_refreshListener.onRefresh();
					}
				} else if (_nState == PULL_TO_REFRESH) {
					changeHeaderState(DONE);
				}
				break;
			}
		}
		// The event always goes on to ListView, so normal scrolling continues during a pull.
		return super.onTouchEvent(event);
	}

	/**
	 * Needs the header views that initView creates, since every branch touches them.
	 */
	private void changeHeaderState(int nState) {
		_nState = nState;
		switch (nState) {
		case PULL_TO_REFRESH:
			_imgArrow.setVisibility(View.VISIBLE);
			_pbRefresh.setVisibility(View.GONE);
			_txtHead.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE_TO_REFRESH:
			_imgArrow.setVisibility(View.VISIBLE);
			_pbRefresh.setVisibility(View.GONE);
			_txtHead.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			// Zero top padding shows the whole header while the refresh runs.
			_headView.setPadding(0, 0, 0, 0);
			_imgArrow.setVisibility(View.GONE);
			_pbRefresh.setVisibility(View.VISIBLE);
			_txtHead.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default:
			// DONE, and any unknown state, hides the header above the list and shows the last
			// update time.
			_headView.setPadding(0, -_nHeadHeight, 0, 0);
			_imgArrow.setVisibility(View.VISIBLE);
			_pbRefresh.setVisibility(View.GONE);
			_txtHead.setText(getContext().getString(R.string.string_update_time) + _strUpdateTime);
			break;
		}
	}
}
