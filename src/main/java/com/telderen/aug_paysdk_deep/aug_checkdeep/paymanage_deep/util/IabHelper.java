/*
 * startSetup binds the service once and stores the reference that every later call uses.
 * launchPurchaseFlow remembers the request code, item type and listener until handleActivityResult
 * claims them from the activity's result. Query and consume go through runAsync, which lets only
 * one of them run at a time by holding its name in asyncOperation, does the work on a new thread,
 * and posts the listener call to the main looper. Failures on this side use the class's negative
 * codes, and every listener gets an IabResult whose message ends with the code.
 */
package com.telderen.aug_paysdk_deep.aug_checkdeep.paymanage_deep.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Talks to the Play Store's in-app billing service (API version 3): binds it,
 * starts purchases, reads their results, lists and consumes owned items.
 * Inventory queries and consumes run off the main thread, one at a time, and
 * call back on it.
 */
public class IabHelper {
    /**
     * Named store response codes; any other code from the store passes through as a plain int.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Codes for failures on this side: a service call that threw, an answer that could not be
     * read, or a buy intent that could not be sent.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    /**
     * Passed as the API version on every service call.
     */
    private static final int API_VERSION = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Thrown at once by runAsync when another query or consume is still running.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** Work for the billing thread; done() runs on the main thread. */
    private interface AsyncWork {
        /**
         * Runs on the worker thread and may throw; runAsync turns any exception into
         * IABHELPER_REMOTE_EXCEPTION before done is called.
         */
        IabResult run() throws Exception;

        void done(IabResult result);
    }

    private final Context context;
    /**
     * Bound to the main looper, so every async listener runs on the main thread, whatever thread
     * started the work.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until the service connects and again after it disconnects; calls made while it is null
     * throw, and the callers report that as a failure.
     */
    private IInAppBillingService service;
    private boolean debug = false;
    private String tag = "IabHelper";
    /**
     * Name of the running async operation, or null when none is running; it is read and written
     * only inside synchronized blocks.
     */
    private String asyncOperation = null;
    /**
     * Pending purchase state, set by launchPurchaseFlow and read by handleActivityResult; only one
     * purchase is tracked, so a second launch replaces the first one's listener.
     */
    private int purchaseRequestCode;
    private String purchaseItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // Only the application context is kept, so the helper does not hold on to an activity.
        context = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debug = enable;
        this.tag = tag;
    }

    /**
     * Logs only after enableDebugLogging has turned debugging on, and uses the tag given there.
     */
    private void logDebug(String msg) {
        if (debug)
            Log.d(tag, msg);
    }

    /**
     * The listener is called right away when bindService refuses, otherwise from
     * onServiceConnected once the connection arrives.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Stored even when the support check below fails, so later calls still go to the
                // service.
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // Only in-app items are checked here.
                    response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                } catch (Exception e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                logDebug("Billing service connected, in-app billing response " + response);
                // Example: a response of 3 gives a failed result whose message reads "In-app
                // billing not supported (response: 3)".
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful" : "In-app billing not supported"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        // The explicit package makes the bind reach only the store app, not another app that
        // declares the same action.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // A false return means the service could not be bound; setup then fails with code 3
        // without waiting for a connection.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device"));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * On success the listener is kept for handleActivityResult; on any failure it is called at
     * once with a null purchase, and no state is saved.
     */
    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                    OnIabPurchaseFinishedListener listener, String extraData) {
        IabResult failure;
        try {
            // Throws when setup has not connected yet, and the catch reports that as
            // IABHELPER_SEND_INTENT_FAILED.
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            int response = responseCode(buy);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pending = buy.getParcelable("BUY_INTENT");
                // The state is saved before the store screen starts, so a result arriving later
                // can be matched.
                purchaseRequestCode = requestCode;
                purchaseItemType = itemType;
                purchaseListener = listener;
                logDebug("Launching buy intent for " + sku + " (" + itemType + ")");
                // The store screen answers through the activity's onActivityResult with
                // requestCode, and that answer has to be passed to handleActivityResult for the
                // listener to fire.
                act.startIntentSenderForResult(pending.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response, "Unable to buy item");
        } catch (Exception e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send the buy intent: " + e);
        }
        listener.onIabPurchaseFinished(failure, null);
    }

    /** Reads the store's answer to a purchase; false if the result is not ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are matched only by request code and by a pending listener; any other result is
        // left for the caller.
        if (requestCode != purchaseRequestCode || purchaseListener == null)
            return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared first, so a second delivery with the same code returns false instead of being
        // reported twice.
        purchaseListener = null;
        // Missing data counts as a bad response, and a bundle without RESPONSE_CODE counts as OK.
        int response = data == null ? IABHELPER_BAD_RESPONSE : responseCode(data.getExtras());
        Purchase purchase = null;
        // Outcomes: RESULT_OK with code 0 parses the purchase, and an unreadable one turns the
        // code into -1002; RESULT_CANCELED always becomes 1; otherwise a store error code is kept,
        // but 0 with a non-OK result becomes -1002. data is read here only when it is non-null,
        // because null data already set the code to -1002.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            try {
                // purchaseItemType is the type of the last launched flow, so a subscription
                // purchase is tagged subs.
                purchase = new Purchase(purchaseItemType, data.getStringExtra("INAPP_PURCHASE_DATA"));
            } catch (Exception e) {
                response = IABHELPER_BAD_RESPONSE;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        } else if (response == BILLING_RESPONSE_RESULT_OK) {
            response = IABHELPER_BAD_RESPONSE;
        }
        logDebug("Purchase result " + resultCode + ", response " + response);
        // The message depends on whether a purchase was parsed, so a cancel reads "Purchase failed
        // (response: 1)".
        listener.onIabPurchaseFinished(new IabResult(response, purchase != null
                ? "Purchase successful" : "Purchase failed"), purchase);
        return true;
    }

    /**
     * Throws at once if another async operation is running; otherwise the listener later gets the
     * inventory as filled so far, even after an error.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // Created outside the work so that done can hand it over; only the worker thread fills it,
        // and it does so before the result is posted.
        final Inventory inventory = new Inventory();
        runAsync("queryInventory", new AsyncWork() {
            @Override
            public IabResult run() throws Exception {
                String continuation = null;
                // Pages through owned in-app items: each reply may carry a continuation token, and
                // the loop stops when the token is null or empty.
                do {
                    Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(),
                            ITEM_TYPE_INAPP, continuation);
                    int response = responseCode(owned);
                    // A failed page ends the query, and purchases from earlier pages stay in the
                    // inventory.
                    if (response != BILLING_RESPONSE_RESULT_OK)
                        return new IabResult(response, "Error listing owned items");
                    ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    // A missing list throws here, and so does a purchase without productId or
                    // purchaseToken when it is built; runAsync reports both as -1001.
                    for (String json : data)
                        inventory.purchases.add(new Purchase(ITEM_TYPE_INAPP, json));
                    continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
                } while (continuation != null && continuation.length() > 0);
                return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful");
            }

            @Override
            public void done(IabResult result) {
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        runAsync("consume", new AsyncWork() {
            @Override
            public IabResult run() throws Exception {
                // The purchase token identifies what is consumed, and the store's code becomes the
                // result as it is.
                int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.token);
                // Example: code 0 for sku gem_1 gives "Consumed gem_1 (response: 0)".
                return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
                        ? "Consumed " : "Error consuming ") + purchase.getSku());
            }

            @Override
            public void done(IabResult result) {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * The check and the claim of asyncOperation happen under one lock, so two callers cannot both
     * start work.
     */
    private void runAsync(String operation, final AsyncWork work) throws IabAsyncInProgressException {
        synchronized (this) {
            if (asyncOperation != null)
                throw new IabAsyncInProgressException("Can't start " + operation + ": "
                        + asyncOperation + " is in progress");
            asyncOperation = operation;
        }
        // Each operation gets its own thread; the guard above keeps at most one of them running.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    result = work.run();
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service error: " + e);
                }
                final IabResult finalResult = result;
                logDebug(finalResult.toString());
                // The name is cleared before done is posted, so a listener can start the next
                // operation from its own callback without getting IabAsyncInProgressException.
                synchronized (IabHelper.this) {
                    asyncOperation = null;
                }
                // Posting through mainHandler moves the listener call onto the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        work.done(finalResult);
                    }
                });
            }
        }).start();
    }

    /** The store's RESPONSE_CODE, an Integer or a Long; none means OK. */
    private static int responseCode(Bundle bundle) {
        // A null bundle is also taken as OK; handleActivityResult checks for null data itself
        // before calling this.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
    }
}
