/*
 * Forwards each broadcast it receives to one listener without any of the intent's data, so the
 * listener learns only that something arrived; the action is not checked here.
 */
package com.telderen.aug_paysdk_deep.aug_checkdeep.paymanage_deep.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the store's PURCHASES_UPDATED broadcast on to a listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener is allowed, and the broadcast is then dropped.
        if (listener != null)
            listener.receivedBroadcast();
    }
}
