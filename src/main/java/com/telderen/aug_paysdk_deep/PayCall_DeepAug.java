/*
 * Static entry point the game calls to start payments. onCreate stores the activity and, on the
 * first call only, takes GatewayClient's result callback and initialises the gateway on the UI
 * thread. Each charge method then moves to that thread and checks the network. With no network it
 * shows a toast and reports code 2 through the callback; otherwise it hands the point to
 * GatewayClient.charge. PayStr and payPosition are shared static state that the overloads set
 * before delegating, so a value stays in effect for later calls that don't set it.
 */
package com.telderen.aug_paysdk_deep;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.telderen.aug_paysdk_deep.config.ItemCatalog;
import com.telderen.aug_paysdk_deep.gateway.GatewayClient;
import com.telderen.aug_paysdk_deep.util.NetworkUtil;

/**
 * Every member is static and both constructors are private, so the class is only used through
 * static calls.
 */
public class PayCall_DeepAug {
	
	//静态代理类PayCall
	
	public static Activity act = null;
	public static String cur_pay_version = "2.0.5";
	

    private PayCall_DeepAug() {
    }

    private PayCall_DeepAug(Context context) {
    }
 
    private static Activity mGameActivity = null;
    private static PayResultCallback mResultCb = null;
    public static void onCreate(final Activity activity, String nativeLibDir) {
        Log.d("PaymentGpPay","初始化init");
        // Runs at once when called on the UI thread, otherwise later. The mResultCb null check
        // makes gateway set-up happen only on the first call; later calls just replace
        // mGameActivity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGameActivity = activity;
                if (mResultCb == null) {
                    GatewayClient.getInstance();
                    mResultCb = GatewayClient.resultCallback;
                    GatewayClient.getInstance().init(activity);
                }
            }
        });
    }
    
    public static void onCreate(final Activity activity) {
        Log.d("PaymentGpPay","初始化init");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGameActivity = activity;
                if (mResultCb == null) {
                    GatewayClient.getInstance();
                    mResultCb = GatewayClient.resultCallback;
                    GatewayClient.getInstance().init(activity);
                }
            }
        });
    }
    
    /**
     * Null or empty names are rejected with NullPointerException before the name is stored in
     * GatewayClient.handleName.
     */
    public static void setHandleName(String name) {
        if (name == null || name.equals(""))
            throw new NullPointerException("handle name is null");
        
        GatewayClient.handleName = name;
    }
    
    public static void setHandleName(String name, String str1) {
        if (name == null || name.equals(""))
            throw new NullPointerException("handle name is null");
        GatewayClient.handleName = name;
    }


    
    /**
     * Returns null until an onCreate runnable has executed.
     */
    public static PayResultCallback getPaymentCb() {
        return mResultCb;
    }

    public static String PayStr = "";
    public static String Paystr = null;
    
    /**
     * Does nothing if onCreate has not yet set mGameActivity. PayStr and payPosition are read when
     * the runnable runs, not when this is called. For example, doCharge(5, "abc", "shop") with no
     * network ends in onResult(2, {"5", "abc"}).
     */
    public static void  doCharge(final int point) {
        Log.d("PaymentGpPay","费用"+point);
        if(mGameActivity!=null){
            mGameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!(NetworkUtil.isNetworkAvailable(mGameActivity))) {
                        Toast.makeText(mGameActivity, "请检查网络后重试！", Toast.LENGTH_SHORT).show();
                        Log.e("PaymentGpPay","doCharge:"+NetworkUtil.isNetworkAvailable(mGameActivity));
                        mResultCb.onResult(2, new String[]{String.valueOf(point), PayStr});
                    } else {
                        GatewayClient.getInstance().charge(mGameActivity, mResultCb, point, false,PayCall_DeepAug.payPosition);
                    }
                }
            });
        }
    }
    
    /**
     * doChargeForString<br/>
     * 非Offer流程<br/>
     * @param pointId
     */
    public static void  doChargeForString(final String pointId) {
        Log.d("PaymentGpPay","费用"+pointId);
        // Looks the id up by exact string match in the catalog and charges it only if found. An
        // unknown id does nothing and reports nothing. A matched id that is not a decimal integer
        // throws NumberFormatException at parseInt.
        for(int i = 0; i<ItemCatalog.getInstance(mGameActivity).getItems().size(); i++) {
            ItemCatalog.CatalogItem item = ItemCatalog.getInstance(mGameActivity).getItems().get(i);
            if (pointId.equals(item.pointId))
            {
                doCharge(Integer.parseInt(pointId));
                break;
            }
        }
    }

    /**
     * Defaults to "0". Only the three-string doCharge changes it, and the new value is kept for
     * every later charge. GpPayAct_DeepAug also reads it for its analytics calls.
     */
    public static String payPosition = "0";

    public static void  doCharge(final int point, String payStr) {
        Log.d("PaymentGpPay", "费用" + point + payStr);
        // Sets the shared PayStr first, so a failure report from the posted runnable carries this
        // string.
        PayStr = payStr;
        doCharge(point);
    }

    public static void  doCharge(final int point, String payStr,String position) {
        Log.d("PaymentGpPay","费用"+ point + payStr + position);
        PayStr = payStr;
        PayCall_DeepAug.payPosition = position;
        doCharge(point);
    }

    /**
     * Offer variant that passes true as charge's fourth argument. It dereferences mGameActivity
     * directly, so onCreate must have run first.
     */
    public static void  offerCharge(final int point, String payStr) {
        PayStr = payStr;
        mGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!(NetworkUtil.isNetworkAvailable(mGameActivity))) {
                    Toast.makeText(mGameActivity, "请检查网络后重试！", Toast.LENGTH_SHORT).show();
                    Log.e("PaymentGpPay","doCharge:"+NetworkUtil.isNetworkAvailable(mGameActivity));
                    mResultCb.onResult(2, new String[]{String.valueOf(point), PayStr});
                } else {
                    GatewayClient.getInstance().charge(mGameActivity, mResultCb, point, true,payPosition);
                }
            }
        });
    }

    /**
     * Same flow as doCharge(int), but it sets PayStr itself and calls the four-argument charge,
     * which gets no payPosition.
     */
    public static void  doCharge(final int point, String payStr, int unused) {
        Log.d("PaymentGpPay","费用"+point);
        PayStr = payStr;
        if(mGameActivity!=null){
            mGameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!(NetworkUtil.isNetworkAvailable(mGameActivity))) {
                        Toast.makeText(mGameActivity, "请检查网络后重试！", Toast.LENGTH_SHORT).show();
                        Log.e("PaymentGpPay","doCharge:"+NetworkUtil.isNetworkAvailable(mGameActivity));
                        mResultCb.onResult(2, new String[]{String.valueOf(point), PayStr});
                    } else {
                        GatewayClient.getInstance().charge(mGameActivity, mResultCb, point, false);
                    }
                }
            });
        }
    }

    /**
     * Offer counterpart of the overload above: it calls the four-argument charge with true and has
     * the same network check and the same need for mGameActivity to be set.
     */
    public static void  offerCharge(final int point, String payStr, int unused) {
        PayStr = payStr;
        mGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!(NetworkUtil.isNetworkAvailable(mGameActivity))) {
                    Toast.makeText(mGameActivity, "请检查网络后重试！", Toast.LENGTH_SHORT).show();
                    Log.e("PaymentGpPay","doCharge:"+NetworkUtil.isNetworkAvailable(mGameActivity));
                    mResultCb.onResult(2, new String[]{String.valueOf(point), PayStr});
                } else {
                    GatewayClient.getInstance().charge(mGameActivity, mResultCb, point, true);
                }
            }
        });
    }
}
