/*
 * Checks that MainActivity.LaunchMarket asks for the game's store page through a market: link, and
 * that a phone with nothing able to open that link gets a long toast instead.
 */
package com.calranor.lorbeto.apprate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Toast;

import com.calranor.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 1: rate the game in the store. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Device device = new Device();

	@Test
	public void launchMarketOpensTheGamesStorePage() {
		MainActivity.LaunchMarket(device.game);
		Intent view = device.nextIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=com.calranor.strategy.lorbeto", view.getDataString());
	}

	@Test
	public void withoutStoreAppShowsLongToast() {
		// With activity checks on, Robolectric throws ActivityNotFoundException when no installed
		// activity resolves the intent, as on a phone with no store app; the test expects
		// LaunchMarket to turn that into the toast.
		shadowOf(device.app).checkActivities(true);
		MainActivity.LaunchMarket(device.game);
		assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}
}
