/*
 * Stand-in for the WeChat SDK, which no registry serves under this package:
 * the API over the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean isWXAppInstalled();

	int getWXAppSupportAPI();

	boolean registerApp(String appId);

	boolean openWXApp();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
