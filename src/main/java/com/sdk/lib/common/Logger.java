/*
 * Writes info, debug and error messages to the Android log under one shared tag.
 */
package com.sdk.lib.common;

import android.util.Log;

public class Logger {
	private static final String TAG = "SdkCommon";

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void logDebug(String msg) {
		Log.d(TAG, msg);
	}

	public static void logError(Exception e) {
		// The message is the exception's toString, or "null" when e is null.
		Log.e(TAG, String.valueOf(e), e);
	}
}
