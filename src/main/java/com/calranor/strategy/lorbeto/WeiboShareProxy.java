/*
 * Acts as a launching point between the Unity activity and WeiboShareActivity. UnityCallWeiboShare
 * starts it from UnityPlayer.currentActivity with four share extras. onCreate copies those extras
 * unchanged into an intent for WeiboShareActivity. When that activity finishes, it starts this
 * class again with CLEAR_TOP, and onNewIntent closes the proxy without animation.
 */
package com.calranor.strategy.lorbeto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class WeiboShareProxy extends Activity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	Intent intent = getIntent();
	  	String sharePicPath  = intent.getStringExtra("sharePicPath");
	  	String shareDescText = intent.getStringExtra("shareDescText");
	  	String shareLink     = intent.getStringExtra("shareLink");
	  	String shareGameObjectName = intent.getStringExtra("shareGameObjectName");
		// The extras are copied key by key, so null values pass through as null.
		Intent myIntent = new Intent(this, WeiboShareActivity.class);
		myIntent.putExtra("sharePicPath", sharePicPath);
		myIntent.putExtra("shareDescText", shareDescText);
		myIntent.putExtra("shareLink", shareLink);
		myIntent.putExtra("shareGameObjectName", shareGameObjectName);
		// NO_ANIMATION here, and overridePendingTransition on close, keep the hop through this
		// activity free of visible transitions.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(myIntent);
    }
	
    @Override
    protected void onNewIntent(Intent intent) {
        Log.v("Unity", "------------- WeiboShareProxy onNewIntent");
        super.onNewIntent(intent);
        // A new intent means WeiboShareActivity is done, so the proxy closes and Unity's activity
        // shows again.
        finish();
        overridePendingTransition(0, 0);
    }
	
	/**
	 * Called from Unity code; it needs UnityPlayer.currentActivity to be set, since that activity
	 * both builds and starts the intent.
	 */
	public static void UnityCallWeiboShare(String shareGameObjectName, String picPath, String descText, String shareLink) {
		Log.v("Unity", "------------- about to launch weibo share with " + picPath + " " + descText);
		Intent myIntent = new Intent(UnityPlayer.currentActivity, WeiboShareProxy.class);
		myIntent.putExtra("sharePicPath", picPath);
		myIntent.putExtra("shareDescText", descText);
		myIntent.putExtra("shareLink", shareLink);
		myIntent.putExtra("shareGameObjectName", shareGameObjectName);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		UnityPlayer.currentActivity.startActivity(myIntent);
	}
}
