/*
 * Activity that carries out one in-app purchase through a shared IabHelper. The launching intent
 * supplies the point, product id, payStr, price, item type and position. onCreate reports step 1
 * to PaymentReporter and the analytics SDKs, then starts a subscription or one-time purchase flow.
 * A successful purchase is consumed, and only after the consume succeeds is step 2 reported as
 * success and the callback given code 1. A failed purchase reports step 2 as failure and gives
 * code 2. setPaymentHelper must be called before the activity starts.
 */
package com.telderen.aug_paysdk_deep.aug_checkdeep;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.aug.augflurry.FlurryMethod;
import com.aug.facebooksdk.FbApi;
import com.telderen.aug_paysdk_deep.PayCall_DeepAug;
import com.telderen.aug_paysdk_deep.PayResultCallback;
import com.telderen.aug_paysdk_deep.aug_checkdeep.paymanage_deep.util.IabHelper;
import com.telderen.aug_paysdk_deep.aug_checkdeep.paymanage_deep.util.IabResult;
import com.telderen.aug_paysdk_deep.aug_checkdeep.paymanage_deep.util.Purchase;
import com.telderen.aug_paysdk_deep.report.PaymentReporter;

public class GpPayAct_DeepAug extends Activity {
    /**
     * Static, so setPaymentHelper sets it once and every instance of this activity shares it.
     */
    private static IabHelper helper = null;
    private static PayResultCallback callback;

    /**
     * Stays 0 only when there is no intent; a missing "point" extra gives -1.
     */
    private int point = 0;
    private String productId = "";// 商品id
    private String payStr = "";
    private String price = "";
    private String itemType = "";
    private String payPosition = "";

    // 设置支付helper以及结果回调
    public static void setPaymentHelper(IabHelper iabHelper, PayResultCallback resultCallback) {
        helper = iabHelper;
        callback = resultCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("PaymentGpPay","onCreate");
        // from intent get data
        Intent intent = this.getIntent();
        // Missing string extras come back null. A null itemType or helper makes the try block
        // below throw, which is caught and reported as code 2.
        if (intent != null) {
            point = intent.getIntExtra("point", -1);
            productId = intent.getStringExtra("productId");
            payStr = intent.getStringExtra("payStr");
            price = intent.getStringExtra("price");
            itemType = intent.getStringExtra("ItemType");
            payPosition = intent.getStringExtra("payPosition");
            Log.i("PaymentGpPay","payment ---->" + point + "<>" + productId + "<>"
                    + payStr + "<>" + price + "<>" + itemType + "<>" + payPosition);
        }

        // payment step 1: onCreate
        PaymentReporter.from(this).report(1, point, price, 0);
        // The analytics calls get PayCall_DeepAug's static payPosition, not the value read from
        // the intent.
        FlurryMethod.doCharge(point, price, PayCall_DeepAug.payPosition);
        FbApi.doCharge(point, price, PayCall_DeepAug.payPosition);
        try {
            // Only the exact type "subs" takes the subscription flow; any other value buys a
            // one-time item. Both flows use request code 10001 and empty extra data.
            if(itemType.equals("subs")){
                helper.launchSubscriptionPurchaseFlow(this, productId, 10001,
                        purchaseListener, "");
            }else{
                helper.launchPurchaseFlow(this, productId, 10001,
                        purchaseListener, "");
            }
        }catch (Exception e){
            e.printStackTrace();
            if(callback != null)
                callback.onResult(2,new String[]{String.valueOf(point),payStr});
            finish();
        }
    }

    /**
     * Field initialisers run when the activity object is built, so this listener already exists
     * when onCreate passes it to the helper.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.i("PaymentGpPay","result=" + result.getResponse() + "|"
                    + result.getMessage());

            // With no helper, the activity closes without calling the callback.
            if (helper == null) {
                finish();
                return;
            }


            if (result.isFailure()) {
                // payment step 2: pay fail
                Log.i("PaymentGpPay"," onCreate pay fail ");
                PaymentReporter.from(GpPayAct_DeepAug.this).report(2,
                        point, price, 0);
                if (callback != null) {
                    // A null or empty payStr is sent as "", so the result array never holds null.
                    if(payStr == null || "".equals(payStr))
                        callback.onResult(2,new String[]{String.valueOf(point), ""});
                    else {
                        callback.onResult(2, new String[]{String.valueOf(point), payStr});
                    }
                }

                finish();
                return;
            } else if (result.isSuccess()) {
                try {
                    // Success is not reported here; the result is sent only from consumeListener.
                    consumePurchase(purchase);
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }

            }

        }
    };

    private void consumePurchase(final Purchase purchase) {
        // consumeAsync is issued on the UI thread. If it throws IabAsyncInProgressException, the
        // activity finishes and no result is sent.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    helper.consumeAsync(purchase, consumeListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                    finish();
                }

                Log.d("PaymentGpPay","Purchase:" +  purchase.toString());
            }
        });
    }

    private IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // On success it reports step 2 with 1 and notifies the analytics SDKs and the callback
            // with code 1. A failed consume skips all of this, so the callback gets no result; the
            // activity finishes in either case.
            if (result.isSuccess()) {
                    try {
                        // payment step 2: pay success
                        Log.i("PaymentGpPay"," onCreate pay success ");
                        PaymentReporter.from(GpPayAct_DeepAug.this).report(2,
                                point, price, 1);
                        FlurryMethod.chargeSuccess( point, price, PayCall_DeepAug.payPosition);
                        FbApi.chargeSuccess( point, price,PayCall_DeepAug.payPosition);
                        if (callback != null) {
                            if(payStr == null || "".equals(payStr))
                                callback.onResult(1,new String[]{String.valueOf(point), ""});
                            else {
                                callback.onResult(1, new String[]{String.valueOf(point), payStr});
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
            }
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i("PaymentGpPay"," onActivityResult");
        if (helper != null) {
            // Results the helper handles reach the purchase listener; others go to the default
            // handler. With no helper, neither happens.
            if (!helper.handleActivityResult(requestCode, resultCode, intent)) {
                Log.i("PaymentGpPay"," onActivityResult helper!=null");
                super.onActivityResult(requestCode, resultCode, intent);
            } else {
                Log.i("GpPayActivity", "onActivityResult handled by IABUtil.");
            }
        }
    }

}
