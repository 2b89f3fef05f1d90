/*
 * Stand-in for the WeChat SDK, which no registry serves under this package: the API over the
 * WeChat app (package com.tencent.mm), which it talks to through intents. WeChat declares its API
 * level as the meta-data SUPPORT_API_KEY, and replies by starting <app package>.wxapi.WXEntryActivity
 * with EXTRA_ERR_CODE (a reply) or EXTRA_REQ_TRANSACTION (a request).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final String SUPPORT_API_KEY = "com.tencent.mm.sdk.support_api";
	public static final String ACTION_REGISTER = "com.tencent.mm.sdk.action.REGISTER";
	public static final String ACTION_SEND = "com.tencent.mm.sdk.action.SEND";
	public static final String EXTRA_APP_ID = "_wxapi_app_id";
	public static final String EXTRA_APP_PACKAGE = "_wxapi_app_package";
	public static final String EXTRA_TRANSACTION = "_wxapi_transaction";
	public static final String EXTRA_SCENE = "_wxapi_scene";
	public static final String EXTRA_TITLE = "_wxapi_title";
	public static final String EXTRA_DESCRIPTION = "_wxapi_description";
	public static final String EXTRA_WEBPAGE_URL = "_wxapi_webpage_url";
	public static final String EXTRA_THUMB = "_wxapi_thumb";
	public static final String EXTRA_ERR_CODE = "_wxapi_resp_errcode";
	public static final String EXTRA_REQ_TRANSACTION = "_wxapi_req_transaction";

	/**
	 * checkSignature is ignored in this stub. In the SDK, passing true makes the API verify the
	 * signing certificate of the installed WeChat app before it talks to it.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXAPI(context, appId);
	}

	private static class WXAPI implements IWXAPI {
		private final Context context;
		private final String appId;

		WXAPI(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		private ApplicationInfo wechat() {
			try {
				return context.getPackageManager().getApplicationInfo(WECHAT_PACKAGE, PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}

		@Override
		public boolean isWXAppInstalled() {
			return wechat() != null;
		}

		@Override
		public int getWXAppSupportAPI() {
			ApplicationInfo app = wechat();
			return app == null || app.metaData == null ? 0 : app.metaData.getInt(SUPPORT_API_KEY);
		}

		@Override
		public boolean registerApp(String appId) {
			if (!isWXAppInstalled()) {
				return false;
			}
			context.sendBroadcast(new Intent(ACTION_REGISTER).setPackage(WECHAT_PACKAGE)
					.putExtra(EXTRA_APP_ID, appId)
					.putExtra(EXTRA_APP_PACKAGE, context.getPackageName()));
			return true;
		}

		@Override
		public boolean openWXApp() {
			if (!isWXAppInstalled()) {
				return false;
			}
			context.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(WECHAT_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return true;
		}

		/**
		 * Only a missing WeChat app makes this return false in this stub, and a
		 * SendMessageToWX.Req with a null message or media object throws. The SDK runs the
		 * request's own argument check first, and returns false when that check fails.
		 */
		@Override
		public boolean sendReq(BaseReq req) {
			if (!isWXAppInstalled()) {
				return false;
			}
			Intent intent = new Intent(ACTION_SEND).setPackage(WECHAT_PACKAGE)
					.putExtra(EXTRA_APP_ID, appId)
					.putExtra(EXTRA_APP_PACKAGE, context.getPackageName())
					.putExtra(EXTRA_TRANSACTION, req.transaction);
			if (req instanceof SendMessageToWX.Req) {
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				intent.putExtra(EXTRA_SCENE, send.scene)
						.putExtra(EXTRA_TITLE, send.message.title)
						.putExtra(EXTRA_DESCRIPTION, send.message.description)
						.putExtra(EXTRA_WEBPAGE_URL, send.message.mediaObject.webpageUrl)
						.putExtra(EXTRA_THUMB, send.message.thumbData);
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null) {
				return false;
			}
			if (intent.hasExtra(EXTRA_ERR_CODE)) {
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
				handler.onResp(resp);
				return true;
			}
			if (intent.hasExtra(EXTRA_REQ_TRANSACTION)) {
				BaseReq req = new BaseReq();
				req.transaction = intent.getStringExtra(EXTRA_REQ_TRANSACTION);
				handler.onReq(req);
				return true;
			}
			return false;
		}
	}
}
