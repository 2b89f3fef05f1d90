/*
 * Stand-in for the Weibo SDK, which no registry serves in the form this project calls:
 * a share request of a text and a picture.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
	public WeiboMultiMessage multiMessage;
}
