/*
 * Stand-in for the Weibo SDK, which no registry serves in the form this project calls:
 * who receives the Weibo app's reply.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
