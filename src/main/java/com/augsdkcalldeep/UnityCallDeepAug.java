/*
 * Static limits that the share flow reads; they are public and non-final, so callers can change
 * them at run time.
 */
package com.augsdkcalldeep;

public class UnityCallDeepAug {
	/** 每次运行最多分享次数 */
	public static int shareCount = 1;
	/** 两次打开分享界面的最小间隔 (秒) */
	public static int shareDelays = 300;
}
