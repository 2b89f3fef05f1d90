/*
 * Schedules local notifications for Unity. startAlarm sets a wake-up alarm that broadcasts back to
 * this receiver with name, title and label extras, and it keeps each PendingIntent in piList.
 * onReceive posts a notification that opens the Unity activity. clearNotification removes the
 * shown notifications, cancels every tracked alarm and resets the count. All of this state is
 * static and lives only as long as the process, so alarms set before a restart are not in piList
 * and clearNotification does not cancel them.
 */
package com.ixdania.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * One entry is added per startAlarm call, so a reused request code adds a second reference to
	 * the same PendingIntent. The list is emptied only by clearNotification.
	 */
	public static List<PendingIntent> piList = new ArrayList<PendingIntent>();
    /**
     * Badge count shown on the notification. It goes up by one per received alarm and drops back
     * to 0 on clear.
     */
    public static int NumMessages = 0;
    /**
     * Every notification is posted under this one ID, so each new notification replaces the
     * previous one and its number rises instead.
     */
    public static int NotifyID = 1;
        
    /**
     * sec is an offset from now, so 3600 fires one hour after the call. triggerTimeInt is used
     * only as the PendingIntent request code.
     */
    public static void startAlarm(String name, String title, String label, int sec, int triggerTimeInt) {
        Activity act = UnityPlayer.currentActivity;

        Log.i("Unity", "===startAlarm...");
        // For example, sec = 3600 moves the calendar one hour ahead, and alarmTime is that moment
        // in epoch milliseconds.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.SECOND, sec);
        long alarmTime = c.getTimeInMillis();
        Log.i("Unity", "===alarm time +" + sec);

        // Start alarm
        AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(act, AlarmReceiver.class);

        alarmIntent.putExtra("name", name);
        alarmIntent.putExtra("title", title);
        alarmIntent.putExtra("label", label);

        Log.i("Unity", "===[AndroidPush]title=" + name + " alarm time=" + alarmTime + " triggerTimeInt=" + triggerTimeInt);

        // The request code keeps alarms distinct. Two calls with the same triggerTimeInt share one
        // PendingIntent, FLAG_UPDATE_CURRENT replaces its extras, and only the later alarm time
        // remains.
        PendingIntent pi = PendingIntent.getBroadcast(act, triggerTimeInt, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        am.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
        piList.add(pi);
    }

    
    public static void clearNotification(Context context) {
        Log.d("Unity", "===clearNotification!");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        Log.d("Unity", "===NotificationManager Clear done!");

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling by PendingIntent matches alarms with the same request code and intent,
        // whatever their extras.
        for (PendingIntent pi : piList) {
            am.cancel(pi);
        }
        piList.clear();
        // Resetting the count makes the next notification show 1 again.
        NumMessages = 0;
        Log.d("Unity", "===AlarmManager Clear done!");
    }
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Unity", "===Alarm Recieved!");
        
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle extras = intent.getExtras();

        // activity to open from the notification
        Class<?> c = null;
        try {
            // The target activity is found by class name at run time. If the class is missing, no
            // notification is posted.
            c = context.getClassLoader().loadClass("com.unity3d.player.UnityPlayerNativeActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;

        }
        //notification intent 
        Intent notificationIntent = new Intent(context, c);
        // NEW_TASK is needed because a receiver context starts the activity. SINGLE_TOP reuses an
        // activity that is already on top.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Uses NotifyID as the request code with flags 0, so one PendingIntent is shared by every
        // notification.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NotifyID, notificationIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setNumber(++NumMessages)
                .setContentTitle((String) extras.get("title"))
                .setContentText((String) extras.get("label"))
                .setSmallIcon(R.drawable.notification)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setTicker((String) extras.get("title"))
                .setDefaults(NotificationCompat.DEFAULT_ALL);

        
        Log.i("Unity", "===notify(" + NotifyID + ") with " + extras.get("title") + ", " + extras.get("label"));
        // Posting under the fixed NotifyID replaces any notification already shown by this
        // receiver.
        notificationManager.notify(NotifyID, builder.build());
    }
}
