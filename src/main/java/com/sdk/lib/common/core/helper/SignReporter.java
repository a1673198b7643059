/*
 * Posts a signed payload to the sign-check URL on a background thread. When the reply is empty or
 * has status 1, it tells a main-thread Handler to initialise Flurry and set
 * FlurryMethod.isInitFlurry. Each reportSign call starts a new thread, while the shared instance
 * holds the one handler.
 */
package com.sdk.lib.common.core.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aug.augflurry.FlurryMethod;
import com.sdk.lib.common.Logger;
import com.sdk.lib.common.core.AppContext;
import com.sdk.lib.common.core.net.HttpUtil;
import com.sdk.lib.common.core.net.SignBuilder;
import com.url.Config;

import org.json.JSONObject;

public class SignReporter {
	private static SignReporter instance = null;

	private SignReporter() {
	}

	public static SignReporter getInstance() {
		if (instance == null) {
			instance = new SignReporter();
		}
		return instance;
	}

	public void reportSign(final Context context) {
		new Thread() {
			@Override
			public void run() {
				JSONObject params = new JSONObject();
				// SignBuilder builds the request body from an empty JSON object and the given
				// context.
				String value = SignBuilder.build(params, context);
				String url = Config.getInstance().getURL_CHECK_SIGN();
				String result = HttpUtil.post(url, value);
				// A null or empty reply is handled like status 1 and also triggers Flurry
				// initialisation.
				if (result == null || "".equals(result)) {
					Logger.log("上传签名信息成功" + value);
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					return;
				}
				try {
					JSONObject jObject = new JSONObject(result);
					// A missing status, any status other than 1, or unparsable JSON leaves Flurry
					// uninitialised; parse errors are only logged.
					if (jObject.has("status")) {
						int status = jObject.getInt("status");
						if (status == 1) {
							Logger.log("上传签名信息成功" + value);
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					Logger.logError(e);
				}
			}
		}.start();
	}

	
	/**
	 * 消息处理的Handler
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main looper, so Flurry setup happens on the UI thread whichever thread
			// sent the message; only what == 1 does anything.
			switch (msg.what) {
			case 1:
				try {
					Logger.logDebug("handleMessage");
					FlurryMethod.flurryInit(AppContext.getContext());
					// Set only when flurryInit returns without throwing.
					FlurryMethod.isInitFlurry = true;
				} catch (Exception e) {
					Logger.logError(e);
				}
				break;
			default:
				break;
			}
		}
	};
}
