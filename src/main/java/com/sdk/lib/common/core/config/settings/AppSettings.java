/*
 * A lazily created, process-wide settings object; callers flip its public flag directly.
 */
package com.sdk.lib.common.core.config.settings;

public class AppSettings {
	private static AppSettings instance = null;

	/** 是否开启分享 */
	public boolean shareEnabled = true;

	public static AppSettings getInstance() {
		if (instance == null) {
			instance = new AppSettings();
		}
		return instance;
	}
}
