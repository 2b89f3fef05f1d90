/*
 * Stand-in for the Unity game's own activity: the Unity engine is not part of this project. On
 * create it becomes UnityPlayer.currentActivity, as the game's activity does.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
