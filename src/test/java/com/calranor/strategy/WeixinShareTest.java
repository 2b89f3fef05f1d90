/*
 * Drives the WeChat share through Device. The game's call starts WeixinShareEntry, which sends
 * WeChat a webpage message with a thumbnail of the picture. The test then plays WeChat's reply to
 * the app's wxapi.WXEntryActivity and checks what reached Unity. The Unity calls of both
 * WeixinShareEntry and WeixinShareActivity are expected to land on the WeixinShareEntry screen.
 * Native graphics mode is needed because the thumbnail checks decode real pixels.
 */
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Jobs 5 and 6: the WeChat share, and WeChat's reply through the app's wxapi.WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes and scales pictures as a device does
public class WeixinShareTest {
	private final Device device = new Device();

	/**
	 * Written in the constructor because each test gets a new instance and a new Device.
	 */
	private final String picture;

	public WeixinShareTest() throws Exception {
		picture = device.picture();
	}

	/**
	 * Runs the game's call with WeChat installed, checks the message that reaches WeChat, plays
	 * WeChat's reply to <package>.wxapi.WXEntryActivity and Android bringing back the share screen.
	 */
	private void shareAndReply(Runnable call, int scene, int errCode) throws Exception {
		// 0x21020001 is the level from which the timeline scene is allowed, so both scenes can be
		// tested.
		device.install(WECHAT_PACKAGE, SUPPORT_API_KEY, 0x21020001);
		call.run();
		Activity entry = device.startNext();
		assertEquals("WeixinShareEntry", entry.getClass().getSimpleName());
		Intent sent = device.nextIntent();
		assertEquals(ACTION_SEND, sent.getAction());
		// -1 is not a scene constant, so a missing extra fails here.
		assertEquals(scene, sent.getIntExtra(EXTRA_SCENE, -1));
		assertEquals("http://lorbeto.example/game", sent.getStringExtra(EXTRA_WEBPAGE_URL));
		assertEquals("Beat my score", sent.getStringExtra(EXTRA_TITLE));
		assertEquals("Beat my score", sent.getStringExtra(EXTRA_DESCRIPTION));
		byte[] thumb = sent.getByteArrayExtra(EXTRA_THUMB);
		Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		// The 600x316 picture arrives halved to 300x158.
		assertEquals(300, bitmap.getWidth());
		assertEquals(158, bitmap.getHeight());
		// After the message, one more intent is started, addressed to WeChat's package.
		assertEquals(WECHAT_PACKAGE, device.nextIntent().getPackage());

		String appPackage = sent.getStringExtra(EXTRA_APP_PACKAGE);
		// WeChat answers <package>.wxapi.WXEntryActivity of whichever app sent the message.
		device.start(new Intent().setClassName(appPackage, appPackage + ".wxapi.WXEntryActivity").putExtra(EXTRA_ERR_CODE, errCode));
		// That activity starts the share screen again, which then closes.
		device.startNext();
		assertTrue(entry.isFinishing());
	}

	@Test
	public void sessionShareSendsWebpageAndOkReachesGame() throws Exception {
		shareAndReply(() -> WeixinShareEntry.UnityCallWeixinShare("ShareButton", "session", picture, "Beat my score", "http://lorbeto.example/game"),
				SendMessageToWX.Req.WXSceneSession, BaseResp.ErrCode.ERR_OK);
		assertEquals(Collections.singletonList("ShareButton CallBackFromWechat OK"), Device.unityMessages());
	}

	@Test
	public void lorbetoShareGoesToTimelineAndOkReachesNamedGameObject() throws Exception {
		shareAndReply(() -> WeixinShareActivity.UnityCallWeixinShare("LorbetoShare", "timeline", picture, "Beat my score", "http://lorbeto.example/game"),
				SendMessageToWX.Req.WXSceneTimeline, BaseResp.ErrCode.ERR_OK);
		assertEquals(Collections.singletonList("LorbetoShare CallBackFromWechat OK"), Device.unityMessages());
	}

	@Test
	public void cancelledReplySendsNothingAndCloses() throws Exception {
		shareAndReply(() -> WeixinShareEntry.UnityCallWeixinShare("ShareButton", "session", picture, "Beat my score", "http://lorbeto.example/game"),
				SendMessageToWX.Req.WXSceneSession, BaseResp.ErrCode.ERR_USER_CANCEL);
		assertEquals(Collections.emptyList(), Device.unityMessages());
	}

	/** A picture that can't be read goes without a thumbnail; one already 300x158 is its own thumbnail. */
	@Test
	public void unreadableOrThumbnailSizedPictureIsStillShared() throws Exception {
		device.install(WECHAT_PACKAGE, SUPPORT_API_KEY, 0x21020001);
		String thumbnailSized = device.picture(300, 158);
		for (Class<?> screen : Arrays.asList(WeixinShareEntry.class, WeixinShareActivity.class)) {
			for (String path : Arrays.asList(picture + ".missing", thumbnailSized)) {
				// Starts the screen directly with the extras that the calls put, then finishes it
				// so the next start builds a new screen instead of handing the intent to this one.
				device.start(new Intent(device.game, screen).putExtra("shareType", "session").putExtra("sharePicPath", path)).finish();
				byte[] thumb = device.nextIntent().getByteArrayExtra(EXTRA_THUMB);
				// The expected height is 0 for the missing file, which sends no thumbnail, and 158
				// for the 300x158 picture, which keeps its size.
				assertEquals(path, path.equals(thumbnailSized) ? 158 : 0, thumb == null ? 0 : BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getHeight());
				assertEquals(WECHAT_PACKAGE, device.nextIntent().getPackage());
			}
		}
	}

	@Test
	public void withoutWeChatToastsAndCloses() throws Exception {
		// Nothing is installed, so the screen can't reach WeChat.
		WeixinShareEntry.UnityCallWeixinShare("ShareButton", "session", picture, "Beat my score", "http://lorbeto.example/game");
		Activity entry = device.startNext();
		assertEquals("Weixin not installed", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		// With no WeChat, nothing is sent.
		assertNull(device.nextIntent());
	}
}
