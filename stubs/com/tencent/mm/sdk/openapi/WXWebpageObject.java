/*
 * Stand-in for the WeChat SDK, which no registry serves under this package:
 * a link to a web page.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
