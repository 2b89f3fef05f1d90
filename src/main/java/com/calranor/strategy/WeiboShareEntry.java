/*
 * Entry point that Unity calls for a Weibo share. UnityCallWeiboShare starts this activity with
 * four extras, and onCreate forwards them unchanged to WeiboShareActivity. When that activity
 * finishes, it relaunches this one, and onNewIntent then closes it without animation.
 * isWeiboInstalled lets Unity check that the Weibo app is usable before it asks for a share.
 */
package com.calranor.strategy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.unity3d.player.UnityPlayer;

public class WeiboShareEntry extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The package name is only logged here.
		Activity context = UnityPlayer.currentActivity;
		String packageName = context.getApplicationContext().getPackageName();
		Log.v("Unity", "------------- current package name is " + packageName);

		String sharePicPath = this.getIntent().getStringExtra("sharePicPath");
		String shareDescText = this.getIntent().getStringExtra("shareDescText");
		String shareLink = this.getIntent().getStringExtra("shareLink");
		String shareGameObjectName = this.getIntent().getStringExtra("shareGameObjectName");
		
		//go to proxy
    	Intent intent = new Intent(WeiboShareEntry.this, WeiboShareActivity.class);
    	intent.putExtra("sharePicPath", sharePicPath);
    	intent.putExtra("shareDescText", shareDescText);
    	intent.putExtra("shareLink", shareLink);
    	intent.putExtra("shareGameObjectName", shareGameObjectName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		this.startActivity(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.v("Unity", "------------- WeiboShareProxy onNewIntent");
		
		super.onNewIntent(intent);
		// overridePendingTransition(0, 0) right after finish stops the closing animation.
		finish();
		this.overridePendingTransition(0, 0);
	}
	
	//called from unity
	public static void UnityCallWeiboShare(String shareGameObjectName, String picPath, String descText, String shareLink) {
		Log.v("Unity", "------------- about to launch weibo share with " + picPath + " " + descText);
		
		// The current Unity activity is the launch context, so it must be non-null when this is
		// called.
		Intent myIntent = new Intent(UnityPlayer.currentActivity, WeiboShareEntry.class);
		myIntent.putExtra("sharePicPath", picPath);
		myIntent.putExtra("shareDescText", descText);
		myIntent.putExtra("shareLink", shareLink);
		myIntent.putExtra("shareGameObjectName", shareGameObjectName);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		UnityPlayer.currentActivity.startActivity(myIntent);
	}
	
	public static boolean isWeiboInstalled() {
		IWeiboShareAPI weiboShareAPI = WeiboShareSDK.createWeiboAPI(UnityPlayer.currentActivity, WeiboShareActivity.getAppKey());
		// True only when the app is installed and also supports the share API.
		return weiboShareAPI.isWeiboAppInstalled() && weiboShareAPI.isWeiboAppSupportAPI(); 
	}
}
