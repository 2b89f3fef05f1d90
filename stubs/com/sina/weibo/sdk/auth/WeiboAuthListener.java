/*
 * Stand-in for the Weibo SDK, which no registry serves in the form this project calls: who hears
 * how a sign-in ended.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
