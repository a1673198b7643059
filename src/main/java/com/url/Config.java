/*
 * Reads the base URL once, through AppContext, from manifest metadata and appends fixed paths for
 * the share log, the signature check and the pay log.
 */
package com.url;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sdk.lib.common.core.AppContext;

/**
 * 后台接口地址：基地址取自 AndroidManifest 中 meta-data SDK_BASE_URL
 */
public class Config {
	private static Config instance = null;
	private String baseUrl = "";

	private Config() {
		// Needs AppContext.onCreate to have run; with a null context the lookup throws, the error
		// is printed and the base stays empty.
		Context context = AppContext.getContext();
		try {
			baseUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("SDK_BASE_URL", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized Config getInstance() {
		if (instance == null) {
			instance = new Config();
		}
		return instance;
	}

	public String getURL_FB_SHARE_LOG() {
		// With an empty base, each getter returns just its path, such as /log/share.
		return baseUrl + "/log/share";
	}

	public String getURL_CHECK_SIGN() {
		return baseUrl + "/check/sign";
	}

	public String getURL_PAY_LOG() {
		return baseUrl + "/log/pay";
	}
}
