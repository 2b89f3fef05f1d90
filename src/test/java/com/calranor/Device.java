package com.calranor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerNativeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the parts around the plugins for the tests and the example: the game's own activity, the
 * apps installed beside it, and Android's activity manager, which starts each activity or hands the
 * intent to the running one as the manifest's launch mode says.
 */
public final class Device {
	public final Application app = RuntimeEnvironment.getApplication();
	public final Activity game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
	/**
	 * One controller per activity class name, always the latest one built, so a later start or
	 * recreate reaches the newest instance.
	 */
	private final Map<String, ActivityController<? extends Activity>> running = new HashMap<>();

	/** Installs an app that declares level under the meta-data levelKey. */
	public void install(String packageName, String levelKey, int level) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putInt(levelKey, level);
		// Installing a package name again replaces the earlier entry; AppChecksTest relies on this
		// to raise a level.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	public Intent nextIntent() {
		// Takes the intent off the queue, so each started intent is seen once; gives null when
		// nothing was started since the last call.
		return shadowOf(app).getNextStartedActivity();
	}

	public Activity start(Intent intent) throws Exception {
		ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
		ActivityController<? extends Activity> controller = running.get(info.name);
		// A running activity gets the intent only if it isn't finishing and its launch mode isn't
		// standard (LAUNCH_MULTIPLE); otherwise a new one is built, as Android does.
		if (controller != null && !controller.get().isFinishing() && info.launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
			controller.newIntent(intent);
		} else {
			// setup() takes the new activity through create, start and resume before it is
			// returned.
			controller = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
			running.put(info.name, controller);
		}
		return controller.get();
	}

	public Activity startNext() throws Exception {
		return start(nextIntent());
	}

	/** Android destroying a running activity and building it again from its saved state, as on a rotation. */
	public Activity recreate(Activity activity) {
		// Only activities started through start() are in the map; any other activity, the game
		// included, gives a NullPointerException here.
		return running.get(activity.getClass().getName()).recreate().get();
	}

	/** Writes a 600x316 picture, as the game's screenshot, and returns its path. */
	public String picture() throws Exception {
		return picture(600, 316);
	}

	public String picture(int width, int height) throws Exception {
		// The size is in the file name, so pictures of different sizes don't overwrite each other,
		// and the same size always gives the same file.
		File file = new File(app.getFilesDir(), "shot" + width + "x" + height + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank picture; PNG is lossless, so the quality of 100 is ignored.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** What reached the game through UnitySendMessage, as the Unity stand-in logs it. */
	public static List<String> unityMessages() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// "UnitySendMessage ShareButton CallBackFromWeibo OK" is kept as "ShareButton
			// CallBackFromWeibo OK"; other Unity log lines are dropped.
			if (item.msg.startsWith("UnitySendMessage ")) {
				messages.add(item.msg.substring("UnitySendMessage ".length()));
			}
		}
		return messages;
	}
}
