/*
 * Checks ShareTo against activities registered in Robolectric's package manager. Share opens a
 * chooser around an ACTION_SEND intent that carries the file and text, and binds it to an
 * installed app whose package matches the given name. IsInstalled answers 1 or 0 for a package
 * name.
 */
package com.lorbeto.socialshare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.calranor.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: share a file to a named app. */
@RunWith(RobolectricTestRunner.class)
public class ShareToTest {
	private final Device device = new Device();

	/**
	 * Registers an activity that takes ACTION_SEND for any image type, so it is found when ShareTo
	 * looks for apps that take image/png.
	 */
	private void installSharer(String packageName, String activityName) throws Exception {
		ComponentName component = new ComponentName(packageName, activityName);
		shadowOf(device.app.getPackageManager()).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/*");
		shadowOf(device.app.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	private Intent shareThroughChooser(String targetName, String picture) {
		ShareTo.Share(device.game, targetName, "image/png", picture, "Beat my score");
		Intent chooser = device.nextIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The file goes as a file: URI built from its path.
		assertEquals(Uri.fromFile(new java.io.File(picture)), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Beat my score", send.getStringExtra(Intent.EXTRA_TEXT));
		return send;
	}

	@Test
	public void shareBindsToFirstAppNamedAndIsInstalledAnswersOneOrZero() throws Exception {
		installSharer("com.example.mail", "com.example.mail.Compose");
		installSharer("com.example.photos", "com.example.photos.Upload");
		installSharer("com.example.photos.pro", "com.example.photos.pro.Upload");
		// Both photos packages contain "photos", and the first one installed is expected.
		assertEquals("com.example.photos", shareThroughChooser("photos", device.picture()).getPackage());
		assertEquals(1, ShareTo.IsInstalled(device.game, "com.example.photos"));
		assertEquals(0, ShareTo.IsInstalled(device.game, "com.example.chat"));
	}

	@Test
	public void noMatchingAppLeavesChooserOpenAndEmptyNameIsNotInstalled() throws Exception {
		installSharer("com.example.mail", "com.example.mail.Compose");
		// No package matches, so the send intent keeps no package and the chooser offers every app
		// that can take it.
		assertNull(shareThroughChooser("photos", device.picture()).getPackage());
		assertEquals(0, ShareTo.IsInstalled(device.game, ""));
		// null counts as not installed rather than throwing.
		assertEquals(0, ShareTo.IsInstalled(device.game, null));
	}
}
