package com.calranor.strategy;

import static com.tencent.mm.sdk.openapi.WXAPIFactory.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calranor.Device;
import com.calranor.strategy.lorbeto.WeixinShareActivity;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Jobs 5 and 6: the WeChat share, and WeChat's reply through the app's wxapi.WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeixinShareTest {
	private final Device device = new Device();

	/** Starts the share screen for the game's call and returns what reached WeChat. */
	private Intent sentToWeChat(Activity entry) {
		assertEquals("WeixinShareEntry", entry.getClass().getSimpleName());
		Intent sent = device.nextIntent();
		assertEquals(ACTION_SEND, sent.getAction());
		Intent open = device.nextIntent();
		assertEquals(Intent.ACTION_MAIN, open.getAction());
		assertEquals(WECHAT_PACKAGE, open.getPackage());
		assertEquals("http://lorbeto.example/game", sent.getStringExtra(EXTRA_WEBPAGE_URL));
		assertEquals("Beat my score", sent.getStringExtra(EXTRA_TITLE));
		assertEquals("Beat my score", sent.getStringExtra(EXTRA_DESCRIPTION));
		byte[] thumb = sent.getByteArrayExtra(EXTRA_THUMB);
		Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		assertEquals(300, bitmap.getWidth());
		assertEquals(158, bitmap.getHeight());
		return sent;
	}

	/** Plays WeChat's reply to <package>.wxapi.WXEntryActivity, then Android bringing back the share screen. */
	private void reply(Intent sent, int errCode) throws Exception {
		String appPackage = sent.getStringExtra(EXTRA_APP_PACKAGE);
		device.start(new Intent().setClassName(appPackage, appPackage + ".wxapi.WXEntryActivity").putExtra(EXTRA_ERR_CODE, errCode));
		device.startNext();
	}

	@Test
	public void sessionShareSendsWebpageAndOkReachesGame() throws Exception {
		device.install(WECHAT_PACKAGE, SUPPORT_API_KEY, 0x21020001);
		WeixinShareEntry.UnityCallWeixinShare("ShareButton", "session", device.picture(), "Beat my score", "http://lorbeto.example/game");
		Activity entry = device.startNext();
		Intent sent = sentToWeChat(entry);
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent.getIntExtra(EXTRA_SCENE, -1));
		reply(sent, BaseResp.ErrCode.ERR_OK);
		assertEquals(Collections.singletonList("ShareButton CallBackFromWechat OK"), Device.unityMessages());
		assertTrue(entry.isFinishing());
	}

	@Test
	public void lorbetoShareGoesToTimelineAndOkReachesNamedGameObject() throws Exception {
		device.install(WECHAT_PACKAGE, SUPPORT_API_KEY, 0x21020001);
		WeixinShareActivity.UnityCallWeixinShare("LorbetoShare", "timeline", device.picture(), "Beat my score", "http://lorbeto.example/game");
		Activity entry = device.startNext();
		Intent sent = sentToWeChat(entry);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.getIntExtra(EXTRA_SCENE, -1));
		reply(sent, BaseResp.ErrCode.ERR_OK);
		assertEquals(Collections.singletonList("LorbetoShare CallBackFromWechat OK"), Device.unityMessages());
		assertTrue(entry.isFinishing());
	}

	@Test
	public void cancelledReplySendsNothingAndCloses() throws Exception {
		device.install(WECHAT_PACKAGE, SUPPORT_API_KEY, 0x21020001);
		WeixinShareEntry.UnityCallWeixinShare("ShareButton", "session", device.picture(), "Beat my score", "http://lorbeto.example/game");
		Activity entry = device.startNext();
		reply(sentToWeChat(entry), BaseResp.ErrCode.ERR_USER_CANCEL);
		assertEquals(Collections.emptyList(), Device.unityMessages());
		assertTrue(entry.isFinishing());
	}

	@Test
	public void withoutWeChatToastsAndCloses() throws Exception {
		WeixinShareEntry.UnityCallWeixinShare("ShareButton", "session", device.picture(), "Beat my score", "http://lorbeto.example/game");
		Activity entry = device.startNext();
		assertEquals("Weixin not installed", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		assertNull(device.nextIntent());
	}
}
