/*
 * Stand-in for the Umeng social SDK (not served by any registry), written for this project. Answers
 * synchronously on the caller's thread (onStart, then onComplete); 200 is success, 40000 failure.
 * See UMServiceFactory.setAccount for how a login can succeed. Comments are kept in memory.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

	public static final int OK = 200;
	public static final int FAILED = 40000;

	private final SocializeEntity mEntity;
	private final UMSocialConfig mConfig = new UMSocialConfig();

	UMSocialService(String descriptor) {
		mEntity = new SocializeEntity(descriptor);
	}

	public UMSocialConfig getConfig() {
		return mConfig;
	}

	public void login(Context context, SHARE_MEDIA media, SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		if (UMServiceFactory.sAccount == null) {
			listener.onComplete(FAILED, mEntity);
			return;
		}
		UMServiceFactory.sLoggedIn = UMServiceFactory.sAccount;
		UMServiceFactory.sLoggedInMedia = media;
		listener.onComplete(OK, mEntity);
	}

	public void deleteOauth(Context context, SHARE_MEDIA media, SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		UMServiceFactory.sLoggedIn = null;
		UMServiceFactory.sLoggedInMedia = null;
		listener.onComplete(OK, mEntity);
	}

	public void getUserInfo(Context context, SocializeListeners.FetchUserListener listener) {
		listener.onStart();
		if (UMServiceFactory.sLoggedIn == null) {
			listener.onComplete(FAILED, null);
		} else {
			listener.onComplete(OK, new SocializeUser(UMServiceFactory.sLoggedIn));
		}
	}

	/** Keeps the comment under this service's descriptor, signed by the logged-in user. */
	public void postComment(Context context, UMComment comment, SocializeListeners.MulStatusListener listener) {
		listener.onStart();
		if (UMServiceFactory.sLoggedIn == null) {
			listener.onComplete(new MultiStatus(), FAILED, mEntity);
			return;
		}
		comment.mUname = UMServiceFactory.sLoggedIn.getUserName();
		comment.mUserIcon = UMServiceFactory.sLoggedIn.getAccountIconUrl();
		comment.mDt = System.currentTimeMillis();
		UMServiceFactory.comments(mEntity.mDescriptor).add(0, comment);
		listener.onComplete(new MultiStatus(), OK, mEntity);
	}

	/** Answers this descriptor's comments, newest first; the time argument is ignored. */
	public void getComments(Context context, SocializeListeners.FetchCommetsListener listener, long time) {
		listener.onStart();
		List<UMComment> list = new ArrayList<UMComment>(UMServiceFactory.comments(mEntity.mDescriptor));
		listener.onComplete(OK, list, mEntity);
	}
}
