/*
 * Stand-in for Unity's player class: the Unity engine is not part of this project. It holds the
 * game's current activity and logs each message sent to the game under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	/**
	 * Here this only logs; in Unity itself the named method of the named game object is called
	 * with the message.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", "UnitySendMessage " + gameObject + " " + method + " " + message);
	}
}
