/*
 * Checks that EmptyAsyncTask.Execute runs its task once, by counting the log line its
 * onPostExecute writes under the Unity tag.
 */
package com.lorbeto.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 11: the empty background task. */
@RunWith(RobolectricTestRunner.class)
public class EmptyAsyncTaskTest {
	@Test
	public void executeRunsTheTaskOnce() {
		// Runs the background work at once on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		EmptyAsyncTask.Execute();
		// onPostExecute is posted to the main looper, so it runs only once the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowLog.getLogsForTag("Unity").stream().filter(item -> item.msg.equals("EmptyAsyncTask onPostExecute")).count());
	}
}
