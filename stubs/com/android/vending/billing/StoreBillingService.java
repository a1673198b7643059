package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the Play Store's in-app billing service (API 3), kept in memory. The host binds
 * it as the device's store and hands answer() to the purchase activity's onActivityResult. Its
 * purchase screen answers unpaid (user cancelled) unless a test's own call sets paid.
 */
public class StoreBillingService extends IInAppBillingService.Stub {
    public boolean billingSupported = true;
    public boolean paid = false;
    public boolean refuseConsume = false;
    public String requestedType;
    private String requestedSku;
    private String payload;
    private int orders = 0;
    private final Context context;
    /** purchaseToken -> {item type, sku, purchase data} */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

    public StoreBillingService(Context context) {
        this.context = context;
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return billingSupported && apiVersion == 3 ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle b = response(0);
        // Every query gets an empty details list here, whatever skus are asked for; the Play
        // service lists details for each known product.
        b.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return b;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        requestedSku = sku;
        requestedType = type;
        payload = developerPayload;
        Bundle b = response(0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, ++orders,
                new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending"),
                PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        Bundle b = response(0);
        ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(),
                signatures = new ArrayList<String>();
        for (String[] p : owned.values()) {
            if (p[0].equals(type)) {
                skus.add(p[1]);
                data.add(p[2]);
                // Signatures are empty strings here, where the Play Store gives a Base64 RSA
                // signature of each purchase's data.
                signatures.add("");
            }
        }
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (refuseConsume)
            return 6; // BILLING_RESPONSE_RESULT_ERROR
        return owned.remove(purchaseToken) != null ? 0 : 8; // 8: ITEM_NOT_OWNED
    }

    public int resultCode() {
        return paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    /** The purchase screen's answer to the last buy intent; paid, the store owns the item until consumed. */
    public synchronized Intent answer() {
        Intent result = new Intent();
        if (!paid)
            return result.putExtra("RESPONSE_CODE", 1); // USER_CANCELED
        String token = "token-" + context.getPackageName() + "-" + orders;
        String data;
        try {
            data = new JSONObject().put("orderId", "GPA.0000-" + orders)
                    .put("packageName", context.getPackageName()).put("productId", requestedSku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", payload).put("purchaseToken", token).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        owned.put(token, new String[]{requestedType, requestedSku, data});
        return result.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }
}
