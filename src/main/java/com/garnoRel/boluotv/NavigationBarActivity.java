/*
 * Base activity that replaces the action bar with a custom view holding a back button, a title and
 * an optional right button. onCreate sets the fields the other methods use, so it must run before
 * them. The back button finishes the activity through onClick.
 */
package com.garnoRel.boluotv;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class NavigationBarActivity extends Activity implements View.OnClickListener {

	@Override  
    protected void onCreate(Bundle savedInstanceState)   
    {  
        super.onCreate(savedInstanceState);  
          
        /** display the custom title */  
        ActionBar actionBar = getActionBar();  
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);  
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
        _vCustom = (View)layoutInflater.inflate(R.layout.actionbar_layout, null);  
          
        ActionBar.LayoutParams layoutBar  = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT ,
        		ActionBar.LayoutParams.MATCH_PARENT );  
        actionBar.setCustomView(_vCustom, layoutBar);  
        
        /** display the central title */  
        _backBtn = (Button)_vCustom.findViewById(R.id.ib_actionBar_back);  
        _titleView = (TextView)_vCustom.findViewById(R.id.tv_actionBar_title);
        _backBtn.setOnClickListener(this); 
    }

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.ib_actionBar_back:{
			finish();
		}break;
		default:
			break;
		}
	}

	public void hideBack(){
		_backBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Overloads Activity.setTitle(CharSequence). Calls with a String come here and set the custom
	 * title view, not the action bar's own title.
	 */
	public void setTitle(String strTitle){
		_titleView.setText(strTitle);
	}
	
	/**
	 * The right button is looked up and made visible on the first call of this method or
	 * setRightImage, and that same button is reused afterwards.
	 */
	public void setRightTitle(String strTitle){
		
		if(rightButton == null){
			rightButton = (Button)_vCustom.findViewById(R.id.ib_actionBar_right);  
			rightButton.setVisibility(View.VISIBLE);
		}
		
		rightButton.setText(strTitle);
	}
	
	public void setRightImage(int nRes){
		
		if(rightButton == null){
			rightButton = (Button)_vCustom.findViewById(R.id.ib_actionBar_right);  
			rightButton.setVisibility(View.VISIBLE);
		}

		rightButton.setBackgroundResource(nRes);
	}
	private Button _backBtn;
	Button rightButton = null;
	public TextView _titleView;
	private View _vCustom;
}
