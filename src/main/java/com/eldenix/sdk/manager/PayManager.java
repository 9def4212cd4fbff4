/*
 * Handles payments. The code asks the server which pay types apply to an amount, creates a pay
 * order, and runs an app payment through the Alipay library's PayTask. The two request methods
 * send the current user's account name with their fields and hand the server's data back to the
 * caller's SdkCallback as a string. alipayV2 runs PayTask on a new thread and posts the result map
 * to mHandler. The handler reports it to the callback registered under 4, and shows a toast for
 * most failures. Both request methods read the user that loginSuccessCallback stores in
 * UserInformation.
 */
package com.eldenix.sdk.manager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.eldenix.sdk.alipay.AuthResult;
import com.eldenix.sdk.alipay.PayResult;
import com.eldenix.sdk.callback.CallbackManager;
import com.eldenix.sdk.model.HttpRequestEntity;
import com.eldenix.sdk.model.PayInfo;
import com.eldenix.sdk.model.PaymentType;
import com.eldenix.sdk.model.RequestModel;
import com.eldenix.sdk.model.ResultCode;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.network.DataCallback;
import com.eldenix.sdk.network.DoRequestUtils;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.SDKUtil;

import java.util.Map;

public class PayManager {
    public static final String TAG = PayManager.class.getSimpleName();
    private static PayManager instance;

    public static final String PAY_TYPE_ALIPAY = "alipay";
    public static final String PAY_TYPE_WECHAT = "wechat";
    public static final String PAY_TYPE_DIAMOND = "diamond";


    public static final String PAY_TRADE_H5 = "h5";
    public static final String PAY_TRADE_APP = "app";

    /**
     * Message.what codes that tell mHandler whether a message carries a payment result or an
     * authorization result.
     */
    private final int SDK_PAY_FLAG = 1;
    private final int SDK_AUTH_FLAG = 2;

    public static PayManager getInstance(){
        if (instance == null){
            synchronized(PayManager.class){
                if (instance == null){
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }


    /**
     * The amount is sent as the string from String.valueOf; for example, 6.0 goes as "6.0". On
     * code 1 the whole data object goes back to the caller as a JSON string.
     */
    public void getPayTypeRequest(final Activity activity, double amount, final SdkCallback callback){

        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String errorMsg) {
                Logger.e("getPayTypeRequest error:" + errorMsg);
                SDKUtil.showToastByData(activity, errorMsg);
                callback.onFailure();
            }

            @Override
            public void callbackSuccess(ResultCode resultCode) {
                Logger.i("getPayTypeRequest success:" + resultCode.toString());
                if (resultCode.code == 1) {
                    callback.onFinished(resultCode.data.toString());
                } else {
                    Logger.e("getPayTypeRequest fail");
                    CommonUtils.showToast(activity, resultCode.msg);
                    callback.onFailure();
                }
            }
        };

        Bundle bundle = new Bundle();
        // The account name comes from the user that a successful login set.
        bundle.putString("userid", UserInformation.getInstance().getmUser().getLogin_account());
        bundle.putString("money", String.valueOf(amount));
        HttpRequestEntity requestEntity = new HttpRequestEntity(bundle);
        DoRequestUtils.doRequest(activity,dataCallback,new RequestModel(UrlManager.getInstance().getUrlByName("PAY_TYPE_URL"),activity,requestEntity));
    }


    /**
     * Sends the chosen pay type and trade mode, the coupon, and the fields of payInfo. A transport
     * error shows its message and reports onFailure.
     */
    public void createPayOrder(Activity activity,PaymentType paymentType, String couponId, PayInfo payInfo, final SdkCallback callback){

        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String errorMsg) {
                CommonUtils.showToast(activity, errorMsg);
                callback.onFailure();
            }

            @Override
            public void callbackSuccess(ResultCode resultCode) {
                Logger.i("createPayOrder success:" + resultCode.toString());
                if (resultCode.code == 1) {
                    // The order data can come as a plain string in dataStr or as a JSON object.
                    // dataStr is used when it is non-empty; otherwise data is turned into a
                    // string.
                    if(TextUtils.isEmpty(resultCode.dataStr)){
                        callback.onFinished(resultCode.data.toString());
                    }else{
                        callback.onFinished(resultCode.dataStr);
                    }
                } else {
                    Logger.e("createPayOrder fail");
                    CommonUtils.showToast(activity, resultCode.msg);
                    callback.onFailure();
                }
            }
        };
        Bundle bundle = new Bundle();
        bundle.putString("userid", UserInformation.getInstance().getmUser().getLogin_account());
        bundle.putString("paytype", paymentType.getType());
        bundle.putString("paytrade", paymentType.getPayTrade());
        bundle.putString("couponid", couponId);

        bundle.putString("secondcode", payInfo.getPayPwd());
        bundle.putString("orderid", payInfo.getCpOrderId());
        bundle.putString("roleid", payInfo.getRoleId());
        bundle.putString("rolename", payInfo.getRoleName());
        bundle.putString("serverid", payInfo.getServerId());
        // Money goes as a double here, while getPayTypeRequest sends it as a string.
        bundle.putDouble("money", payInfo.getMoney());
        bundle.putString("goods", payInfo.getGoodsName());
        bundle.putString("goodsDesc", payInfo.getGoodsDesc());
        bundle.putString("ext", payInfo.getExtParams());
        HttpRequestEntity requestEntity = new HttpRequestEntity(bundle);
        DoRequestUtils.doRequest(activity,dataCallback,new RequestModel(UrlManager.getInstance().getUrlByName("PAY_URL"),activity,requestEntity));
    }


    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that creates
     * PayManager, so the payment results posted from the pay thread are handled there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (resultStatus.equals("9000")) {
                        Logger.printLog(TAG, "支付成功 resultStatus:" + resultStatus + " resultInfo:" + resultInfo);
                        CallbackManager.getInstance().getCallback(4).onSuccess(10000, new Bundle());
                    } else {
                        Logger.printLog(TAG, "支付失败 resultStatus:" + resultStatus + " resultInfo:" + resultInfo);

                        String tip = "";
                        if (resultStatus.equals("4000")) {
                            tip = "订单支付失败";
                        } else if (resultStatus.equals("5000")) {
                            tip = "订单重复请求";
                        } else if (resultStatus.equals("6001")) {
                            // Status 6001 reports the failure without a toast and returns before
                            // the shared toast below.
                            CallbackManager.getInstance().getCallback(4).onFailure(-10006, "error:" + resultStatus);
                            return;
                        } else if (resultStatus.equals("6002")) {
                            tip = "网络连接出错";
                        } else if (resultStatus.equals("6004")) {
                            tip = "支付结果未知，请查看游戏到账情况";
                        } else if (resultStatus.equals("8000")) {
                            tip = "正在处理中……";
                        } else {
                            tip = "其它支付错误";
                        }
                        // The toast joins the tip and the raw status code; for example, status
                        // 6002 shows the network-error tip followed by 6002. Every status except
                        // 9000, including 6001, reports -10006 with the status in the message.
                        CommonUtils.showToast(SdkAppManager.getInstance().getContext(), tip + "，状态码：" + resultStatus);
                        CallbackManager.getInstance().getCallback(4).onFailure(-10006, "error:" + resultStatus);
                    }
                    break;
                }
                // An authorization result is only logged and triggers no callback. Success needs
                // status 9000 and a result code of 200.
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Logger.printLog(TAG, "授权成功");
                    } else {
                        // 其他状态值则为授权失败
                        Logger.printLog(TAG, "授权失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public void alipayV2(final Activity activity, final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask is built on the SDK's current context, cast to Activity, so that context
                // must be an Activity when the payment starts.
                Activity context = (Activity) SdkAppManager.getInstance().getContext();
                PayTask alipay = new PayTask(context);
                // payV2 does not return until the payment flow ends, which is why this runs on its
                // own thread rather than the caller's.
                Map<String, String> result = alipay.payV2(orderInfo,true);
                Logger.printLog(TAG,"msp"+result.toString());

                // The result map travels as msg.obj under SDK_PAY_FLAG, so mHandler takes the
                // payment-result branch on its own thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


}
