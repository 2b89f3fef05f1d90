/*
 * Stand-in for the Weibo SDK, which no registry serves in the form this project calls:
 * the Weibo app's reply to a share; errCode 0 is success.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
}
