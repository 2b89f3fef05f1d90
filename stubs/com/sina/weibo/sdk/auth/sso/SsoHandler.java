/*
 * Stand-in for the Weibo SDK, which no registry serves in the form this project calls: sign-in
 * through the Weibo app's sign-in screen, whose result comes back to the activity's
 * onActivityResult with REQUEST_CODE_SSO_AUTH.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	public static final int REQUEST_CODE_SSO_AUTH = 32973;
	public static final String ACTION_SSO = "com.sina.weibo.sdk.action.SSO";

	private final Activity activity;
	private final WeiboAuth auth;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		this.activity = activity;
		this.auth = auth;
	}

	/**
	 * When the Weibo app is missing, this stub reports a WeiboException to the listener. The SDK's
	 * SsoHandler instead falls back to signing in through a web page.
	 */
	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		if (!WeiboShareSDK.createWeiboAPI(activity, auth.appKey).isWeiboAppInstalled()) {
			listener.onWeiboException(new WeiboException("the Weibo app is not installed"));
			return;
		}
		Intent intent = new Intent(ACTION_SSO).setPackage(WeiboShareSDK.WEIBO_PACKAGE)
				.putExtra(WeiboShareSDK.EXTRA_APP_KEY, auth.appKey)
				.putExtra(WeiboShareSDK.EXTRA_APP_PACKAGE, activity.getPackageName())
				.putExtra("redirect_uri", auth.redirectUrl)
				.putExtra("scope", auth.scope);
		activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			listener.onComplete(data.getExtras());
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		}
	}
}
