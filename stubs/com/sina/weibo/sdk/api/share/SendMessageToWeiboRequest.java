/*
 * Stand-in for the Weibo SDK, which no registry serves in the form this project calls:
 * a share request of one media object.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
	public WeiboMessage message;
}
