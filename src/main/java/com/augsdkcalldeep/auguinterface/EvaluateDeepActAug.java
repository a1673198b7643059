/*
 * Shows a rating dialog as the whole content of a bare activity, and closes the activity through
 * whichever of the three exits the player takes.
 */
package com.augsdkcalldeep.auguinterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sdk.lib.common.Logger;
import com.telderen.aug_paysdk_deep.R;

/**
 * 评价界面：请玩家去商店评分；选择评分后记下 type_Evaluate/isSubmit，不再显示
 */
public class EvaluateDeepActAug extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this)
				.setTitle(R.string.evaluate_title)
				.setMessage(R.string.evaluate_message)
				.setPositiveButton(R.string.evaluate_rate, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag is committed before the store is opened, so it is stored even
						// when no app can take the intent below.
						getSharedPreferences("type_Evaluate", MODE_PRIVATE).edit()
								.putBoolean("isSubmit", true).commit();
						// Opening the store fails when no installed app handles the intent; the
						// error is only logged and the activity still finishes.
						try {
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + getPackageName())));
						} catch (Exception e) {
							Logger.logError(e);
						}
						finish();
					}
				})
				.setNegativeButton(R.string.evaluate_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Back or a touch outside the dialog cancels rather than clicks, so
						// without this listener the empty activity would stay open.
						finish();
					}
				})
				.show();
	}
}
