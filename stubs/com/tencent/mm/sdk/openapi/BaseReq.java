/*
 * Stand-in for the WeChat SDK, which no registry serves under this package:
 * a request, to WeChat or from it.
 */
package com.tencent.mm.sdk.openapi;

public class BaseReq {
	public String transaction;
}
