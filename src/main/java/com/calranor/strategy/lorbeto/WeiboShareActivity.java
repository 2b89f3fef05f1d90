/*
 * Posts a picture and text to Weibo for the Unity game, then hands control back to
 * WeiboShareProxy. onCreate reads the share extras and starts SSO authorization. Its result
 * arrives through onActivityResult, then authorizeCallBack, then AuthListener. With a valid token
 * and a Weibo app that supports the API, a share request goes to the app after 500 ms, and its
 * reply returns through onNewIntent to onResponse. Otherwise the statuses upload API posts the
 * share, and mListener handles the server reply. Success reaches Unity as "CallBackFromWeibo" with
 * "OK", and every auth, reply and upload handler ends in the overridden finish.
 */
package com.calranor.strategy.lorbeto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.Status;
import com.sina.weibo.sdk.openapi.models.StatusList;
import com.unity3d.player.UnityPlayer;

public class WeiboShareActivity extends Activity implements IWeiboHandler.Response {

	/**
	 * onActivityResult forwards a result to the SSO handler only when its request code equals this
	 * value.
	 */
	private static final int REQUEST_CODE_SSO_AUTH = 32973;
  
	public static final String AppKey      = "YOUR_WEIBO_APP_KEY";
	/**
	 * Passed to WeiboAuth together with AppKey and SCOPE when the SSO handler is built.
	 */
	public static final String RedirectURI = "http://sns.whalecloud.com/sina2/callback";
    /**
     * The comma-separated permissions requested during authorization; the concatenation yields one
     * string with no spaces.
     */
    public static final String SCOPE = 
  	      "email,direct_messages_read,direct_messages_write,"
	    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
	    + "follow_app_official_microblog," + "invitation_write";
    
    private IWeiboShareAPI  mWeiboShareAPI; 
    private WeiboAuth       mWeiboAuth;
    private SsoHandler      mSsoHandler;
    private Oauth2AccessToken mAccessToken; 
    private StatusesAPI       mStatusesAPI; 
    
    private String sharePicPath;
    private String shareDescText;
    private String shareLink;
    private String shareGameObjectName;

    /**
     * Handles the reply to the statuses upload started in shareToWeiboUsingOpenAPI. It tells
     * responses apart by their leading JSON key, and it finishes the activity whatever the reply,
     * even an empty one.
     */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
        	// An empty or null reply skips all parsing and Unity gets no callback, but the
        	// activity still finishes.
        	if (!TextUtils.isEmpty(response)) {
                // 调用 StatusList#parse 解析字符串成微博列表对象
                if (response.startsWith("{\"statuses\"")) {
					// A reply starting with a "statuses" list is only logged; Unity is not told of
					// it.
					StatusList statuses = StatusList.parse(response);
					if (statuses != null && statuses.total_number > 0) {
						Log.v("Unity", "weibo stream success, list size: " + statuses.statusList.size());
					}
                } else if (response.startsWith("{\"created_at\"")) {
                    Status status = Status.parse(response);
                    // A reply starting with "created_at" is a single created post, which is the
                    // success case for an upload, so Unity is told "OK".
                    UnityPlayer.UnitySendMessage(shareGameObjectName, "CallBackFromWeibo", "OK");
                    Log.v("Unity", "weibo request succeed, id = " + status.id);
                } else {
                    Log.v("Unity", "weibo request receive other reponse: " + response);
                }
            }
       	 	Log.v("Unity", "weibo share activity is about to finish");
       	 	finish();
        }

		@Override
        public void onWeiboException(WeiboException e) {
            Log.v("Unity", "weibo exception: " + e.getMessage());
            e.printStackTrace();
            // The exception message is parsed as a Weibo error body so that its fields can be
            // logged.
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            Log.v("Unity", "weibo exception error info " + info.toString());
       	 	Log.v("Unity", "weibo share activity is about to finish");
       	 	finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	// The four extras come from WeiboShareProxy, which copies them from UnityCallWeiboShare;
    	// any extra that is missing stays null.
    	Intent intent   = getIntent();
    	sharePicPath    = intent.getStringExtra("sharePicPath");
	  	shareDescText   = intent.getStringExtra("shareDescText");
	  	shareLink       = intent.getStringExtra("shareLink");
	  	shareGameObjectName  = intent.getStringExtra("shareGameObjectName");
        
        mWeiboAuth      = new WeiboAuth(this, AppKey, RedirectURI, SCOPE);
        mSsoHandler     = new SsoHandler(this, mWeiboAuth);
 		// Authorization always starts on creation, restored instances included, and the outcome
 		// arrives later in AuthListener.
 		mSsoHandler.authorize(new AuthListener());

        // mWeiboShareAPI is otherwise assigned only after auth completes, so a restored instance
        // builds it here.
        if (savedInstanceState != null) {
        	mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, AppKey);
        	mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
    }

    @Override
    public void finish() {
        Log.v("Unity", "------------- WeiboShareActivity finish");
		Intent myIntent = new Intent(this, WeiboShareProxy.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(myIntent);
        super.finish();
    }
    
	@Override
	protected void onNewIntent(Intent intent) {
        Log.v("Unity", "------------- WeiboShareActivity onNewIntent");
		super.onNewIntent(intent);
		// Weibo app replies arrive here and go to onResponse, which depends on mWeiboShareAPI
		// having been built by AuthListener or by a restored onCreate.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	
	@Override
	public void onResponse(BaseResponse baseResp) {
        Log.v("Unity", "------------- WeiboShareActivity onResponse: " + baseResp.errCode);
		switch (baseResp.errCode) {
		// Error code 0 is success; every other code finishes without telling Unity.
		case 0:
            UnityPlayer.UnitySendMessage(shareGameObjectName, "CallBackFromWeibo", "OK");
			break;
		default:
			break;
		}
		finish();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.v("Unity", "------------- onActivityResult: " + requestCode + " " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
 
        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
        if (requestCode == REQUEST_CODE_SSO_AUTH && mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

	/**
     * 微博认证授权回调类。
     * 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link SsoHandler#authorizeCallBack} 后，
     *    该回调才会被执行。
     * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
     */
    class AuthListener implements WeiboAuthListener {
        
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A valid session picks the share route, and an invalid one logs any returned "code"
            // value and finishes.
            if (mAccessToken.isSessionValid()) {
            	Log.v("Unity", "weibo sso complete");
            	
                mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(WeiboShareActivity.this, AppKey);
            	// Sharing through the app needs it both installed and supporting the API; if
            	// either check fails, the upload route is used with the token just obtained.
            	if (mWeiboShareAPI.isWeiboAppInstalled() && mWeiboShareAPI.isWeiboAppSupportAPI()) {
            		mWeiboShareAPI.registerApp();
            	    
            	    // The request goes out 500 ms after registerApp on the main thread, not
            	    // immediately.
            	    new Handler().postDelayed(new Runnable() {
    					@Override
    					public void run() {
                        	Log.v("Unity", "weibo shareToWeiboUsingApp");
    						shareToWeiboUsingApp();
    					}	
                	    }, 500);
            	} else {
                	Log.v("Unity", "weibo shareToWeiboUsingOpenAPI");
                	shareToWeiboUsingOpenAPI();
            	}
            	
            	
            	
            } else {
                String code = values.getString("code");
                String message = "Failed";
                if (!TextUtils.isEmpty(code)) {
                    // With code "abc", for example, the logged message reads "Failed; obtained the
                    // code: abc".
                    message = message + "; obtained the code: " + code;
                }
              	Log.v("Unity", "weibo auth fail, message: " + message);
              	Log.v("Unity", "weibo share activity is about to finish");
              	finish();
            }
        }

        @Override
        public void onCancel() {
        	Log.v("Unity", "weibo auth canceled");
            Log.v("Unity", "weibo share activity is about to finish");
            finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
        	Log.v("Unity", "weibo auth exception: " + e.getMessage());
            e.printStackTrace();
            Log.v("Unity", "weibo share activity is about to finish");
            finish();
        }
    }
    
    /**
     * If the weibo app can't be used, this method uses the statuses upload API to create a weibo. 
     */
    private void shareToWeiboUsingOpenAPI() {
    	Log.v("Unity", "weibo sendToWeiboUsingOpenAPI");
    	
    	Log.v("Unity", "weibo share pic is " + sharePicPath);
    	Log.v("Unity", "weibo share desc text is " + shareDescText);
    	
    	BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// decodeFile returns null when the path cannot be decoded, so the upload then goes with a
		// null bitmap.
		Bitmap bitmap = BitmapFactory.decodeFile(sharePicPath, options);
        // The API is built from the token just parsed in AuthListener, so this method runs only
        // after a valid session.
        mStatusesAPI  = new StatusesAPI(mAccessToken);
    	mStatusesAPI.upload(shareDescText, bitmap, null, null, mListener);
    }
    
    /**
     * Create weibo using weibo app
     */
    private void shareToWeiboUsingApp() {
    	// Apps at support level 10351 or above get a multi-message with text and image; older ones
    	// get a text-only message.
    	if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351) {
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

			TextObject textObject = new TextObject();
			textObject.text = shareDescText;
			weiboMessage.textObject = textObject;

			ImageObject imageObject = new ImageObject();
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bitmap = BitmapFactory.decodeFile(sharePicPath, options);
			imageObject.setImageObject(bitmap);
			weiboMessage.imageObject = imageObject;
			
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// The current time in milliseconds serves as the request's transaction string.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			mWeiboShareAPI.sendRequest(request);
		} else {
            WeiboMessage weiboMessage = new WeiboMessage();
            TextObject textObject = new TextObject();
            textObject.text = shareDescText;
            weiboMessage.mediaObject = textObject;
			
			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = weiboMessage;
            mWeiboShareAPI.sendRequest(request);
		}
    }
    
}
