/*
 * Checks the answers the share plugins give before a share, by installing Weibo and WeChat at
 * chosen levels through Device.install, and checks the app key and WeChat app ID picked from the
 * running package name. The last test swaps UnityPlayer.currentActivity for one whose application
 * context reports the gladibots package, so the key lookups and the gladibots WXEntryActivity see
 * that game.
 */
package com.calranor.strategy;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.calranor.Device;
import com.calranor.strategy.lorbeto.WeixinShareActivity;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Jobs 4, 7 and 8: what the game asks before a share, and the keys chosen by its package. */
@RunWith(RobolectricTestRunner.class)
public class AppChecksTest {
	private final Device device = new Device();

	@Test
	public void isWeiboInstalledOnlyWhenTheAppCanShare() {
		assertFalse(WeiboShareEntry.isWeiboInstalled());
		device.install(WeiboShareSDK.WEIBO_PACKAGE, WeiboShareSDK.SUPPORT_API_KEY, 0);
		// Installed, but at level 0, which is below what sharing needs, so the answer is still
		// false.
		assertFalse(WeiboShareEntry.isWeiboInstalled());
		// Installing the same package again replaces its meta-data, here with level 10351.
		device.install(WeiboShareSDK.WEIBO_PACKAGE, WeiboShareSDK.SUPPORT_API_KEY, 10351);
		assertTrue(WeiboShareEntry.isWeiboInstalled());
	}

	@Test
	public void weixinInstalledAndTimelineFromLevel0x21020001() {
		assertFalse(WeixinShareEntry.isWeixinInstalled() || WeixinShareActivity.isWeixinInstalled());
		// 0x21020000 is enough for the installed check but one below the level the timeline needs.
		device.install(WXAPIFactory.WECHAT_PACKAGE, WXAPIFactory.SUPPORT_API_KEY, 0x21020000);
		assertTrue(WeixinShareEntry.isWeixinInstalled() && WeixinShareActivity.isWeixinInstalled());
		assertFalse(WeixinShareEntry.isTimelineSupported() || WeixinShareActivity.isTimelineSupported());
		device.install(WXAPIFactory.WECHAT_PACKAGE, WXAPIFactory.SUPPORT_API_KEY, 0x21020001);
		assertTrue(WeixinShareEntry.isTimelineSupported() && WeixinShareActivity.isTimelineSupported());
	}

	@Test
	public void lorbetoKeysForThisGame() {
		assertEquals(WeiboShareActivity.AppKey_lorbeto, WeiboShareActivity.getAppKey());
		assertEquals("YOUR_WEIXIN_APP_ID_LORBETO", WeixinShareEntry.getAppID());
	}

	@Test
	public void gladibotsKeysAndReplyEntryForGladibots() throws Exception {
		Context gladibots = new ContextWrapper(device.app) {
			@Override
			public String getPackageName() {
				return "com.calranor.strategy.gladibots";
			}
		};
		// The key lookups read the package through UnityPlayer.currentActivity's application
		// context, so only that method needs overriding.
		UnityPlayer.currentActivity = new Activity() {
			@Override
			public Context getApplicationContext() {
				return gladibots;
			}
		};
		assertEquals(WeiboShareActivity.AppKey_gladibots, WeiboShareActivity.getAppKey());
		assertEquals("YOUR_WEIXIN_APP_ID_GLADIBOTS", WeixinShareEntry.getAppID());

		// A static field that names the Unity GameObject receiving the reply, as the message
		// checked below shows.
		WeixinShareEntry.shareGameObjectName = "GladibotsShare";
		device.start(new Intent().setClassName(device.app, "com.calranor.strategy.gladibots.wxapi.WXEntryActivity")
				.putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0));
		assertEquals(Collections.singletonList("GladibotsShare CallBackFromWechat OK"), Device.unityMessages());
		// After passing the reply to Unity, the gladibots WXEntryActivity starts WeixinShareEntry.
		assertEquals(WeixinShareEntry.class.getName(), device.nextIntent().getComponent().getClassName());
	}
}
