/*
 * Stand-in for the Weibo SDK, which no registry serves in the form this project calls:
 * the text of a share.
 */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
	public String text;
}
