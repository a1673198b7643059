/*
 * Turns request parameters into a JSON body stamped with the package name, the channel and a hex
 * SHA-1 of the first signing certificate.
 */
package com.sdk.lib.common.core.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.sdk.lib.common.Logger;
import com.sdk.lib.common.core.channel.ChannelInfo;

import org.json.JSONObject;

import java.security.MessageDigest;

public class SignBuilder {
	/**
	 * 请求内容：参数加上包名、渠道和签名证书的 SHA-1 摘要
	 */
	public static String build(JSONObject params, Context context) {
		// The caller's object is changed in place; if a step throws, the keys added before it stay
		// and the body is still returned.
		try {
			params.put("package", context.getPackageName());
			params.put("channel", ChannelInfo.getChannelInfo(context));
			params.put("sign", signDigest(context));
		} catch (Exception e) {
			Logger.logError(e);
		}
		return params.toString();
	}

	private static String signDigest(Context context) throws Exception {
		Signature[] signatures = context.getPackageManager().getPackageInfo(
				context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
		// With no signatures, the sign value is an empty string rather than an error.
		if (signatures == null || signatures.length == 0)
			return "";
		StringBuilder hex = new StringBuilder();
		// Only the first signature is hashed; %02x prints each byte as two lowercase hex digits,
		// so a byte of -1 becomes ff and the 20-byte digest becomes 40 characters.
		for (byte b : MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray()))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
