/*
 * Sends one JSON body as a POST over HttpURLConnection and reads the whole reply as UTF-8 text.
 */
package com.sdk.lib.common.core.net;

import com.sdk.lib.common.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	/**
	 * POST 一段 JSON，返回应答内容；请求失败时返回 ""
	 */
	public static String post(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each wait at most 10 seconds; a timeout lands in the catch
			// and yields an empty string.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// For an HTTP error status, getInputStream throws, so error replies also come back as
			// an empty string.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies the reply in chunks of up to 4096 bytes until read returns -1 at the end of
			// the stream.
			for (int n; (n = in.read(buf)) > 0;)
				reply.write(buf, 0, n);
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			Logger.logError(e);
			return "";
		} finally {
			// Runs on both the success path and the failure path, so the connection is released
			// either way.
			if (conn != null)
				conn.disconnect();
		}
	}
}
