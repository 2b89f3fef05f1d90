/*
 * Runs one Weibo share that Unity requests. The activity reads the picture path, the text and the
 * Unity callback object from its intent. It then runs SSO authorization and sends the share in one
 * of two ways: through the installed Weibo app, or by uploading text and image with the statuses
 * web API. A successful share sends "OK" to the object's CallBackFromWeibo method through
 * UnitySendMessage. SSO results come back through onActivityResult, and the Weibo app's reply
 * comes through onNewIntent and onResponse, so mWeiboShareAPI has to be set before those callbacks
 * run. The failure, cancel and exception paths, the app reply and the upload listener each call
 * finish.
 */
package com.calranor.strategy;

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

/**
 * Intermediate activity that provides a separate context
 * other than the UnityPlayerNativeActivity.
 */
public class WeiboShareActivity extends Activity implements IWeiboHandler.Response {
    /**
     * getAppKey picks one of these two keys from the package name. The chosen key is used for both
     * authorization and the share API.
     */
    public static final String AppKey_lorbeto = "YOUR_WEIBO_APP_KEY_LORBETO";
    public static final String AppKey_gladibots = "YOUR_WEIBO_APP_KEY_GLADIBOTS"; 
    public static final String RedirectURI = "http://sns.whalecloud.com/sina2/callback";
    /**
     * Comma-separated permission scope that is passed to WeiboAuth together with the app key and
     * the redirect URI.
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";
	
    /**
     * These fields are copied from the launching intent's extras in onCreate. Any extra the
     * launcher did not set stays null here.
     */
    private String shareGameObjectName;
    private String sharePicPath;
    private String shareDescText;
    private String shareLink;
    
    /** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI;

	/** 当前 Token 信息 */
	private Oauth2AccessToken mAccessToken;
	
    /** 注意：SsoHandler 仅当 sdk 支持 sso 时有效，*/
    private SsoHandler mSsoHandler;

    /** Request code of the SSO authorization result */
	private static final int REQUEST_CODE_SSO_AUTH = 32973; 
	
    /**
     * Holds the key, redirect URI and scope for authorization. The SsoHandler built in onCreate
     * wraps it and uses it.
     */
    private WeiboAuth mWeiboAuth;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These extra keys must match the ones WeiboShareEntry puts on its intent, or the fields
		// stay null.
		sharePicPath = this.getIntent().getStringExtra("sharePicPath");
		shareDescText = this.getIntent().getStringExtra("shareDescText");
		shareLink = this.getIntent().getStringExtra("shareLink");
		shareGameObjectName = this.getIntent().getStringExtra("shareGameObjectName");
        
        mWeiboAuth = new WeiboAuth(this, getAppKey(), RedirectURI, SCOPE);
        mSsoHandler = new SsoHandler(this, mWeiboAuth);
        // Authorization starts on every create. Its result reaches AuthListener through
        // onActivityResult and authorizeCallBack, and the share itself only starts from there.
        mSsoHandler.authorize(new AuthListener());
		
        // A recreated activity builds the share API here, as auth has not completed in it yet.
        if (savedInstanceState != null) {
        	mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, getAppKey());
        	// Passing this as the handler sends any share result carried by the intent to
        	// onResponse.
        	mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
	}
	
	/**
	 * Receives the SSO outcome. A valid token starts a share, and an invalid token, a cancel or an
	 * exception closes the activity through finish.
	 */
	class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
            	Log.v("Unity", "weibo sso complete");
            	mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(WeiboShareActivity.this, getAppKey());
            	// The app route needs Weibo to be both installed and able to take API calls.
            	// Otherwise the share falls back to an upload with the access token just parsed.
            	if (mWeiboShareAPI.isWeiboAppInstalled() && mWeiboShareAPI.isWeiboAppSupportAPI()) {
            		mWeiboShareAPI.registerApp();
            		
        		    // new Handler() binds to the looper of the thread that runs onComplete, so the
        		    // delayed share runs on that same thread.
        		    Handler handler = new Handler();
        		    handler.postDelayed(new Runnable() {  
        		        public void run() {// 该方法运行在主线程中  
        			    	Log.v("Unity", "weibo shareToWeiboUsingApp");
        			    	shareToWeiboUsingApp();
        		        }  
        		    }, 500);  // share through the Weibo app after 500 ms
            	}
            	else {
            		Log.v("Unity", "weibo shareToWeiboUsingOpenAPI");
            		shareToWeiboUsingOpenAPI();
            	}
            } else {
                // When the token is not valid, the bundle's "code" value, if present, is only
                // added to the log message.
                String code = values.getString("code");
                String message = "Failed";
                if (!TextUtils.isEmpty(code)) {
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
	 * Any package other than gladibots falls back to the lorbeto key.
	 */
	public static String getAppKey() {
		// Needs UnityPlayer.currentActivity to be non-null, since the package name comes from its
		// application context.
		Activity context = UnityPlayer.currentActivity;
		String packageName = context.getApplicationContext().getPackageName();
		Log.v("Unity", "------------- current package name is " + packageName);
		
		// For example, the package "com.calranor.strategy.gladibots" gets AppKey_gladibots, and
		// "com.calranor.strategy.lorbeto" gets AppKey_lorbeto.
		return packageName.equals("com.calranor.strategy.gladibots") ? AppKey_gladibots : AppKey_lorbeto;
	}
    
    @Override
    public void finish() {
    	Log.v("Unity", "------------- WeiboShareActivity finish");
    	
    	// Before closing, the activity relaunches WeiboShareEntry. When this intent reaches an
    	// existing entry activity through onNewIntent, that activity finishes itself too.
    	Intent myIntent = new Intent(this, WeiboShareEntry.class);
    	myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	startActivity(myIntent);

    	// The entry relaunch is started first, so it is queued before this activity is torn down.
    	super.finish();
    }
        
	@Override
	protected void onNewIntent(Intent intent) {
		Log.v("Unity", "------------- WeiboShareActivity onNewIntent");
		
		super.onNewIntent(intent);
		// Uses the API instance created in onCreate or in AuthListener, and sends the Weibo app's
		// reply to onResponse.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	
	@Override
	public void onResponse(BaseResponse baseResp) {
		Log.v("Unity", "------------- WeiboShareActivity onResponse: " + baseResp.errCode);
		
		// Only errCode 0 reaches Unity. Any other code just finishes, so Unity gets no callback on
		// a failed or cancelled share.
		switch (baseResp.errCode) {
		case 0: // success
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
        if (requestCode == REQUEST_CODE_SSO_AUTH && mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
	}
	
    
    /**
     * Callback for the statuses upload. It sorts the JSON reply by its leading key, and each
     * outcome ends with finish.
     */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                // A reply that starts with {"statuses" is parsed as a list and only logged. A
                // reply that starts with {"created_at" is a single posted status, and that counts
                // as success.
                if (response.startsWith("{\"statuses\"")) {
                    // 调用 StatusList#parse 解析字符串成微博列表对象
                	StatusList statuses = StatusList.parse(response);
                    if (statuses != null && statuses.total_number > 0) {
                        Log.v("Unity", "weibo stream success, list size: " + statuses.statusList.size());
                    }
                } else if (response.startsWith("{\"created_at\"")) {
                    // 调用 Status#parse 解析字符串成微博对象
                    Status status = Status.parse(response);
        	    	// Unity is told about the success before the status id is logged.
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
        	// The exception message is parsed as an error body only for logging.
        	ErrorInfo info = ErrorInfo.parse(e.getMessage());
        	Log.v("Unity", "weibo exception error info " + info.toString());
        	Log.v("Unity", "weibo share activity is about to finish");
        	finish();
        }
    };

	private void shareToWeiboUsingOpenAPI() {
		Log.v("Unity", "weibo sendToWeiboUsingOpenAPI");
		
        Log.v("Unity", "weibo share pic is " + sharePicPath);
        Log.v("Unity", "weibo share desc text is " + shareDescText);
    	BitmapFactory.Options options = new BitmapFactory.Options();  
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;  
        // decodeFile returns null for an unreadable path. That null bitmap is passed straight on
        // to upload.
        Bitmap bitmap = BitmapFactory.decodeFile(sharePicPath, options);

        // Built from mAccessToken, so this method must run only after AuthListener has stored a
        // valid token.
        mStatusesAPI = new StatusesAPI(mAccessToken);
        mStatusesAPI.upload(shareDescText, bitmap, null, null, mListener);
	}
	
    private StatusesAPI mStatusesAPI = null;
	
	// 使用手机端一键分享功能
	private void shareToWeiboUsingApp() {
		// Weibo app versions at or above this API level take a multi-message that carries both
		// text and image. Older versions get the text-only message in the else branch, and the
		// picture is dropped.
		if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351) {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

            // Setup text 
            final TextObject textObject = new TextObject();
			textObject.text = shareDescText;
			weiboMessage.textObject = textObject;
			
			// Setup image
            final ImageObject imageObject = new ImageObject();
            BitmapFactory.Options options = new BitmapFactory.Options();  
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;  
            Bitmap bitmap = BitmapFactory.decodeFile(sharePicPath, options);
            imageObject.setImageObject(bitmap);
            weiboMessage.imageObject = imageObject;
			
	    	final SendMultiMessageToWeiboRequest sendMultiMessageToWeiboRequest = new SendMultiMessageToWeiboRequest();
	    	// The current time in milliseconds tags the request as its transaction id.
	    	sendMultiMessageToWeiboRequest.transaction = String.valueOf(System.currentTimeMillis());
	    	sendMultiMessageToWeiboRequest.multiMessage = weiboMessage;
	    	
	    	mWeiboShareAPI.sendRequest(sendMultiMessageToWeiboRequest);
		} else {
			// Older app path: a single text media object, with no image.
			WeiboMessage weiboMessage = new WeiboMessage();
			final TextObject textObject = new TextObject();
			textObject.text = shareDescText;
			weiboMessage.mediaObject = textObject;
	    	final SendMessageToWeiboRequest sendMessageToWeiboRequest = new SendMessageToWeiboRequest();
	    	sendMessageToWeiboRequest.transaction = String.valueOf(System.currentTimeMillis());
	    	sendMessageToWeiboRequest.message = weiboMessage;
	    	mWeiboShareAPI.sendRequest(sendMessageToWeiboRequest);
		}
	}
}
