/*
 * Reuses the category list with its own layout, whose header has a third, middle button; the three
 * buttons select orders "1", "2" and "3".
 */
package com.garnoRel.boluotv;

import android.widget.RadioGroup;

public class TCateMoiveListActivity extends TCateListActivity {
	@Override
	public void loadLayout() {
		setContentView(R.layout.cate_moive_list_layout);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		if (checkedId == R.id.rg_headerLeft) {
			_source.order = "1";
		} else if (checkedId == R.id.rg_headerMid) {
			_source.order = "2";
		}else if(checkedId == R.id.rg_headerRight){
			_source.order = "3";
		}

		_loadState.showState(3);
		_source.sendList();
	}
}
