/*
 * Stand-in for the Weibo SDK, which no registry serves in the form this project calls: who hears
 * the answer to an API request.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
