/*
 * Drives a whole Weibo share through Device. The game's call starts an entry activity, which
 * starts WeiboShareActivity, which asks for Weibo sign-in. The test answers that sign-in, then
 * plays either the Weibo app's reply or a local HTTP server answering as the statuses upload API.
 * It then checks what reached Unity and that both activities finish. Each test runs twice, once
 * per entry class. The level the installed Weibo app declares picks the path: at 10351 and up,
 * text and picture go to the app; at 10350, text only; at 0, the share activity uploads through
 * the API itself; with no app, sign-in fails at once.
 */
package com.calranor.strategy;

import static com.sina.weibo.sdk.api.share.WeiboShareSDK.*;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.calranor.Device;
import com.calranor.strategy.lorbeto.WeiboShareProxy;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 2, 3 and 4: the Weibo share, run through WeiboShareEntry and through lorbeto's WeiboShareProxy. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WeiboShareTest {
	/**
	 * Each entry's simple class name, checked against the activity that shareAndSignIn starts
	 * first.
	 */
	@Parameters(name = "{0}")
	public static List<Object[]> entries() {
		return Arrays.asList(new Object[] {"WeiboShareEntry"}, new Object[] {"WeiboShareProxy"});
	}

	private final String entryName;
	private final Device device = new Device();
	/**
	 * Set only by serve; stopServer stops it after each test that started one.
	 */
	private HttpServer server;
	/**
	 * The upload body as received, decoded as ISO-8859-1 so that each byte becomes one char and
	 * the binary picture data survives for the contains checks.
	 */
	private String uploaded;

	public WeiboShareTest(String entryName) {
		this.entryName = entryName;
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
		// Cleared so that no later test sends its upload to a server that is already stopped.
		System.clearProperty("weibo.api.url");
	}

	/**
	 * The fields a successful Weibo sign-in returns: user id, access token, and lifetime in
	 * seconds.
	 */
	private static Bundle token() {
		Bundle values = new Bundle();
		values.putString("uid", "1404376560");
		values.putString("access_token", "2.00token");
		values.putString("expires_in", "3600");
		return values;
	}

	/** The game's call; returns the entry and the share activity, once the sign-in screen is answered. */
	private Activity[] shareAndSignIn(int resultCode, Bundle answer) throws Exception {
		String picture = device.picture();
		if (entryName.equals("WeiboShareEntry")) {
			WeiboShareEntry.UnityCallWeiboShare("ShareButton", picture, "Beat my score", "http://lorbeto.example/game");
		} else {
			WeiboShareProxy.UnityCallWeiboShare("ShareButton", picture, "Beat my score", "http://lorbeto.example/game");
		}
		// Device.start resolves each intent from the manifest, so this starts the entry class
		// named by the call.
		Activity entry = device.startNext();
		assertEquals(entryName, entry.getClass().getSimpleName());
		Activity share = device.startNext();
		assertEquals("WeiboShareActivity", share.getClass().getSimpleName());
		// Either Weibo's sign-in request or, with no Weibo app, the share activity's own intent
		// back to the entry.
		Intent signIn = device.nextIntent();
		if (SsoHandler.ACTION_SSO.equals(signIn.getAction())) {
			// Delivers the sign-in answer to the share activity as if the Weibo app had returned
			// it; a null answer means no result data.
			shadowOf(share).receiveResult(signIn, resultCode, answer == null ? null : new Intent().putExtras(answer));
		} else {
			// No Weibo app: the sign-in failed at once, and this is the share activity's way back.
			device.start(signIn);
		}
		return new Activity[] {entry, share};
	}

	/** Runs the delayed share through the Weibo app and returns what reached the app. */
	private Intent sentToWeiboApp() {
		// Nothing is sent straight after sign-in, because the share to the app is posted with a
		// delay.
		assertNull(device.nextIntent());
		// Advancing the main looper by half a second runs that delayed send.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent sent = device.nextIntent();
		assertEquals(ACTION_SHARE, sent.getAction());
		assertEquals(WEIBO_PACKAGE, sent.getPackage());
		assertEquals("Beat my score", sent.getStringExtra(EXTRA_TEXT));
		return sent;
	}

	/** Plays the Weibo app's reply, then Android bringing back the entry. */
	private void reply(Intent sent, int errCode) throws Exception {
		// Weibo answers the activity that the request named in its extras, inside the app package
		// it named.
		device.start(new Intent().setClassName(sent.getStringExtra(EXTRA_APP_PACKAGE), sent.getStringExtra(EXTRA_CALLING_ACTIVITY))
				.putExtra(EXTRA_ERR_CODE, errCode));
		// That activity then starts the entry again; Device.start hands the intent to the running
		// entry unless the entry's launch mode is standard or it is finishing.
		device.startNext();
	}

	private static void assertClosed(Activity[] activities) {
		for (Activity activity : activities) {
			assertTrue(activity.getClass().getName() + " closes", activity.isFinishing());
		}
	}

	private void serve(int status, String body) throws Exception {
		// Port 0 lets the system pick a free port, which is read back below for the property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/statuses/upload.json", exchange -> {
			uploaded = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
			byte[] bytes = body.getBytes(UTF_8);
			// A positive length fixes the response size to the bytes written next.
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		// Points the Weibo API base at this server, which answers only /statuses/upload.json.
		System.setProperty("weibo.api.url", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@Test
	public void appFromLevel10351SharesTextAndPictureAndOkReachesGame() throws Exception {
		device.install(WEIBO_PACKAGE, SUPPORT_API_KEY, 10351);
		Activity[] activities = shareAndSignIn(Activity.RESULT_OK, token());
		Intent sent = sentToWeiboApp();
		// At level 10351 the picture goes along as bytes.
		assertTrue(sent.getByteArrayExtra(EXTRA_IMAGE).length > 0);
		reply(sent, 0);
		assertEquals(Collections.singletonList("ShareButton CallBackFromWeibo OK"), Device.unityMessages());
		assertClosed(activities);
	}

	@Test
	public void replyReachesShareScreenThatAndroidRecreated() throws Exception {
		device.install(WEIBO_PACKAGE, SUPPORT_API_KEY, 10351);
		Activity[] activities = shareAndSignIn(Activity.RESULT_OK, token());
		Intent sent = sentToWeiboApp();
		// Android rebuilds the share screen while Weibo is open; the reply must still reach the
		// new instance.
		Activity share = device.recreate(activities[1]);
		reply(sent, 0);
		assertEquals(Collections.singletonList("ShareButton CallBackFromWeibo OK"), Device.unityMessages());
		// The recreated share screen, not the first instance, is the one expected to finish.
		assertClosed(new Activity[] {activities[0], share});
	}

	@Test
	public void appBelowLevel10351SharesTextOnly() throws Exception {
		// One below 10351, so the app gets the text without the picture.
		device.install(WEIBO_PACKAGE, SUPPORT_API_KEY, 10350);
		Activity[] activities = shareAndSignIn(Activity.RESULT_OK, token());
		Intent sent = sentToWeiboApp();
		assertFalse(sent.hasExtra(EXTRA_IMAGE));
		reply(sent, 0);
		assertEquals(Collections.singletonList("ShareButton CallBackFromWeibo OK"), Device.unityMessages());
		assertClosed(activities);
	}

	@Test
	public void replyWithFailingErrCodeSendsNothing() throws Exception {
		device.install(WEIBO_PACKAGE, SUPPORT_API_KEY, 10351);
		Activity[] activities = shareAndSignIn(Activity.RESULT_OK, token());
		// errCode 1 is a failed share: no message reaches Unity, yet both activities still close.
		reply(sentToWeiboApp(), 1);
		assertEquals(Collections.emptyList(), Device.unityMessages());
		assertClosed(activities);
	}

	@Test
	public void appThatCannotShareUploadsThroughStatusesApi() throws Exception {
		// At level 0 the app can't share, so after sign-in the share activity posts the token,
		// text and picture itself.
		serve(200, "{\"created_at\":\"Sat Dec 12 09:00:00 +0800 2026\",\"id\":3901,\"text\":\"Beat my score\"}");
		device.install(WEIBO_PACKAGE, SUPPORT_API_KEY, 0);
		Activity[] activities = shareAndSignIn(Activity.RESULT_OK, token());
		// These are multipart form fields: each part has its name line, a blank line, then its
		// value.
		assertTrue(uploaded, uploaded.contains("name=\"access_token\"\r\n\r\n2.00token\r\n"));
		assertTrue(uploaded, uploaded.contains("name=\"status\"\r\n\r\nBeat my score\r\n"));
		assertTrue(uploaded, uploaded.contains("name=\"pic\"; filename=\"pic.png\"\r\nContent-Type: image/png\r\n\r\n\u0089PNG"));
		// Runs the intent the share activity started once the upload was answered.
		device.startNext();
		assertEquals(Collections.singletonList("ShareButton CallBackFromWeibo OK"), Device.unityMessages());
		assertClosed(activities);
	}

	@Test
	public void uploadAnsweredWithErrorSendsNothing() throws Exception {
		serve(400, "{\"error\":\"repeat content!\",\"error_code\":20019,\"request\":\"/2/statuses/upload.json\"}");
		device.install(WEIBO_PACKAGE, SUPPORT_API_KEY, 0);
		Activity[] activities = shareAndSignIn(Activity.RESULT_OK, token());
		device.startNext();
		// The upload was sent; only the 400 answer keeps the OK message from reaching Unity.
		assertNotNull(uploaded);
		assertEquals(Collections.emptyList(), Device.unityMessages());
		assertClosed(activities);
	}

	@Test
	public void signInCancelledRefusedOrWithoutWeiboSendsNothing() throws Exception {
		Bundle refused = new Bundle();
		refused.putString("error", "access_denied");
		// No Weibo app is installed yet, so this goes through the branch where sign-in fails at
		// once.
		Activity[] withoutWeibo = shareAndSignIn(Activity.RESULT_OK, token());
		assertClosed(withoutWeibo);
		device.install(WEIBO_PACKAGE, SUPPORT_API_KEY, 10351);
		for (Bundle answer : Arrays.asList(null, refused)) {
			// null plays a cancelled sign-in with no data; refused plays an access_denied error.
			Activity[] activities = shareAndSignIn(answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
			// Follows the share activity's way back to the entry, which lets both activities
			// finish.
			device.startNext();
			assertClosed(activities);
		}
		assertEquals(Collections.emptyList(), Device.unityMessages());
	}
}
