/*
 * Stand-in for the Weibo SDK, which no registry serves in the form this project calls:
 * the share API over the Weibo app.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
	boolean isWeiboAppInstalled();

	int getWeiboAppSupportAPI();

	boolean isWeiboAppSupportAPI();

	boolean registerApp();

	boolean sendRequest(BaseRequest request);

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
