/*
 * A dialog-style activity that logs the user in with QQ through the Umeng social service when its
 * button is tapped. The video JSON from the "jsonData" extra is parsed in onCreate, and its "id"
 * keys the controller that each tap creates. Whatever the login result, a toast reports it and the
 * activity finishes.
 */
package com.garnoRel.boluotv;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garnoRel.boluotv.util.SLog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMQQSsoHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class TRoundDialog extends Activity {
    private ImageButton   _imgBtn;
    private JSONObject    _videoData;

    private UMSocialService controller = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.round_dialog_layout);
		
		// The parsed data is used only later, on tap, to read the "id" that keys the social
		// service controller.
		String strJson=this.getIntent().getStringExtra("jsonData");
		try {
			_videoData = new JSONObject(strJson);
		} catch (JSONException err) {
			SLog.e(err.getMessage(), err);
		}
		_imgBtn = (ImageButton) findViewById(R.id.ib_round_login);
		_imgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A fresh controller is obtained on every tap and replaces the field, each time
				// with the QQ SSO handler attached before login is called.
				controller = UMServiceFactory.getUMSocialService(_videoData.optString("id"), RequestType.SOCIAL);
				controller.getConfig().setSsoHandler(new  UMQQSsoHandler(TRoundDialog.this));
				controller.login(TRoundDialog.this, SHARE_MEDIA.QQ, new SocializeListeners.SocializeClientListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(int status, SocializeEntity entity) {
						// Only status 200 is treated as a successful login.
						if (status == 200) {
							Toast.makeText(TRoundDialog.this, "登录成功", Toast.LENGTH_LONG).show();
						} else {

							Toast.makeText(TRoundDialog.this, "登录失败", Toast.LENGTH_LONG).show();
						}
						// finish sits outside the if, so the dialog closes after a failure as
						// well; trying again means opening it again.
						finish();
					}
				});
			}
		});
	}
}
