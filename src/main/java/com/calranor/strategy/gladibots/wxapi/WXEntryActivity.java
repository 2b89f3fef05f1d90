/*
 * Receives the Weixin app's reply to a share and reports it back to the game. onCreate and
 * onNewIntent both pass the incoming intent to the Weixin API handle, which answers through onReq
 * or onResp. On a response with ERR_OK, onResp sends "OK" to the Unity object named in
 * WeixinShareEntry.shareGameObjectName. Whatever the code, it then brings WeixinShareEntry forward
 * with a cleared stack and finishes itself.
 */
package com.calranor.strategy.gladibots.wxapi;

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

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	// The handle must exist before onNewIntent runs, because onNewIntent uses it without
    	// creating one.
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
        Log.v("Unity", "received response from Weixin with errCode: " + resp.errCode);
        
        // Only ERR_OK reaches Unity; cancel, denial and other codes send no message and go
        // straight to relaunching WeixinShareEntry.
        switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Log.v("Unity", "------------- shareGameObjectName is " + WeixinShareEntry.shareGameObjectName);
			UnityPlayer.UnitySendMessage(WeixinShareEntry.shareGameObjectName, "CallBackFromWechat", "OK");
			Log.v("Unity", "------------- CallBackFromWechat OK");
			break;
		}
		Intent myIntent = new Intent(this, WeixinShareEntry.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
        Log.v("Unity", "------------- call WeixinShareEntry");
        finish();
	}

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	
    	// Replaces the stored intent, so a later getIntent returns this newest reply rather than
    	// the one the activity was created with.
    	setIntent(intent);
        api.handleIntent(intent, this);
    }
}
