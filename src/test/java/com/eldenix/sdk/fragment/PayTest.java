package com.eldenix.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenix.sdk.SQGamesSdk;
import com.eldenix.sdk.SdkTestCase;
import com.eldenix.sdk.activity.SdkFragmentActivity;
import com.eldenix.sdk.activity.WebViewActivity;
import com.eldenix.sdk.manager.LoginManager;
import com.eldenix.sdk.manager.SdkCallback;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.utils.Constant;
import com.pellalix.unity.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.server.StandInServer;

/** The game's pay button, the pay screen, coupons, each pay type and the cancel. */
public class PayTest extends SdkTestCase {

    /**
     * Registered as the account's password in loggedIn and typed as the security code in
     * payWithCode; the server accepts it, while "wrong-code" is refused in
     * securityCodeIsCheckedBeforeTheOrderAndByTheServer.
     */
    private static final String PWD = "secret01";

    private UnityPlayerActivity game;
    /**
     * Kept so a test can drive the pay screen's lifecycle to destroy once it is done.
     */
    private ActivityController<SdkFragmentActivity> payScreen;

    private void gameStarted() {
        game = startGame();
        // Until the init success line is on the game screen, the SDK is not ready to take a pay
        // tap.
        waitUntil("init", () -> screenText(game).contains("init onSuccess 10000"));
    }

    /** An account registered on the server and logged in, as choosing a trumpet leaves it. */
    private void loggedIn() {
        // A test that already started the game, such as payIsIgnoredWhenLoggedOutOrWithoutPayInfo,
        // keeps that same activity.
        if (game == null) {
            gameStarted();
        }
        // The callback is left empty; the wait below watches the user singleton instead.
        LoginManager.getInstance().registerRequest(game, "payer01", PWD, new SdkCallback() {
            @Override
            public void onFinished(String info) {
            }

            @Override
            public void onFailure() {
            }
        });
        waitUntil("user set", () -> UserInformation.getInstance().getmUser() != null);
        // Registration alone does not set the login flag, and sdkGamePay starts nothing while
        // logged out.
        UserInformation.getInstance().setLogin(true);
    }

    /** Taps the game's 支付 a second after any earlier tap (sdkGamePay drops fast clicks). */
    private void tapPay() {
        // Advancing the main looper by a second keeps this tap from counting as a fast repeat of
        // the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(game, "支付");
    }

    /** Taps the game's 支付, starts the pay screen as the host would and waits for the server's pay types. */
    private SdkFragmentActivity openPay() {
        tapPay();
        // The intent is consumed here, so a later getNextStartedActivity sees only newer starts.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(SdkFragmentActivity.class.getName(), intent.getComponent().getClassName());
        payScreen = Robolectric.buildActivity(SdkFragmentActivity.class, intent).setup();
        SdkFragmentActivity pay = payScreen.get();
        // The list has children only after the server's pay types arrive.
        waitUntil("pay types", () -> ((ListView) view(pay, "lv_pay")).getChildCount() > 0);
        return pay;
    }

    private static void choose(SdkFragmentActivity pay, int index) {
        ListView list = view(pay, "lv_pay");
        // The row view, its position and its id all use the same index, so index 2 clicks the
        // third row.
        list.performItemClick(list.getChildAt(index), index, index);
    }

    /** Taps 立即支付 with diamond chosen and answers the security-code dialog. */
    private static void payWithCode(SdkFragmentActivity pay, String code) {
        view(pay, "btn_pay").performClick();
        // Clicking 立即支付 with diamond chosen leaves the security-code dialog as the latest dialog.
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertTrue(dialog.isShowing());
        findEdit(dialog.getWindow().getDecorView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the code check, the order request and the callbacks run before the caller asserts.
        settle();
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if the tree has
     * none.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof test sits in the loop condition, so a plain view skips the loop and
        // yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEdit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Each argument is "type paytrade referer", split on single spaces. The -1 limit keeps a
     * trailing empty referer, so "alipay app " gives type alipay, name alipay-app, paytrade app
     * and referer "". With no arguments the server gets an empty list.
     */
    private static void payTypes(String... typeTradeReferer) throws Exception {
        JSONArray list = new JSONArray();
        for (String t : typeTradeReferer) {
            String[] p = t.split(" ", -1);
            list.put(new JSONObject().put("type", p[0]).put("name", p[0] + "-" + p[1]).put("paytrade", p[1]).put("referer", p[2]));
        }
        StandInServer.settings().put("paytype", list);
    }

    @Test
    public void gamePayButtonShowsThePayScreenAndDiamondPaysWithTheSecurityCode() {
        loggedIn();
        SdkFragmentActivity pay = openPay();
        assertEquals("钻石*60", text(pay, "tv_item_name"));
        assertEquals("6.0元", text(pay, "tv_price"));
        // With no sale rate set, no discounted price is shown.
        assertEquals(View.GONE, view(pay, "tv_discount_price").getVisibility());
        String screen = screenText(pay);
        // With the default server settings the list holds 支付宝, 微信支付 and 钻石 in that order.
        assertTrue(screen, screen.contains("支付宝\n") && screen.contains("微信支付\n") && screen.contains("钻石\n"));
        assertEquals(View.VISIBLE, view(pay, "rl_voucher").getVisibility());

        // Index 2 is the 钻石 row.
        choose(pay, 2);
        payWithCode(pay, PWD);
        assertTrue(screenText(game).contains("pay onSuccess 10000"));
        assertTrue(pay.isFinishing());
        payScreen.pause().stop().destroy();
        settle();
    }

    @Test
    public void eachOtherPayTypeGoesItsWay() throws Exception {
        StandInServer.settings().put("coupon", new JSONArray());
        // Indices 0 to 3 follow this order. Only the wechat h5 entry has a referer.
        payTypes("alipay app ", "wechat h5 http://pay.referer.example", "alipay h5 ", "wechat app ");
        loggedIn();

        // Alipay app: the order goes to PayTask, which answers unpaid.
        SdkFragmentActivity pay = openPay();
        // Index 0, alipay app, is chosen by default, so no choose call precedes the click.
        assertEquals("no coupons, no coupon row", View.GONE, view(pay, "rl_voucher").getVisibility());
        view(pay, "btn_pay").performClick();
        waitUntil("alipay result", () -> screenText(game).contains("pay onFailure -10006 error:6001"));
        assertTrue(pay.isFinishing());

        // Wechat h5: the order page with its Referer.
        pay = openPay();
        choose(pay, 1);
        view(pay, "btn_pay").performClick();
        waitUntil("closed", pay::isFinishing);
        WebViewActivity web = next(game, WebViewActivity.class);
        assertEquals("微信支付", text(web, "tv_title"));
        WebView webView = view(web, "webView_dialog");
        // Both h5 types load the server's order page URL in the WebView.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(Constant.BASE_URL + "/pay/page/"));
        assertEquals("http://pay.referer.example", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));

        // Alipay h5: the order page, not as a pay page with a Referer.
        pay = openPay();
        choose(pay, 2);
        view(pay, "btn_pay").performClick();
        waitUntil("closed", pay::isFinishing);
        web = next(game, WebViewActivity.class);
        assertEquals("支付宝支付", text(web, "tv_title"));
        webView = view(web, "webView_dialog");
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(Constant.BASE_URL + "/pay/page/"));
        // The empty referer means the page loads with no extra headers at all, not an empty
        // Referer.
        assertNull(shadowOf(webView).getLastAdditionalHttpHeaders());

        // Wechat app: a toast, and the page stays.
        pay = openPay();
        choose(pay, 3);
        view(pay, "btn_pay").performClick();
        waitUntil("toast", () -> "不支持该充值方式,请联系客服".equals(lastToast()));
        // The unsupported type leaves the screen open and starts nothing on the game.
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(game).getNextStartedActivity());

        // No pay types at all: 立即支付 has nothing to pay with.
        payTypes();
        tapPay();
        // The list stays empty here, so settle replaces openPay's wait for rows.
        pay = Robolectric.buildActivity(SdkFragmentActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        settle();
        view(pay, "btn_pay").performClick();
        assertFalse(pay.isFinishing());
    }

    @Test
    public void saleRateAndCouponsSetThePrice() throws Exception {
        StandInServer.settings().put("sale", 0.8);
        loggedIn();
        SdkFragmentActivity pay = openPay();
        TextView discount = view(pay, "tv_discount_price");
        assertEquals(View.VISIBLE, discount.getVisibility());
        // The text is the plain double product (6.0 * 0.8 prints as 4.800000000000001).
        assertEquals(6.0 * 0.8 + "元", discount.getText().toString());
        TextView price = view(pay, "tv_price");
        // The full price stays on screen, struck through.
        assertTrue((price.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Leaves this screen so the next openPay builds a fresh one.
        view(pay, "tv_back").performClick();

        // A rate of 1 means no sale, so the discounted price is hidden.
        StandInServer.settings().put("sale", 1);
        pay = openPay();
        assertEquals(View.GONE, view(pay, "tv_discount_price").getVisibility());
        view(pay, "tv_vouchers").performClick();
        settle();
        ListView vouchers = view(pay, "lv_voucher");
        // The default server settings hold two coupons.
        assertEquals(2, vouchers.getChildCount());
        String screen = screenText(pay);
        assertTrue(screen, screen.contains("满6减1\n") && screen.contains("满100减10\n") && screen.contains("¥10\n"));
        // Back from the coupon list returns to the pay list rather than closing the screen.
        view(pay, "tv_back").performClick();
        settle();
        assertTrue("back on the pay screen", view(pay, "lv_pay").isShown());
        view(pay, "tv_vouchers").performClick();
        settle();
        vouchers = view(pay, "lv_voucher");

        // The second row, 满100减10, is refused with a toast and the coupon list stays.
        view(vouchers.getChildAt(1), "go_pay").performClick();
        settle();
        assertEquals("优惠券无法使用", lastToast());
        assertTrue("still on the coupon list", view(pay, "lv_voucher").isShown());

        view(vouchers.getChildAt(0), "go_pay").performClick();
        settle();
        assertTrue(view(pay, "lv_pay").isShown());
        assertEquals("满6减1", text(pay, "tv_vouchers"));
        // The 满6减1 coupon gives 6.0 − 1 = 5.0元.
        assertEquals("5.0元", text(pay, "tv_discount_price"));

        // The diamond order pays with the coupon: the server spends it, so it is gone next time.
        choose(pay, 2);
        payWithCode(pay, PWD);
        assertTrue(screenText(game).contains("pay onSuccess 10000"));
        pay = openPay();
        view(pay, "tv_vouchers").performClick();
        settle();
        // After the coupon is spent, the server lists only the one coupon left.
        assertEquals(1, ((ListView) view(pay, "lv_voucher")).getChildCount());
    }

    @Test
    public void securityCodeIsCheckedBeforeTheOrderAndByTheServer() {
        loggedIn();
        SdkFragmentActivity pay = openPay();
        choose(pay, 2);

        // Each call reopens the dialog with 立即支付. The empty code and the 33-character code fail
        // before any order, and the wrong code is refused by the server.
        payWithCode(pay, "");
        assertEquals("安全码不能为空", lastToast());
        payWithCode(pay, "123456789012345678901234567890123");
        assertEquals("安全码不能超过32位", lastToast());
        payWithCode(pay, "wrong-code");
        assertEquals("安全码错误", lastToast());

        // The negative button closes the dialog with no pay callback, and the screen stays open.
        view(pay, "btn_pay").performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();

        assertFalse(pay.isFinishing());
        assertFalse(screenText(game).contains("pay on"));
    }

    @Test
    public void backButtonAndBackKeyCancelThePayment() {
        loggedIn();
        SdkFragmentActivity pay = openPay();
        // tv_back cancels through the pay callback with -10006.
        view(pay, "tv_back").performClick();
        assertTrue(pay.isFinishing());
        assertTrue(screenText(game).contains("pay onFailure -10006 支付取消"));

        pay = openPay();
        // Both the down and up events are sent, as a real back key press would send them.
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertTrue(pay.isFinishing());
        // Splitting with -1 gives one more piece than there are matches, so this checks exactly
        // two cancel lines, one for each way out.
        assertEquals(2, screenText(game).split("pay onFailure -10006 支付取消", -1).length - 1);
    }

    @Test
    public void payIsIgnoredWhenLoggedOutOrWithoutPayInfo() {
        // Only started, never logged in.
        gameStarted();
        tapPay();
        assertNull("not logged in", shadowOf(game).getNextStartedActivity());

        loggedIn();
        // A null PayInfo is ignored even when logged in.
        SQGamesSdk.getInstance().sdkGamePay(game, null);
        assertNull("no PayInfo", shadowOf(game).getNextStartedActivity());

        tap(game, "退出登录");
        // tapPay waits a second first, so this tap is not dropped as a fast repeat.
        tapPay();
        assertNull("logged out", shadowOf(game).getNextStartedActivity());
        // None of the three attempts reaches either pay callback.
        assertFalse(screenText(game).contains("pay on"));
    }
}
