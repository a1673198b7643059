package com.telderen.aug_paysdk_deep;

/**
 * Code 2 is also sent when no network is available.
 */
public interface PayResultCallback {

    /**
     * @param resultCode      返回码: 1 支付成功, 2 支付失败
     * @param pointAndPayStr  new String[]{计费点, payStr}
     */
    public void onResult(int resultCode, String[] pointAndPayStr);

}
