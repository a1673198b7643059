/*
 * Abstract base for payment channels: subclasses charge with free-form arguments and report
 * whether they are ready.
 */
package com.telderen.aug_paysdk_deep.channel;

import android.app.Activity;

public abstract class PaymentChannel {
    public PaymentChannel() {
    }

    public abstract void charge(Activity activity, Object... args);

    public abstract boolean isReady(Activity activity);


}
