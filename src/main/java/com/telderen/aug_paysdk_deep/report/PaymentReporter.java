/*
 * Builds a four-field step record and hands it to RequestSender, which signs it and posts it to
 * the pay log URL on a background thread; report neither blocks nor returns a result.
 */
package com.telderen.aug_paysdk_deep.report;

import android.content.Context;
import android.util.Log;

import com.sdk.lib.common.core.request.RequestSender;
import com.url.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付步骤记录：把每一步 (step, point, price, status) 发到后台的支付日志接口
 */
public class PaymentReporter {
    private final Context context;

    private PaymentReporter(Context context) {
        this.context = context;
    }

    public static PaymentReporter from(Context context) {
        // Each call makes a new reporter that holds only the application context.
        return new PaymentReporter(context.getApplicationContext());
    }

    public void report(int step, int point, String price, int status) {
        JSONObject p = new JSONObject();
        // If a put throws, the record is still posted with the fields added before it.
        try {
            p.put("step", step).put("point", point).put("price", price).put("status", status);
        } catch (JSONException e) {
            Log.e("PaymentGpPay", "report: " + e);
        }
        // The URL is fetched from Config on each call, and its base comes from manifest metadata.
        RequestSender.getInstance(context).post(Config.getInstance().getURL_PAY_LOG(), p);
    }
}
