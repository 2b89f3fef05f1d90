/*
 * Shares a web link to Weixin as a session or timeline message. onCreate reads the share extras,
 * registers APP_ID, and opens the Weixin app. If the app opens, it builds a webpage message with
 * the link, a 300×158 thumbnail and the text as title and description, then sends it. If it does
 * not open, a toast is shown and the activity finishes. justCreated lets the first onResume after
 * creation pass and finishes the activity on any later resume or new intent. The static helpers
 * check installation and timeline support against UnityPlayer.currentActivity.
 */
package com.calranor.strategy.lorbeto;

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
import com.calranor.strategy.WeixinShareEntry;
import com.unity3d.player.UnityPlayer;

public class WeixinShareActivity extends Activity {

	/**
	 * createScaledBitmap forces exactly these sizes, so a 600×600 picture becomes 300 wide by 158
	 * high, with its aspect ratio lost.
	 */
	private static final int THUMB_HEIGHT = 158;
	private static final int THUMB_WIDTH = 300;
	
    private IWXAPI wxApi;
    private boolean justCreated = false;
    private static String APP_ID = "YOUR_WEIXIN_APP_ID";
    
    /**
     * Static and overwritten by each onCreate, so it always names the game object from the most
     * recent share.
     */
    public static String shareGameObjectName;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
    	Intent intent  = getIntent();
    	String shareType    = intent.getStringExtra("shareType");
    	String sharePicPath = intent.getStringExtra("sharePicPath");
	  	String shareDescText = intent.getStringExtra("shareDescText");
	  	String shareLink     = intent.getStringExtra("shareLink");
	  	shareGameObjectName  = intent.getStringExtra("shareGameObjectName");
		wxApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
        Log.v("Unity", "------------- wxapi created");
    	
	  	wxApi.registerApp(APP_ID);
        Log.v("Unity", "------------- wxapi registered");
	  	
	  	if (wxApi.openWXApp()) {
	        // Set only when Weixin opened, so the onResume that follows this onCreate does not
	        // finish the activity.
	        justCreated = true;
	        Log.v("Unity", "------------- has wx installed");
		  	
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareLink;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			
			// An unreadable sharePicPath decodes to null, and the share then goes without a thumbnail.
			Bitmap bmp = BitmapFactory.decodeFile(sharePicPath);
			if (bmp != null) {
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_WIDTH, THUMB_HEIGHT, true);
				// The source can be recycled as soon as a scaled copy exists; a picture already at
				// the thumbnail size is its own thumbnail.
				if (thumbBmp != bmp) {
					bmp.recycle();
				}
				msg.setThumbImage(thumbBmp);
			}

			msg.title = shareDescText;
			msg.description = shareDescText;
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message     = msg;
			
			// shareType must not be null; "session" picks a chat share, and any other value posts
			// to the timeline.
			if (shareType.equals("session")) {
				req.scene    = SendMessageToWX.Req.WXSceneSession;
			} else {
				req.scene    = SendMessageToWX.Req.WXSceneTimeline;
			}
			wxApi.sendReq(req);
	        Log.v("Unity", "wx request sent");
	  	} else {
	  		Toast.makeText(UnityPlayer.currentActivity, "Weixin not installed", Toast.LENGTH_SHORT).show();
	        finish();
	  	}
    }
    
    /**
     * Starts WeixinShareEntry, not this class, passing shareType and the four share extras by the
     * keys onCreate reads.
     */
    public static void UnityCallWeixinShare(String shareGameObjectName, String shareType, String picPath, String descText, String shareLink) {
    	Log.v("Unity", "about to launch weixin share with pic: " + picPath + "; desc: " + descText + "; link: " + shareLink);
		Intent myIntent = new Intent(UnityPlayer.currentActivity, WeixinShareEntry.class);

		myIntent.putExtra("shareType", shareType);
		myIntent.putExtra("sharePicPath", picPath);
		myIntent.putExtra("shareDescText", descText);
		myIntent.putExtra("shareLink", shareLink);
		myIntent.putExtra("shareGameObjectName", shareGameObjectName);

		UnityPlayer.currentActivity.startActivity(myIntent);
    }
    
    public static boolean isWeixinInstalled() {
		IWXAPI wxApi = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, APP_ID, false);
		return wxApi.isWXAppInstalled();
    }
    
    public static boolean isTimelineSupported() {
    	IWXAPI wxApi = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, APP_ID, false);
    	// Returns true when the installed app's support level is 0x21020001 or higher.
    	return wxApi.getWXAppSupportAPI() >= 0x21020001;
    }

	@Override
	public void onResume() 
	{
		super.onResume();
		// The first resume after a successful send is skipped; the next one, usually on return
		// from Weixin, finishes the activity.
		if (justCreated) {
			justCreated = false;
		} else {
			finish();
		}
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		finish();
	}
}
