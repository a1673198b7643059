/*
 * Provides a short toast helper on a lazily created instance and a static check of whether the
 * active network is connected.
 */
package com.telderen.aug_paysdk_deep.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkUtil {
    private static NetworkUtil instance = null;

    public static NetworkUtil getInstance() {
        if (instance == null) {
            instance = new NetworkUtil();
        }
        return instance;
    }

    public void showMessage(Context context, String message) {
        // A toast needs a thread with a looper, usually the main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // 当前网络是否已连接
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
