/*
 * Lets the user write a comment on a video and post it through the Umeng social service. The video
 * JSON arrives in the "jsonData" extra, and its "id" keys the UMSocialService controller that
 * initView creates, so onCreate must parse the data before initView runs. A text watcher keeps a
 * label showing the characters left below kMaxTextSize. The right button rejects empty text and
 * otherwise posts a UMComment, and the listener in sentComment reports the outcome and closes the
 * screen on status 200. Umeng analytics is notified on every resume and pause.
 */
package com.garnoRel.boluotv;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garnoRel.boluotv.util.SLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMQQSsoHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class TPostCommentActivity extends NavigationBarActivity{
    /**
     * The counter label shows this minus the current length: 7 characters typed shows 113, and 125
     * characters would show -5.
     */
    public static final int kMaxTextSize=120;
	private JSONObject _videoData;
	private EditText _edtTxt;
	private TextView _txtView;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	/**
	 * Assigned once in initView, keyed by the video's id, and reused for every post from this
	 * screen.
	 */
	private UMSocialService controller = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_comment_layout);
		setTitle("写评论");
		// The parse must happen before initView, because initView reads the video's "id" from
		// _videoData.
		String strJson=this.getIntent().getStringExtra("jsonData");
		try {
			_videoData = new JSONObject(strJson);
		} catch (JSONException err) {
			SLog.e(err.getMessage(), err);
		}
		
		setRightTitle("发送");
		initView();
	}
	private void  initView(){
		_edtTxt = (EditText)findViewById(R.id.et_comment);
		_txtView = (TextView)findViewById(R.id.tv_post_num);
		_edtTxt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
							int arg3) {
					// The count uses the editor's full current text length rather than the change
					// arguments, so pastes and deletions are counted the same way.
					int nLen =kMaxTextSize-_edtTxt.getText().length();
					_txtView.setText(String.format("%d", nLen));
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		// The controller is obtained for this video's "id" with RequestType.SOCIAL, and a QQ SSO
		// handler is attached to its config.
		controller = UMServiceFactory.getUMSocialService(_videoData.optString("id"), RequestType.SOCIAL);
		controller.getConfig().setSsoHandler(new  UMQQSsoHandler(this));

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before validation, so it closes even when the empty-text
				// toast is shown.
				hideSoftInput();
				String strText = _edtTxt.getText().toString();
				// Only a zero-length string is rejected; text made only of spaces is posted as
				// typed.
				if (strText.length() ==0){
					Toast.makeText(TPostCommentActivity.this, "请输入发送内容", Toast.LENGTH_LONG).show();
				}else{
					
					UMComment socializeComment = new UMComment();
					socializeComment.mText = strText;
					sentComment(TPostCommentActivity.this, controller, socializeComment);
				}
			}
		});
	}

	/**
	 * Posts the comment asynchronously. Only status 200 counts as success and finishes the
	 * activity; any other status shows a failure toast and leaves the screen open with the text
	 * intact, so the user can send again.
	 */
	public void sentComment(Context mContext, UMSocialService controller,
							UMComment socializeComment) {
		controller.postComment(mContext, socializeComment,
				new SocializeListeners.MulStatusListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(MultiStatus multiStatus, int status,
										   SocializeEntity entity) {
						if (status == 200) {
							Toast.makeText(TPostCommentActivity.this, "发送成功",
									Toast.LENGTH_LONG).show();
							finish();
						} else {

							Toast.makeText(TPostCommentActivity.this, "发送失败",
									Toast.LENGTH_LONG).show();
						}
					}

				});
	}

	/**
	 * Uses the focused view's window token; if no view has focus, nothing is hidden.
	 */
	private void hideSoftInput() {
		View v = getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
