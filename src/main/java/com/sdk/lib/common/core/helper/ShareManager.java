/*
 * Decides whether to launch the FBDeepActAug share screen and, when it does, posts a share_type 0
 * record to the share-log URL. tryShare first checks AppSettings.shareEnabled. It then checks
 * isSharedToday, which looks for a success time under 24 hours old in the "isSharedToday"
 * preferences. Last come the per-process shareTimes counter against UnityCallDeepAug.shareCount
 * and a cooldown since the stored "sharetime". The counters are static and start again at zero in
 * each process.
 */
package com.sdk.lib.common.core.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.augsdkcalldeep.UnityCallDeepAug;
import com.augsdkcalldeep.auguinterface.FBDeepActAug;
import com.sdk.lib.common.Logger;
import com.sdk.lib.common.core.AppContext;
import com.sdk.lib.common.core.config.settings.AppSettings;
import com.sdk.lib.common.core.request.RequestSender;
import com.url.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareManager {
	
	private static ShareManager instance = null;

	private ShareManager() {
	}

	public static ShareManager getInstance() {
		if (instance == null) {
			instance = new ShareManager();
		}
		return instance;
	}

	/**
	 * Counts whole hours, so 23h59m gives 23 and still counts as shared, while exactly 24h does
	 * not; a stored time in the future also counts as shared.
	 */
	public boolean isSharedToday() {
		SharedPreferences sharedata = AppContext.getContext().getSharedPreferences(
				"isSharedToday", Context.MODE_PRIVATE);
		long time = sharedata.getLong("share_suctime", 0);
		lastShareTime = time;
		if (time == 0)
			return false;
		long nowTime = System.currentTimeMillis();
		long dt = nowTime - time;
		long hours = dt / (1000 * 60 * 60);
		if (hours < 24)
			return true;
		else
			return false;
	}

	/**
	 * 尝试分享
	 */
	public boolean tryShare() {
		boolean isMatch = false;
		if (!AppSettings.getInstance().shareEnabled)
			return isMatch;
		try {
			if (!isSharedToday()) {
				if (shareTimes < UnityCallDeepAug.shareCount) {
					SharedPreferences sharedata = AppContext.getContext()
							.getSharedPreferences("isSharedToday", Context.MODE_PRIVATE);
					// With no stored share time (0) the cooldown is skipped and the screen starts
					// at once.
					long lastTime = sharedata.getLong("sharetime", 0);
					if (lastTime != 0) {
						long currentTime = System.currentTimeMillis();
						// shareDelays is in seconds, so 300 means at least 300000 ms must have
						// passed since lastTime.
						if (currentTime - lastTime >= UnityCallDeepAug.shareDelays * 1000L) {
							Intent i = new Intent(AppContext.getContext(),
									FBDeepActAug.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							AppContext.getContext().startActivity(i);
							// Counted in memory only; nothing here writes it to preferences.
							shareTimes += 1;
							JSONObject p = new JSONObject();
							try {
								p.put("share_type", 0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Logger.log("上传分享信息，点击");
							RequestSender.getInstance(AppContext.getContext()).post(
									Config.getInstance().getURL_FB_SHARE_LOG(), p);
							isMatch = true;
						} else {
							Logger.log("上传分享冷却中" + UnityCallDeepAug.shareDelays);
						}
					} else {
						Intent i = new Intent(AppContext.getContext(),
								FBDeepActAug.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						AppContext.getContext().startActivity(i);
						JSONObject p = new JSONObject();
						try {
							p.put("share_type", 0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Logger.log("上传分享信息：点击");
						RequestSender.getInstance(AppContext.getContext()).post(
								Config.getInstance().getURL_FB_SHARE_LOG(), p);
						shareTimes += 1;
						isMatch = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isMatch;
	}

	/**
	 * 上次分享时间
	 */
	public static long lastShareTime=0;
	/**
	 * 分享次数
	 */
	public static int shareTimes=0;
}
