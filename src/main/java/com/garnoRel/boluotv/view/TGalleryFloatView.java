/*
 * Builds two single-purpose white TextViews in code from every constructor: the title is pinned
 * left and the position is pinned right, both centred vertically. setData keeps a list reference,
 * and setShowPos reads one item from that list to fill both labels, so nothing shows until setData
 * has been called.
 */
package com.garnoRel.boluotv.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

/**
 * Strip over the bottom of the banner: the selected item's title on the left and its position,
 * such as "2/5", on the right.
 */
public class TGalleryFloatView extends RelativeLayout {
	private List<JSONObject> _listData = null;
	private TextView _txtTitle;
	private TextView _txtPos;

	public TGalleryFloatView(Context context) {
		super(context);
		initView();
	}

	public TGalleryFloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public TGalleryFloatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		_txtTitle = new TextView(getContext());
		_txtTitle.setTextColor(Color.WHITE);
		_txtTitle.setSingleLine(true);
		LayoutParams pTitle = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		pTitle.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(_txtTitle, pTitle);

		_txtPos = new TextView(getContext());
		_txtPos.setTextColor(Color.WHITE);
		LayoutParams pPos = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pPos.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		pPos.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(_txtPos, pPos);
	}

	/**
	 * The list is kept, not copied, so items loaded into it later show on the next setShowPos.
	 */
	public void setData(List<JSONObject> listData) {
		_listData = listData;
	}

	public void setShowPos(int nPos) {
		// Calls made before setData, or with an index outside the list, are ignored and the
		// previous text stays; with an empty list every position is ignored.
		if (_listData == null || nPos < 0 || nPos >= _listData.size()) {
			return;
		}
		_txtTitle.setText(_listData.get(nPos).optString("title"));
		// The shown position is one-based: index 1 of a 5-item list produces "2/5".
		_txtPos.setText(String.format("%d/%d", nPos + 1, _listData.size()));
	}
}
