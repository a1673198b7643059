/*
 * Keeps the application context in a static field once the Application is created, so code without
 * an activity can reach it.
 */
package com.sdk.lib.common.core;

import android.app.Application;
import android.content.Context;

/**
 * 应用的 Application，提供全局的 Context
 */
public class AppContext extends Application {
	private static Context context = null;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getContext() {
		return context;
	}
}
