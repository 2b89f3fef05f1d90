/*
 * Checks AlarmReceiver's scheduling against Robolectric's AlarmManager and NotificationManager.
 * startAlarm sets an RTC_WAKEUP alarm, and firing that alarm's PendingIntent runs the receiver,
 * which posts one notification under AlarmReceiver.NotifyID. The receiver's static alarm list and
 * message count carry state from one call to the next, so each test starts by resetting them.
 */
package com.ixdania.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.calranor.Device;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

/** Job 9: local notifications scheduled from the game. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
	private final Device device = new Device();
	private final AlarmManager alarms = device.app.getSystemService(AlarmManager.class);
	private final NotificationManager notifications = device.app.getSystemService(NotificationManager.class);

	@Before
	public void forgetEarlierAlarms() {
		// Static fields can outlive a test in the same class loader, so an earlier test's alarms
		// and count are cleared here.
		AlarmReceiver.piList.clear();
		AlarmReceiver.NumMessages = 0;
	}

	/** Fires the alarm as AlarmManager does, through the receiver that the manifest registers. */
	private Notification fire(ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		// The broadcast reaches the receiver only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(notifications).getNotification(AlarmReceiver.NotifyID);
	}

	@Test
	public void alarmPostsNotificationThatOpensTheGame() throws Exception {
		// Taken before the call, so the alarm time, 3600 seconds later, must fall within 5 seconds
		// after this value.
		long expected = Calendar.getInstance().getTimeInMillis() + 3600 * 1000;
		AlarmReceiver.startAlarm("daily", "Your bots are ready", "Come back and fight", 3600, 7);
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertTrue(alarm.triggerAtTime >= expected && alarm.triggerAtTime < expected + 5000);

		Notification notification = fire(alarm);
		assertEquals("Your bots are ready", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back and fight", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Your bots are ready", notification.tickerText.toString());
		// The first firing after a reset counts 1.
		assertEquals(1, notification.number);
		assertEquals(R.drawable.notification, notification.getSmallIcon().getResId());
		assertNotEquals(0, notification.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(UnityPlayerNativeActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void secondAlarmWithSameRequestCodeReplacesTheFirst() throws Exception {
		// Both calls use request code 7, so the second PendingIntent matches the first and
		// replaces its alarm.
		AlarmReceiver.startAlarm("daily", "First", "first label", 60, 7);
		AlarmReceiver.startAlarm("daily", "Second", "second label", 120, 7);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		Notification notification = fire(shadowOf(alarms).getNextScheduledAlarm());
		assertEquals("Second", notification.extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void clearCancelsEveryAlarmAndResetsTheCount() throws Exception {
		AlarmReceiver.startAlarm("a", "First", "first label", 60, 1);
		AlarmReceiver.startAlarm("b", "Second", "second label", 120, 2);
		// The alarm 60 seconds out comes first.
		ScheduledAlarm first = shadowOf(alarms).getNextScheduledAlarm();
		fire(first);
		// Each firing raises the count on the one notification, so the second firing shows 2.
		assertEquals(2, fire(first).number);

		AlarmReceiver.clearNotification(device.game);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		// The cancelled alarm's PendingIntent can still be sent by hand, and the count starts
		// again at 1.
		assertEquals(1, fire(first).number);
	}
}
