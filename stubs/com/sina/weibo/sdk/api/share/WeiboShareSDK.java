/*
 * Stand-in for the Weibo SDK, which no registry serves in the form this project calls: the share
 * API, which talks to the Weibo app (package com.sina.weibo) through intents. The app declares its
 * share level as the meta-data SUPPORT_API_KEY, and replies by starting the calling activity with
 * EXTRA_ERR_CODE.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WeiboShareSDK {
	public static final String WEIBO_PACKAGE = "com.sina.weibo";
	public static final String SUPPORT_API_KEY = "com.sina.weibo.sdk.support_api";
	public static final String ACTION_REGISTER = "com.sina.weibo.sdk.action.REGISTER";
	public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.SHARE";
	public static final String EXTRA_APP_KEY = "_weibo_app_key";
	public static final String EXTRA_APP_PACKAGE = "_weibo_app_package";
	public static final String EXTRA_CALLING_ACTIVITY = "_weibo_calling_activity";
	public static final String EXTRA_TRANSACTION = "_weibo_transaction";
	public static final String EXTRA_TEXT = "_weibo_text";
	public static final String EXTRA_IMAGE = "_weibo_image";
	public static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new WeiboShareAPI(context, appKey);
	}

	private static class WeiboShareAPI implements IWeiboShareAPI {
		private final Context context;
		private final String appKey;

		WeiboShareAPI(Context context, String appKey) {
			this.context = context;
			this.appKey = appKey;
		}

		private ApplicationInfo weiboApp() {
			try {
				return context.getPackageManager().getApplicationInfo(WEIBO_PACKAGE, PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}

		@Override
		public boolean isWeiboAppInstalled() {
			return weiboApp() != null;
		}

		@Override
		public int getWeiboAppSupportAPI() {
			ApplicationInfo app = weiboApp();
			return app == null || app.metaData == null ? 0 : app.metaData.getInt(SUPPORT_API_KEY);
		}

		@Override
		public boolean isWeiboAppSupportAPI() {
			return getWeiboAppSupportAPI() > 0;
		}

		private Intent toWeibo(String action) {
			return new Intent(action).setPackage(WEIBO_PACKAGE)
					.putExtra(EXTRA_APP_KEY, appKey)
					.putExtra(EXTRA_APP_PACKAGE, context.getPackageName());
		}

		@Override
		public boolean registerApp() {
			if (!isWeiboAppInstalled()) {
				return false;
			}
			context.sendBroadcast(toWeibo(ACTION_REGISTER));
			return true;
		}

		/**
		 * Only a missing Weibo app makes this return false in this stub, and a request with a null
		 * message or media object throws. The SDK also checks the request's content and the app's
		 * support before sending, and returns false when either check fails.
		 */
		@Override
		public boolean sendRequest(BaseRequest request) {
			if (!isWeiboAppInstalled()) {
				return false;
			}
			Intent intent = toWeibo(ACTION_SHARE)
					.putExtra(EXTRA_CALLING_ACTIVITY, context.getClass().getName())
					.putExtra(EXTRA_TRANSACTION, request.transaction);
			if (request instanceof SendMultiMessageToWeiboRequest) {
				WeiboMultiMessage message = ((SendMultiMessageToWeiboRequest) request).multiMessage;
				putMedia(intent, message.textObject);
				putMedia(intent, message.imageObject);
			} else {
				putMedia(intent, ((SendMessageToWeiboRequest) request).message.mediaObject);
			}
			context.startActivity(intent);
			return true;
		}

		private static void putMedia(Intent intent, BaseMediaObject media) {
			if (media instanceof TextObject) {
				intent.putExtra(EXTRA_TEXT, ((TextObject) media).text);
			} else if (media instanceof ImageObject) {
				intent.putExtra(EXTRA_IMAGE, ((ImageObject) media).imageData);
			}
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResponse response = new BaseResponse();
			response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
			handler.onResponse(response);
			return true;
		}
	}
}
