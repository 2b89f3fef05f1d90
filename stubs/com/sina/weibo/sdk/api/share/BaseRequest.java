/*
 * Stand-in for the Weibo SDK, which no registry serves in the form this project calls:
 * a request to the Weibo app.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	public String transaction;
}
