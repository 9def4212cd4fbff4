/*
 * Drives WebViewActivity under Robolectric, opening pages either through UrlManager.startWebView
 * or from the float menu. Each open calls pageFrom, which stores the started activity, its
 * DWebView and that view's ShadowWebView in the web, webView and page fields, and every later
 * helper reads them. Links, load errors and script calls never go through a real browser: they are
 * fed straight to the WebView's client and to the interface registered as "jsApi". Results are
 * then read back from the shadow's records (loaded URL, headers, goBack, reload, clearCache), the
 * activity's finishing flag, toasts, the clipboard and the account stores.
 */
package com.eldenix.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import com.eldenix.sdk.SdkTestCase;
import com.eldenix.sdk.manager.AccountManager;
import com.eldenix.sdk.manager.UrlManager;
import com.eldenix.sdk.model.Account;
import com.eldenix.sdk.model.SQUserInfo;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.utils.image.FileUtils;
import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.pellalix.unity.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

import wendu.dsbridge.DWebView;

/** WebViewActivity on the stand-in server's pages, and the JS bridge its pages call. */
public class WebViewActivityTest extends SdkTestCase {

    /**
     * Replaced on every open or pageFrom call, so once a test opens a second page, the asserts
     * only concern the newest activity.
     */
    private WebViewActivity web;
    private DWebView webView;
    /**
     * The shadow does not render anything; it only records what the WebView was asked to do, and
     * those records are what the tests assert on.
     */
    private ShadowWebView page;

    /** The game opens a page (the way the SDK's screens do, through UrlManager). */
    private void open(Activity from, String url, String title, Bundle extras) {
        // startWebView only sends the intent to start the activity; pageFrom then builds that
        // activity from the intent the caller started.
        UrlManager.getInstance().startWebView(from, url, title, extras);
        pageFrom(from);
    }

    /** Starts the page the activity asked for. */
    private void pageFrom(Activity from) {
        // The activity is built from the intent that `from` started, so `from` must be the
        // activity that actually called startActivity (the game activity for float-menu pages).
        web = next(from, WebViewActivity.class);
        // Looked up by its resource name; this sets the webView field, which link, loadError and
        // jsApi all use.
        webView = view(web, "webView_dialog");
        page = shadowOf(webView);
    }

    /** A link tapped on the page: the WebView asks its client first. */
    private boolean link(String url) {
        return page.getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** The WebView reports a failed load, of the page itself or of one of its parts. */
    private void loadError(String url, boolean mainFrame) {
        // Both objects are minimal anonymous implementations, since the client only needs the URL,
        // the main-frame flag and the error. The error is always a host-lookup failure, so only
        // the mainFrame flag changes the outcome.
        page.getWebViewClient().onReceivedError(webView, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            // false stands for a failed sub-resource such as an image, and true for the page
            // itself. The failure test expects only the true case to finish the activity.
            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        }, new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
    }

    private JsApi jsApi() {
        // The name must match the one the activity registers its bridge under. Otherwise this
        // returns null and the first call throws a NullPointerException.
        return (JsApi) page.getJavascriptInterface("jsApi");
    }

    /**
     * Reads the arguments as key, value pairs. json() with no arguments gives {}, and an odd count
     * makes kv[i + 1] run past the end of the array and throw.
     */
    private static JSONObject json(String... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put(kv[i], kv[i + 1]);
        }
        return o;
    }

    /** A view shown in any window (the float logo and menu are popup windows). */
    private static <T extends View> T shown(String name) {
        // WindowManagerGlobal lists the root view of every window, including popup windows that
        // belong to no activity's view tree. That is how the float logo and menu are found.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View found = view(root, name);
            // isShown also checks every ancestor and the window, so a view left in a hidden popup
            // is skipped. If no window has a shown match, the method returns null.
            if (found != null && found.isShown()) {
                // This cast is unchecked; a view of the wrong type fails with a ClassCastException
                // at the caller's assignment, not here.
                return (T) found;
            }
        }
        return null;
    }

    @Test
    public void floatMenuPageSyncsTheAccountAndLogsOut() throws Exception {
        // setup() takes the activity through create, start and resume. The controller is kept so
        // the test can pause and resume it later.
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity game = controller.get();
        // The SDK must report successful init (code 10000) on the game screen before the session
        // is faked.
        waitUntil("init", () -> screenText(game).contains("init onSuccess 10000"));
        // A logged-in session; the float logo shows on the next resume.
        SQUserInfo user = new SQUserInfo();
        user.setLogin_account("player1");
        user.setLogin_token("token1");
        // The user is put in place directly, without going through the login screens.
        UserInformation.getInstance().setmUser(user);
        UserInformation.getInstance().setLogin(true);
        controller.pause().resume();
        settle();
        View logo = shown("iv_small_logo");
        long t = SystemClock.uptimeMillis();
        // A DOWN, then an UP 50 ms later at the same point (5, 5), counts as a tap and not a drag,
        // so the menu opens.
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        settle();
        TextView label = shown("tv_float_username");
        assertEquals("player1", label.getText().toString());
        GridView menu = shown("gv_menu");
        // Position 0 is the account item, the first in the default menu order.
        menu.performItemClick(null, 0, 0); // 账号

        // The menu item started WebViewActivity from the game activity, not from a popup, so the
        // page is picked up from game.
        pageFrom(game);
        assertEquals("用户中心", text(web, "tv_title"));
        // Only the part before "?" is fixed; the query string appended after it changes with the
        // session.
        assertTrue(page.getLastLoadedUrl().startsWith(UrlManager.getInstance().getUrlByName("SDK_FLOAT_URL") + "?"));

        // The page switches the game account: saved in both stores, shown in the float menu.
        assertEquals("", jsApi().sdkCall("sdkSyncAccount", json("account", "player2", "token", "token2")));
        // An empty reply string means the sync succeeded; the new name and token must now be the
        // most recent account.
        Account latest = AccountManager.getInstance().getRecentlyLoginAccount(game);
        assertEquals("player2 token2", latest.getName() + " " + latest.getToken());
        // The file store holds JSON, so the token appears in quotes.
        assertTrue(FileUtils.readFile(game, "eldenix_sdk.info").contains("\"token2\""));
        assertEquals("player2", ApplicationPrefUtils.getString(game, "SHOW_ACCOUNT", ""));
        // label is the view found before the sync; its text is updated in place without reopening
        // the menu.
        assertEquals("player2", label.getText().toString());
        // No account: nothing saved.
        jsApi().sdkCall("sdkSyncAccount", json("account", "", "token", "token3"));
        // Even though a token was sent, an empty account is ignored and player2 stays the most
        // recent account.
        assertEquals("player2", AccountManager.getInstance().getRecentlyLoginAccount(game).getName());

        // Logout has its own bridge method rather than going through sdkCall. It both closes the
        // page and logs the game out.
        jsApi().sdkLogout();
        assertTrue(web.isFinishing());
        assertTrue(screenText(game).contains("logout onSuccess 10000"));
        assertFalse(UserInformation.getInstance().isLogin());
    }

    @Test
    public void pageShowsItsTitleAndBackWalksTheHistoryThenCloses() {
        // Each test builds a fresh game activity and opens its own page.
        UnityPlayerActivity game = startGame();
        String url = UrlManager.getInstance().getUrlByName("FIND_PWD_URL");
        open(game, url, "找回密码", null);
        assertEquals("找回密码", text(web, "tv_title"));
        assertEquals(url, page.getLastLoadedUrl());
        // A page opened without extras sends no extra headers, so the shadow records null.
        assertNull(page.getLastAdditionalHttpHeaders());
        // The shadow keeps no history of its own; pushing entries here is what lets the back
        // button go back instead of closing.
        page.pushEntryToHistory(url);

        String next = UrlManager.getInstance().getUrlByName("USER_AGREEMENT") + "/2";
        // A plain http link on an ordinary page is loaded by the client itself, and because it has
        // no pagestyle parameter the orientation stays unspecified.
        assertTrue(link(next));
        assertEquals(next, page.getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, web.getRequestedOrientation());
        page.pushEntryToHistory(next);

        // With two entries in the history, the back button goes back one page and leaves the
        // activity open.
        view(web, "tv_back").performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        // With the history walked back, the back key has nothing left to go back to, so the
        // activity finishes and its WebView is destroyed.
        web.onBackPressed();
        assertTrue(web.isFinishing());
        assertTrue(page.wasDestroyCalled());
    }

    @Test
    public void aFailedPartOfThePageKeepsItOpenAFailedPageClosesIt() {
        UnityPlayerActivity game = startGame();
        String url = UrlManager.getInstance().getUrlByName("FIND_PWD_URL");
        open(game, url, "找回密码", null);
        // A failed sub-resource (mainFrame false) leaves the page open.
        loadError(url + "/logo.png", false);
        assertFalse(web.isFinishing());
        // A failed load of the page itself closes the activity.
        loadError(url, true);
        assertTrue(web.isFinishing());
    }

    @Test
    public void payPagesSendTheirRefererAndPageStyleTurnOtherPages() {
        UnityPlayerActivity game = startGame();
        // Both extras travel through startWebView; isForPay marks the page as a pay page and
        // referer gives the header value.
        Bundle pay = new Bundle();
        pay.putBoolean("isForPay", true);
        pay.putString("referer", "http://pay.referer.example");
        // Builds the order page URL by replacing the init path of INIT_URL; for example,
        // host/sdk/init becomes host/pay/page/SI1.
        String order = UrlManager.getInstance().getUrlByName("INIT_URL").replace("/sdk/init", "/pay/page/SI1");
        open(game, order, "微信支付", pay);
        assertEquals(order, page.getLastLoadedUrl());
        // Pay pages are loaded with a Referer header taken from the extra.
        assertEquals("http://pay.referer.example", page.getLastAdditionalHttpHeaders().get("Referer"));
        // Links inside a pay page keep the header and never turn the screen.
        assertTrue(link(order + "?pagestyle=1"));
        assertEquals("http://pay.referer.example", page.getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, web.getRequestedOrientation());

        String news = UrlManager.getInstance().getUrlByName("FIND_PWD_URL");
        // Opening again replaces web, webView and page, so the next asserts concern the notice
        // page.
        open(game, news, "公告", null);
        assertTrue(link(news + "?pagestyle=1"));
        // On an ordinary page, pagestyle=1 turns the screen to sensor landscape and pagestyle=2 to
        // sensor portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, web.getRequestedOrientation());
        // Links on an ordinary page carry no extra headers.
        assertNull(page.getLastAdditionalHttpHeaders());
        assertTrue(link(news + "?pagestyle=2"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, web.getRequestedOrientation());
    }

    @Test
    public void appSchemesGoToTheirAppElseAToast() {
        UnityPlayerActivity game = startGame();
        // With activity checking on, startActivity throws when no activity resolves the intent, so
        // the no-app case below goes down the app's failure path.
        shadowOf(app).checkActivities(true);
        String[] schemes = {"weixin://", "alipays://", "alipay://", "tel://", "mqqapi://", "mqq://",
                "mqqopensdkapi://", "mqqwpa://", "mailto://"};
        String url = UrlManager.getInstance().getUrlByName("FIND_PWD_URL");
        for (String scheme : schemes) {
            String target = scheme + "pay?order=SI1";
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
            ResolveInfo taker = new ResolveInfo();
            taker.activityInfo = new ActivityInfo();
            taker.activityInfo.packageName = "com.example.payapp";
            taker.activityInfo.name = "com.example.payapp.Pay";
            // Registers an app for exactly this ACTION_VIEW intent so that the scheme resolves.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, taker);
            // A fresh page is opened each round because the previous one has already finished.
            open(game, url, "支付", null);
            assertTrue(scheme, link(target));
            // filterEquals compares action, data, type, class, package and categories but not
            // extras, so the started intent must be ACTION_VIEW on exactly the tapped URI.
            assertTrue(scheme, view.filterEquals(shadowOf(web).getNextStartedActivity()));
            assertTrue(web.isFinishing());
        }
        // No app takes it: a toast, and the page closes.
        open(game, url, "支付", null);
        // No app was registered for this URI, so starting it fails.
        assertTrue(link("alipays://platformapi/startapp?x=1"));
        // The toast is posted to the main looper; idling runs it before lastToast reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请检查相关应用是否已经安装", lastToast());
        assertNull(shadowOf(web).getNextStartedActivity());
        assertTrue(web.isFinishing());
        // Other schemes are left to the WebView.
        open(game, url, "支付", null);
        assertFalse(link("intent://pay#Intent;end"));
        assertFalse(web.isFinishing());
    }

    @Test
    public void pageScriptsCallTheBridge() throws Exception {
        UnityPlayerActivity game = startGame();
        open(game, UrlManager.getInstance().getUrlByName("FIND_PWD_URL"), "客服", null);

        // sdkCopy replies with an empty string and puts the msg value on the clipboard.
        assertEquals("", jsApi().sdkCall("sdkCopy", json("msg", "QQ 123456")));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("QQ 123456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The confirmation toast is posted, so it only shows after the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已复制到剪贴板", lastToast());

        jsApi().sdkCall("sdkToast", json("msg", "领取成功"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("领取成功", lastToast());

        // Scripts call in on the bridge's own thread; the WebView is called on the main one.
        JSONObject none = json();
        // join() makes sure both calls have returned before the checks, so the zero counts below
        // prove the work was posted to the main thread rather than run on this one.
        Thread bridge = new Thread(() -> {
            jsApi().sdkCall("sdkReload", none);
            jsApi().sdkCall("sdkClearWeb", none);
        });
        bridge.start();
        bridge.join();
        assertEquals(0, page.getReloadInvocations());
        assertFalse(page.wasClearCacheCalled());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.getReloadInvocations());
        // didClearCacheIncludeDiskFiles is true only when clearCache was called with true.
        assertTrue(page.wasClearCacheCalled() && page.didClearCacheIncludeDiskFiles());

        // sdkOpenApp starts an installed app from the game.
        ComponentName box = new ComponentName("com.example.gamebox", "com.example.gamebox.Main");
        // A launcher activity is registered so the package manager has a launch intent for this
        // package.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(box);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(box, launcher);
        jsApi().sdkCall("sdkOpenApp", json("msg", "com.example.gamebox"));
        // The app is started from the game activity, not from the WebView page.
        assertEquals(box, shadowOf(game).getNextStartedActivity().getComponent());
        jsApi().sdkCall("sdkOpenApp", json("msg", "com.example.absent"));
        // For a package that is not installed, nothing is started and no exception is thrown.
        assertNull(shadowOf(game).getNextStartedActivity());

        // sdkGetScreen shows the account picture dialog over the game.
        jsApi().sdkCall("sdkGetScreen", json("account", "ys123456", "pwd", "Abc12345"));
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fields show the account and password taken from the call's JSON.
        assertEquals("ys123456", ((TextView) view(latestDialog(), "tv_save_account")).getText().toString());
        assertEquals("Abc12345", ((TextView) view(latestDialog(), "tv_save_pwd")).getText().toString());
        assertTrue(latestDialog().isShowing());

        // An unknown method gets the code -1 reply and does nothing.
        JSONObject reply = new JSONObject(jsApi().sdkCall("sdkShare", json("msg", "x")));
        assertEquals(-1, reply.getInt("code"));
        assertEquals("no such method! , methodName:sdkShare", reply.getString("msg"));
        shadowOf(Looper.getMainLooper()).idle();
        // The last toast is still the earlier one, so the unknown call showed nothing.
        assertEquals("领取成功", lastToast());

        // sdkCloseBox takes no arguments and finishes the page.
        jsApi().sdkCall("sdkCloseBox", json());
        assertTrue(web.isFinishing());
    }
}
