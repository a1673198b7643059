package com.aug.facebooksdk;

import android.util.Log;

/**
 * STAND-IN for the Facebook analytics wrapper: it only logs each event.
 */
public class FbApi {
    public static void doCharge(int point, String price, String position) {
        Log.i("FbApi", "doCharge " + point + " " + price + " " + position);
    }

    public static void chargeSuccess(int point, String price, String position) {
        Log.i("FbApi", "chargeSuccess " + point + " " + price + " " + position);
    }
}
