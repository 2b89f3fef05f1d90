/*
 * Stand-in for the Weibo SDK, which no registry serves in the form this project calls:
 * a share of a text and a picture together.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
}
