/*
 * Feeds PayManager's private handler fabricated Alipay result maps and checks how each
 * resultStatus reaches the game's screen and the toast. alipayAnswers gets the "mHandler" field
 * from the PayManager singleton by reflection, posts a message of kind 1 whose obj is a map
 * holding resultStatus, result and memo, and then calls settle() before the caller asserts. The
 * single test first waits for the init callback. It then checks 9000 as a success, 6001 as a
 * failure with no toast, and six other codes whose toast is the tip text followed by the status
 * code.
 */
package com.eldenix.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;

import com.eldenix.sdk.SdkTestCase;
import com.pellalix.unity.UnityPlayerActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** Each Alipay result status as PayManager's handler maps it to pay callback 4. */
public class PayManagerTest extends SdkTestCase {

    /** Hands the handler a result the way alipayV2 does after PayTask answers. */
    private static void alipayAnswers(String status) throws Exception {
        // The handler field is private, so it is opened with setAccessible before field.get reads
        // it from the singleton.
        Field field = PayManager.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "");
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        ((Handler) field.get(PayManager.getInstance())).sendMessage(msg);
        settle();
    }

    @Test
    public void eachAlipayStatusReachesThePayCallback() throws Exception {
        UnityPlayerActivity game = startGame();
        waitUntil("init", () -> screenText(game).contains("init onSuccess 10000"));

        alipayAnswers("9000");
        assertTrue(screenText(game).contains("pay onSuccess 10000"));
        alipayAnswers("6001");
        assertTrue(screenText(game).contains("pay onFailure -10006 error:6001"));
        // After 9000 and 6001 no toast has been shown, so any toast here would have come from the
        // handler's 6001 branch.
        assertNull("6001 shows no toast", lastToast());

        // Each row pairs a status with the start of its expected toast; 1234 is not among the
        // listed codes, so it checks the fallback text.
        String[][] tips = {
                {"4000", "订单支付失败"}, {"5000", "订单重复请求"}, {"6002", "网络连接出错"},
                {"6004", "支付结果未知，请查看游戏到账情况"}, {"8000", "正在处理中……"}, {"1234", "其它支付错误"}};
        for (String[] tip : tips) {
            alipayAnswers(tip[0]);
            // For example, status 4000 must toast "订单支付失败，状态码：4000", with the tip and the code
            // joined by the fixed "，状态码：" text.
            assertEquals(tip[1] + "，状态码：" + tip[0], lastToast());
            assertTrue(screenText(game).contains("pay onFailure -10006 error:" + tip[0]));
        }
    }
}
