/*
 * Reads the CHANNEL_INFO string from the app's manifest metadata and returns an empty string when
 * it is absent or cannot be read.
 */
package com.sdk.lib.common.core.channel;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 渠道信息：AndroidManifest 中 meta-data CHANNEL_INFO 的值 (name_渠道号)
 */
public class ChannelInfo {
	public static String getChannelInfo(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("CHANNEL_INFO", "");
		} catch (Exception e) {
			return "";
		}
	}
}
