/*
 * Stand-in for the Weibo SDK, which no registry serves in the form this project calls:
 * a share of one media object.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public BaseMediaObject mediaObject;
}
