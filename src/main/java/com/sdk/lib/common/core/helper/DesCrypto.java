/*
 * Encrypts and decrypts with DES in CBC mode with PKCS5 padding, using the same key bytes as the
 * IV. Both key schemes come from the second underscore-separated field of the channel string that
 * ChannelInfo gives for the app context. encryptByDeviceKey wraps the field's first four
 * characters as ca…ll, while buildKey, used by both decrypt helpers, cuts or pads it to eight
 * characters. desEncrypt returns Base64 text and decryptString reverses that path, while
 * decryptBytes works on raw cipher bytes.
 */
package com.sdk.lib.common.core.helper;

import android.content.Context;
import android.util.Base64;

import com.sdk.lib.common.core.AppContext;
import com.sdk.lib.common.core.channel.ChannelInfo;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCrypto {
	public static String encryptByDeviceKey(String content) throws Exception {
		String channelInfo = ChannelInfo.getChannelInfo(AppContext.getContext());
		// The key stays empty when the channel string is null, empty or has no underscore.
		String key = "";
		if (null != channelInfo && !channelInfo.equals("")) {
			if (channelInfo.contains("_")) {
				String[] split = channelInfo.split("_");
				String channelId = split[1];
				// The field needs at least four characters; for a made-up channel "x_12345" this
				// gives "1234", so the key is "ca1234ll", eight bytes.
				channelId = channelId.substring(0, 4);
				key = "ca" + channelId + "ll";
			}
		}
		return desEncrypt(key, content.getBytes());
	}

	public static String desEncrypt(String keyStr, byte[] data)
			throws Exception {

		try {
			// DESKeySpec takes the first 8 bytes of the key, and the same bytes become the IV,
			// which DES/CBC needs to be exactly 8 bytes, so init succeeds only for 8-byte keys.
			DESKeySpec dks = new DESKeySpec(keyStr.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher
					.getInstance("DES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec(keyStr.getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, securekey, iv);
			byte[] result = cipher.doFinal(data);
			// Base64.DEFAULT wraps lines at 76 characters and adds a trailing newline.
			return new String(Base64.encode(result, Base64.DEFAULT));
		} catch (Exception e) {
			// Any failure comes back as a plain Exception carrying the original as its cause.
			throw new Exception(e);
		}

	}

	public static byte[] desDecrypt(String keyStr, byte[] data)
			throws Exception {
		try {
			DESKeySpec dks = new DESKeySpec(keyStr.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher
					.getInstance("DES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec(keyStr.getBytes());
			cipher.init(Cipher.DECRYPT_MODE, securekey, iv);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	/**
	 * Inverse of desEncrypt with buildKey's key: Base64 text goes in and default-charset text
	 * comes out, and any failure, including a bad key, yields an empty string.
	 */
	public static String decryptString(String str) {
		String result = "";
		try {
			byte[] decode = Base64.decode(str.getBytes(), Base64.DEFAULT);
			byte[] decryptBytes = desDecrypt(buildKey(), decode);
			result = new String(decryptBytes);
		} catch (Exception e) {
			result = "";
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same cipher setup as desDecrypt, but failures are printed and null is returned instead of
	 * thrown.
	 */
	public static byte[] decryptBytes(byte[] encryptData) {
		byte[] bytesResult = null;
		try {
			String key = buildKey();
			DESKeySpec dks = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher
					.getInstance("DES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec(key.getBytes());
			cipher.init(Cipher.DECRYPT_MODE, securekey, iv);
			bytesResult=cipher.doFinal(encryptData);
		} catch (Exception e) {
			System.out.println("exception:" + e.toString());
		}

		return bytesResult;
	}

	/**
	 * Reads pairs of hex digits, so "1aff" gives {0x1a, (byte)0xff}; an odd trailing digit is
	 * ignored, an empty string returns null, and a non-hex digit throws NumberFormatException.
	 */
	public static byte[] hexToBytes(String hex) {
		byte[] hexData = null;
		if (hex.length() < 1)
			return null;
		else {
			hexData = new byte[hex.length() / 2];
			for (int i = 0; i < hex.length() / 2; i++) {
				int value = Integer.parseInt(
						hex.substring(i * 2, i * 2 + 1), 16) * 16
						+ Integer.parseInt(hex
								.substring(i * 2 + 1, i * 2 + 2), 16);
				hexData[i] = (byte) value;
			}
			return hexData;
		}
	}

	/**
	 * A channel string without an underscore makes split[1] throw, which both decrypt callers
	 * catch.
	 */
	public static String buildKey() {
		Context context = AppContext.getContext();
		String channelInfo = ChannelInfo.getChannelInfo(context);
		String[] tail = {"a", "b", "c", "d"};
		String[] split = channelInfo.split("_");
		String channelId = split[1];
		// Longer ids are cut to 8 characters; shorter ones are padded from tail in order, so
		// "12345" becomes "12345abc". With four letters in tail, ids of four to eight characters
		// give an 8-character key.
		if (channelId.length() > 8)
			channelId = channelId.substring(0, 8);
		if (channelId.length() != 8) {
			int lengthNow = channelId.length();
			if (channelInfo != null && !channelInfo.equals("")) {
				if (channelInfo.contains("_")) {
					for (int i = 0; i < 8 - lengthNow; i++) {
						channelId += tail[i];
					}
				}

			}
		}
		return channelId;
	}
}
