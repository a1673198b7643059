/*
 * Posts on a new thread for each call and discards the reply, so callers get no result or error
 * back.
 */
package com.sdk.lib.common.core.request;

import android.content.Context;

import com.sdk.lib.common.core.net.HttpUtil;
import com.sdk.lib.common.core.net.SignBuilder;

import org.json.JSONObject;

/**
 * 在后台线程中把带签名信息的参数 POST 到后台
 */
public class RequestSender {
	private static RequestSender instance = null;
	private final Context context;

	private RequestSender(Context context) {
		// Keeping the application context lets the singleton outlive the activity that first asked
		// for it.
		this.context = context.getApplicationContext();
	}

	/**
	 * Once the instance exists, the context passed on later calls is ignored.
	 */
	public static synchronized RequestSender getInstance(Context context) {
		if (instance == null) {
			instance = new RequestSender(context);
		}
		return instance;
	}

	public void post(final String url, final JSONObject params) {
		new Thread() {
			@Override
			public void run() {
				// Signing also runs on the worker thread, so the package-manager lookups stay off
				// the caller's thread.
				HttpUtil.post(url, SignBuilder.build(params, context));
			}
		}.start();
	}
}
