/*
 * Runs one share attempt as a short-lived activity: it stamps the opening time, hands a plain-text
 * send intent to the Facebook app, stamps success only on an OK result, and finishes in every
 * case.
 */
package com.augsdkcalldeep.auguinterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sdk.lib.common.Logger;
import com.telderen.aug_paysdk_deep.R;

/**
 * 分享界面：记下打开时间 sharetime，把应用的商店链接分享到 Facebook，
 * 分享成功后记下 share_suctime，然后关闭
 */
public class FBDeepActAug extends Activity {
	private static final int REQUEST_SHARE = 7001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// sharetime is written before the send, so even a failed launch counts as an opening.
		getSharedPreferences("isSharedToday", MODE_PRIVATE).edit()
				.putLong("sharetime", System.currentTimeMillis()).commit();
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.setPackage("com.facebook.katana");
		share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text)
				+ "https://play.google.com/store/apps/details?id=" + getPackageName());
		try {
			startActivityForResult(share, REQUEST_SHARE);
		} catch (Exception e) {
			Logger.logError(e);
			// Without the target app installed the send throws; finishing here avoids leaving an
			// empty screen.
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled share or another request code leaves share_suctime untouched, but the
		// activity still closes.
		if (requestCode == REQUEST_SHARE && resultCode == RESULT_OK) {
			getSharedPreferences("isSharedToday", MODE_PRIVATE).edit()
					.putLong("share_suctime", System.currentTimeMillis()).commit();
		}
		finish();
	}
}
