/*
 * Shares a web page link to WeChat, with a title, a description and a thumbnail.
 * UnityCallWeixinShare starts this activity with the share extras. onCreate registers the app ID,
 * opens WeChat and sends the request. The justCreated flag lets the first onResume pass, so the
 * activity stays open while WeChat is in front. The next resume, or any new intent, finishes it.
 * shareGameObjectName is a public static that each launch overwrites.
 */
package com.calranor.strategy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.unity3d.player.UnityPlayer;

public class WeixinShareEntry extends Activity {
	/**
	 * getAppID chooses between these two IDs from the package name, in the same way as the Weibo
	 * keys.
	 */
	private static String APPID_lorbeto = "YOUR_WEIXIN_APP_ID_LORBETO";
	private static String APPID_gladibots = "YOUR_WEIXIN_APP_ID_GLADIBOTS";
    
	/**
	 * The decoded picture is stretched to this size for the thumbnail.
	 */
	private static final int THUMB_WIDTH = 300;
	private static final int THUMB_HEIGHT = 158;

	/**
	 * Set from the intent on each create and public to other classes. Only the latest launch's
	 * value is kept.
	 */
	public static String shareGameObjectName;
	private IWXAPI wxApi;
	/**
	 * Set only when WeChat opens. It makes the first onResume skip finishing.
	 */
	private boolean justCreated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String shareType = this.getIntent().getStringExtra("shareType");
		String sharePicPath = this.getIntent().getStringExtra("sharePicPath");
		String shareDescText = this.getIntent().getStringExtra("shareDescText");
		String shareLink = this.getIntent().getStringExtra("shareLink");
		shareGameObjectName = this.getIntent().getStringExtra("shareGameObjectName");

		// The API is created with signature checking off and then registered under the same ID
		// before any request is made.
		wxApi = WXAPIFactory.createWXAPI(WeixinShareEntry.this, getAppID(), false);
		Log.v("Unity", "------------- wxapi created");
		wxApi.registerApp(getAppID());
		Log.v("Unity", "------------- wxapi registered");

		// The request is only built if WeChat opens. If it does not, the user sees a toast and the
		// activity closes.
		if (wxApi.openWXApp()) {
			justCreated = true;

			Log.v("Unity", "------------- has wx installed");
			WXWebpageObject webpage = new WXWebpageObject();
			// The shared item is the link itself. The picture only supplies the thumbnail.
			webpage.webpageUrl = shareLink;

			WXMediaMessage msg = new WXMediaMessage(webpage);

			Bitmap bmp = BitmapFactory.decodeFile(sharePicPath);
			// The thumbnail is stretched to 300x158 without keeping the aspect ratio. decodeFile
			// returns null on an unreadable path, and the share then goes without a thumbnail.
			if (bmp != null) {
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_WIDTH, THUMB_HEIGHT, true);
				if (thumbBmp != bmp) {
					bmp.recycle();
				}
				msg.setThumbImage(thumbBmp);
			}

			// The same text is used for both title and description.
			msg.title = shareDescText;
			msg.description = shareDescText;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// shareType must not be null here. "session" sends to a chat, and any other value
			// posts to the timeline.
			req.scene = shareType.equals("session") ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
			Log.v("Unity", "wx request sent");
		}
		else {
			// The toast uses the Unity activity as its context, so it stays visible after this
			// activity finishes.
			Toast toast = Toast.makeText(UnityPlayer.currentActivity, "Weixin not installed", Toast.LENGTH_SHORT);
			toast.show();
			this.finish();
		}
	}

	public static void UnityCallWeixinShare(String shareGameObjectName, String shareType, String picPath, String descText, String shareLink) {
		Activity context = UnityPlayer.currentActivity;
		String packageName = context.getApplicationContext().getPackageName();
		Log.v("Unity", "------------- current package name is " + packageName);

		Log.v("Unity", "------------- shareGameObjectName is " + shareGameObjectName);
		Log.v("Unity", "about to launch weixin share with pic: " + picPath + "; desc: " + descText + "; link: " + shareLink);
		Intent myIntent = new Intent(UnityPlayer.currentActivity, WeixinShareEntry.class);
		myIntent.putExtra("shareType", shareType);
		myIntent.putExtra("sharePicPath", picPath);
		myIntent.putExtra("shareDescText", descText);
		myIntent.putExtra("shareLink", shareLink);
		myIntent.putExtra("shareGameObjectName", shareGameObjectName);

		// Starts the activity with five extras. The keys must match the ones onCreate reads.
		UnityPlayer.currentActivity.startActivity(myIntent);
	}

	public static boolean isWeixinInstalled() {
		IWXAPI wxApi = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, getAppID(), false);
		return wxApi.isWXAppInstalled();
	}

	public static boolean isTimelineSupported() {
		IWXAPI wxApi = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, getAppID(), false);
		// Timeline sharing is reported as supported when the installed app's API level is at or
		// above this threshold.
		return wxApi.getWXAppSupportAPI() >= 0x21020001;
	}

	
	public static String getAppID() {
		Activity context = UnityPlayer.currentActivity;
		String packageName = context.getApplicationContext().getPackageName();
		
		// For example, the package "com.calranor.strategy.gladibots" gets APPID_gladibots, and
		// every other package gets APPID_lorbeto.
		return packageName.equals("com.calranor.strategy.gladibots") ? APPID_gladibots : APPID_lorbeto;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Trace: create sets the flag, the first resume clears it, WeChat comes to the front, and
		// on return the second resume finishes the activity.
		if (justCreated) {
			justCreated = false;
		}
		else {
			finish();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent means this activity was brought back to the front, so it closes.
		finish();
	}
}
