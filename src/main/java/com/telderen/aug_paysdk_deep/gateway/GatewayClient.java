/*
 * Lazily creates one gateway that owns a GpPayManager as its channel and forwards init and charge
 * requests to it. Creating the instance also replaces the static resultCallback with one that
 * formats each result and sends it to Unity as onPayResult.
 */
package com.telderen.aug_paysdk_deep.gateway;

import android.app.Activity;

import com.telderen.aug_paysdk_deep.PayCall_DeepAug;
import com.telderen.aug_paysdk_deep.PayResultCallback;
import com.telderen.aug_paysdk_deep.aug_checkdeep.paymanage_deep.GpPayManager;
import com.telderen.aug_paysdk_deep.channel.PaymentChannel;
import com.unity3d.player.UnityPlayer;

/**
 * 支付网关：持有支付渠道，把支付结果发给 Unity 中名为 handleName 的游戏对象
 */
public class GatewayClient {
    /**
     * Empty until assigned; each result goes to whatever name this holds at the moment it is sent.
     */
    public static String handleName = "";
    /**
     * Assigned by the private constructor, so it stays null until getInstance has run once.
     */
    public static PayResultCallback resultCallback = null;
    private static GatewayClient instance = null;
    private final PaymentChannel channel = new GpPayManager();

    private GatewayClient() {
        // 结果格式: 返回码|计费点|payStr
        resultCallback = new PayResultCallback() {
            @Override
            public void onResult(int resultCode, String[] pointAndPayStr) {
                // Example: code 0, point 3 and pay string abc send "0|3|abc"; the array needs at
                // least two entries.
                UnityPlayer.UnitySendMessage(handleName, "onPayResult",
                        resultCode + "|" + pointAndPayStr[0] + "|" + pointAndPayStr[1]);
            }
        };
    }

    public static GatewayClient getInstance() {
        if (instance == null) {
            instance = new GatewayClient();
        }
        return instance;
    }

    public void init(Activity activity) {
        channel.isReady(activity);
    }

    public void charge(Activity activity, PayResultCallback callback, int point, boolean isSubs, String position) {
        // The pay string is read from the static PayCall_DeepAug.PayStr at call time, not taken
        // from an argument.
        channel.charge(activity, point, PayCall_DeepAug.PayStr, isSubs, position);
    }

    public void charge(Activity activity, PayResultCallback callback, int point, boolean isSubs) {
        // With no position given, the static PayCall_DeepAug.payPosition is used.
        charge(activity, callback, point, isSubs, PayCall_DeepAug.payPosition);
    }
}
