/*
 * Stand-in for the Weibo SDK, which no registry serves in the form this project calls:
 * what a share message can carry.
 */
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
