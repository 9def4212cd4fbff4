package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay client SDK's PayTask (com.alipay.sdk.app.PayTask). A billing stand-in:
 * no payment is ever made, and every order is answered as not paid (resultStatus 6001, the user
 * did not pay).
 */
public class PayTask {

    private static final String TAG = "PayTask";

    public PayTask(Activity activity) {
    }

    /**
     * Answers at once with the "not paid" result; the real call blocks until the payment flow ends.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Log.i(TAG, "payV2 (stand-in, no payment made): " + orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户未支付");
        return result;
    }
}
