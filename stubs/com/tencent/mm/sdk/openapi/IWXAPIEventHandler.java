/*
 * Stand-in for the WeChat SDK, which no registry serves under this package:
 * who receives what WeChat hands back.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
