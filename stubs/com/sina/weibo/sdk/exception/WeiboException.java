/*
 * Stand-in for the Weibo SDK, which no registry serves in the form this project calls: a failed
 * sign-in or request.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
