/*
 * Reads the host app's label and launcher icon from the package manager. It also starts the
 * EvaluateDeepActAug activity, at most once per process, unless the "isSubmit" flag in the
 * "type_Evaluate" preferences is already true. The methods live on a lazily created shared
 * instance, and the shown-once flag is static.
 */
package com.sdk.lib.common.core.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.augsdkcalldeep.auguinterface.EvaluateDeepActAug;
import com.sdk.lib.common.core.AppContext;

/**
 * App信息帮助类
 * 
 * 封装了对App信息的操作，提供全局的方法，包括获得各种软件信息，评价显示操作等。 实现其单例模式。
 * 
 */
public class AppInfoHelper {
	private static AppInfoHelper instance = null;

	private AppInfoHelper() {
	}

	/**
	 * Created on the first call with no locking; the class keeps no per-instance state, so every
	 * caller gets the same behaviour.
	 */
	public static AppInfoHelper getInstance() {
		if (instance == null) {
			instance = new AppInfoHelper();
		}
		return instance;
	}

	/**
	 * 获取App名称
	 */
	public String getAppName(Context context) {
		String strResult = null;
		try {
			// labelRes is a string resource id, and getString throws when the label has no
			// resource id (0); the catch turns that, or a missing package, into a null result.
			int id = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).applicationInfo.labelRes;
			strResult = context.getResources().getString(id);
		} catch (Exception e) {
			e.printStackTrace();
			strResult = null;
		}
		return strResult;
	}

	/**
	 * 评价界面是否已尝试显示过
	 */
	private static boolean evaluateShown = false;

	/**
	 * 显示评价，如果还没显示过且还没提交过的话。
	 */
	public boolean showEvaluateIfNeeded() {
		boolean isSuccess = false;
		try {

			// The flag is set before the preference check, so any later call returns false even if
			// the first call found the evaluation already submitted or failed partway.
			if (!evaluateShown) {
				evaluateShown = true;

				boolean isSubmit = AppContext
						.getContext()
						.getSharedPreferences("type_Evaluate",
								Context.MODE_PRIVATE)
						.getBoolean("isSubmit", false);
				if (!isSubmit) {
					Intent i = new Intent(AppContext.getContext(), EvaluateDeepActAug.class);
					// Needed because the screen is started from the application context rather
					// than from an Activity.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					AppContext.getContext().startActivity(i);
					isSuccess = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return isSuccess;
	}

	/**
	 * 获取App图标
	 */
	public Bitmap getAppIcon(Context context) {
		PackageManager pm = null;
		ApplicationInfo info = null;
		try {
			pm = context.getApplicationContext().getPackageManager();
			info = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		// Bitmap icons are returned directly; any other drawable is drawn onto a new ARGB_8888
		// bitmap at its intrinsic size, and setBounds makes it fill the whole canvas.
		Drawable icon = pm.getApplicationIcon(info);
		if (icon instanceof BitmapDrawable)
			return ((BitmapDrawable) icon).getBitmap();
		Bitmap bm = Bitmap.createBitmap(icon.getIntrinsicWidth(),
				icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		icon.draw(canvas);
		return bm;
	}
}
