/*
 * Runs each plugin entry point that a game script would call, once, against one Device, and prints
 * each call beside what it produced. Most calls only start activities, so the answer shown is the
 * next intent that Device reports as started. The WeChat share is also run, to show the toast a
 * phone without WeChat gets. Each printed intent is read back right after its call, so any call
 * that starts an activity must stay next to its nextIntent read.
 */
package com.calranor;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import com.calranor.lorbeto.apprate.MainActivity;
import com.calranor.strategy.WeiboShareActivity;
import com.calranor.strategy.WeiboShareEntry;
import com.calranor.strategy.WeixinShareEntry;
import com.calranor.strategy.lorbeto.WeiboShareProxy;
import com.calranor.strategy.lorbeto.WeixinShareActivity;
import com.ixdania.notification.AlarmReceiver;
import com.lorbeto.socialshare.ShareTo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/**
 * The example: what a game's scripts do, each entry point called once, under Robolectric. Not a
 * test; run it with: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	private final Device device = new Device();

	/**
	 * Prints an Intent in its URI form through toUri(0), so action, data and extras fit on one
	 * line; any other answer, null included, prints through string concatenation.
	 */
	private void show(String call, Object answer) {
		System.out.println(call + "\n    -> " + (answer instanceof Intent ? ((Intent) answer).toUri(0) : answer));
	}

	@Test
	public void play() throws Exception {
		// One 600x316 PNG in the app's files directory, used by every share call below.
		String picture = device.picture();
		String link = "http://lorbeto.example/game";
		show("game started: UnityPlayer.currentActivity", device.game);

		// LaunchMarket only starts an activity, so its result is read back as the next started
		// intent.
		MainActivity.LaunchMarket(device.game);
		show("MainActivity.LaunchMarket(game)", device.nextIntent());

		WeiboShareEntry.UnityCallWeiboShare("ShareButton", picture, "Beat my score", link);
		show("WeiboShareEntry.UnityCallWeiboShare(\"ShareButton\", " + picture + ", \"Beat my score\", " + link + ")", device.nextIntent());
		WeiboShareProxy.UnityCallWeiboShare("ShareButton", picture, "Beat my score", link);
		show("WeiboShareProxy.UnityCallWeiboShare(...)", device.nextIntent());
		// Nothing is installed on this Device, so this prints the answer for a phone without
		// Weibo.
		show("WeiboShareEntry.isWeiboInstalled()", WeiboShareEntry.isWeiboInstalled());

		WeixinShareEntry.UnityCallWeixinShare("ShareButton", "session", picture, "Beat my score", link);
		Intent weixin = device.nextIntent();
		show("WeixinShareEntry.UnityCallWeixinShare(\"ShareButton\", \"session\", ...)", weixin);
		// Runs the WeChat share screen itself; with no WeChat installed it shows a toast instead
		// of sending, and the next line reads that toast.
		device.start(weixin);
		show("WeixinShareEntry on a phone without WeChat: toast", ShadowToast.getTextOfLatestToast());
		WeixinShareActivity.UnityCallWeixinShare("ShareButton", "timeline", picture, "Beat my score", link);
		show("WeixinShareActivity.UnityCallWeixinShare(\"ShareButton\", \"timeline\", ...)", device.nextIntent());
		show("WeixinShareEntry.isWeixinInstalled(), isTimelineSupported()", WeixinShareEntry.isWeixinInstalled() + ", " + WeixinShareEntry.isTimelineSupported());
		show("WeixinShareActivity.isWeixinInstalled(), isTimelineSupported()", WeixinShareActivity.isWeixinInstalled() + ", " + WeixinShareActivity.isTimelineSupported());
		show("WeiboShareActivity.getAppKey(), WeixinShareEntry.getAppID()", WeiboShareActivity.getAppKey() + ", " + WeixinShareEntry.getAppID());

		AlarmReceiver.startAlarm("daily", "Your bots are ready", "Come back and fight", 3600, 7);
		// peek leaves the alarm scheduled, so the count printed after clearNotification shows only
		// what clearNotification cancelled.
		ScheduledAlarm alarm = shadowOf(device.app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
		show("AlarmReceiver.startAlarm(\"daily\", \"Your bots are ready\", \"Come back and fight\", 3600, 7)",
				"alarm type " + alarm.type + " (RTC_WAKEUP) at " + new java.util.Date(alarm.triggerAtTime));
		AlarmReceiver.clearNotification(device.game);
		// AlarmReceiverTest expects no alarms left at this point.
		show("AlarmReceiver.clearNotification(game): alarms left", shadowOf(device.app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());

		ShareTo.Share(device.game, "mail", "image/png", picture, "Beat my score");
		show("ShareTo.Share(game, \"mail\", \"image/png\", " + picture + ", \"Beat my score\")", device.nextIntent());
		show("ShareTo.IsInstalled(game, \"com.calranor.strategy.lorbeto\"), IsInstalled(game, \"com.sina.weibo\")",
				ShareTo.IsInstalled(device.game, "com.calranor.strategy.lorbeto") + ", " + ShareTo.IsInstalled(device.game, "com.sina.weibo"));

		// Unity finds the task by name through JNI, which doesn't look at the class's access.
		Method execute = Class.forName("com.lorbeto.utils.EmptyAsyncTask").getMethod("Execute");
		// getMethod finds only public methods, but the class itself may not be accessible from
		// this package; setAccessible lets invoke call it anyway.
		execute.setAccessible(true);
		execute.invoke(null);
		show("EmptyAsyncTask.Execute()", "started on the main thread");
	}
}
