/*
 * Receives Weixin SDK callbacks for this app. On creation and on each new intent, the intent is
 * passed to the SDK, which reports results back through this handler. Only a successful response
 * is forwarded to the Unity game object named by WeixinShareEntry. Every response then brings
 * WeixinShareEntry forward and finishes this activity.
 */
package com.calranor.strategy.lorbeto.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.calranor.strategy.WeixinShareEntry;
import com.unity3d.player.UnityPlayer;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	/**
	 * Created in onCreate; onNewIntent relies on it already being set.
	 */
	private IWXAPI api;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
    	//wechat
		api = WXAPIFactory.createWXAPI(this, WeixinShareEntry.getAppID(), false);
        api.registerApp(WeixinShareEntry.getAppID());
        api.handleIntent(getIntent(), this);        
        
        Log.v("Unity", "------------- WXEntryActivity created");
    }

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.v("Unity", "received response from Weixin with errCode: "+resp.errCode);
		// Only ERR_OK notifies Unity; cancel, denial, unsupported, communication errors and any
		// other code send nothing.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Log.v("Unity", "------------- shareGameObjectName is "+WeixinShareEntry.shareGameObjectName);
			UnityPlayer.UnitySendMessage(WeixinShareEntry.shareGameObjectName, "CallBackFromWechat", "OK");
			Log.v("Unity", "------------- CallBackFromWechat OK");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
		case BaseResp.ErrCode.ERR_UNSUPPORT:
		case BaseResp.ErrCode.ERR_COMM:
		default:
			break;
		}
		
	    Intent myIntent = new Intent(this, WeixinShareEntry.class);
	    // CLEAR_TOP closes activities above an existing WeixinShareEntry in its task rather than
	    // stacking a new copy.
	    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
    	
	    Log.v("Unity", "------------- call WeixinShareEntry");
	    
	    finish();
	}
	
	@Override  
    protected void onNewIntent(Intent intent) {  
        super.onNewIntent(intent);  
        // Makes getIntent return this newer intent instead of the one that started the activity.
        setIntent(intent);  
        api.handleIntent(intent, this);         
    } 
}
