/*
 * Each call only writes a log line; nothing here sets isInitFlurry.
 */
package com.aug.augflurry;

import android.content.Context;
import android.util.Log;

/**
 * STAND-IN for the Flurry analytics wrapper: it only logs each event.
 */
public class FlurryMethod {
    public static boolean isInitFlurry = false;

    public static void flurryInit(Context context) {
        Log.i("FlurryMethod", "init " + context.getPackageName());
    }

    public static void doCharge(int point, String price, String position) {
        Log.i("FlurryMethod", "doCharge " + point + " " + price + " " + position);
    }

    public static void chargeSuccess(int point, String price, String position) {
        Log.i("FlurryMethod", "chargeSuccess " + point + " " + price + " " + position);
    }
}
