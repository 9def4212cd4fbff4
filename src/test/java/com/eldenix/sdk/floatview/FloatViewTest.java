/*
 * Exercises the floating logo popup and the menu popup it opens on the game activity after a
 * login. loggedInGame keeps the activity's ActivityController in the controller field so tests can
 * pause, stop and destroy it later, and popup() returns whichever PopupWindow was shown last: the
 * logo, or the FloatDialog menu after openMenu. Menu taps go through pick, which returns the
 * intent the game activity started; fetch then requests that intent's URL from the test server to
 * prove the page really answers. The server's "floatView" settings decide which menu items appear,
 * so tests change them before logging in.
 */
package com.eldenix.sdk.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldenix.sdk.SdkTestCase;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.utils.Constant;
import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.pellalix.unity.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** The floating logo and its menu on the game stand-in after login. */
public class FloatViewTest extends SdkTestCase {

    /**
     * Set by loggedInGame; a test that never calls it leaves it null.
     */
    private ActivityController<UnityPlayerActivity> controller;

    @Test
    public void logoShowsWhereSavedSnapsWhenDraggedSlidesWhenIdleAndOpensTheMenu() throws Exception {
        // Saved side 2 places the logo at the right edge, and the saved y is used as it stands.
        ApplicationPrefUtils.setInt(app, "KEY_FLOAT_SIDE", 2);
        ApplicationPrefUtils.setInt(app, "KEY_FLOAT_Y", 120);
        UnityPlayerActivity game = loggedInGame();
        PopupWindow ball = popup();
        assertTrue(ball.isShowing());
        // The x position is the screen width minus the logo size; for example, a width of 720 and
        // a size of 60 gives 660.
        assertEquals(FloatViewManager.screenWidth - ((FloatView) ball).getFloatSize(), params(ball).x);
        assertEquals(120, params(ball).y);

        ImageView logo = view(ball.getContentView(), "iv_small_logo");
        View small = view(ball.getContentView(), "rl_layout_small");
        // After 3.4 s of idle time the logo has not moved yet; the slide is run task by task
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
        assertEquals(0f, small.getTranslationX(), 0.01f);
        // Frame by frame, a bounded number: the slide must come to rest, not restart itself.
        for (int task = 0; task < 300 && !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero(); task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue("the slide ends", shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
        // At rest, the logo is shifted right by half its width and shows the hide drawable.
        assertEquals("half off the right edge", logo.getWidth() / 2f, small.getTranslationX(), 0.01f);
        assertEquals(ResourceMan.getDrawableId(app, "sdk_floatview_logo_hide"), shadowOf(logo.getDrawable()).getCreatedFromResId());

        // The drag starts at (300, 130) and ends at (100, 300), in the left part of the screen, so
        // the logo snaps to x = 0 and the left side (1) is saved.
        touch(logo, MotionEvent.ACTION_DOWN, 300, 130);
        touch(logo, MotionEvent.ACTION_MOVE, 100, 300);
        touch(logo, MotionEvent.ACTION_UP, 100, 300);
        assertEquals("snapped left", 0, params(ball).x);
        assertEquals(1, ApplicationPrefUtils.getInt(app, "KEY_FLOAT_SIDE", 0));
        // The saved y is whatever y the window ended at after the drag.
        assertEquals(params(ball).y, ApplicationPrefUtils.getInt(app, "KEY_FLOAT_Y", -1));

        PopupWindow menu = openMenu(logo);
        assertEquals("floater", ((TextView) view(menu.getContentView(), "tv_float_username")).getText().toString());
        // With the default settings, the menu has these six items in this order.
        assertEquals(List.of("账号", "礼包", "公告", "客服", "盒子", "优惠券"), titles(menu));
        // Picking an item also closes the menu.
        Intent page = pick(game, menu, "礼包");
        assertFalse(menu.isShowing());
        assertEquals("com.eldenix.sdk.activity.WebViewActivity", page.getComponent().getClassName());
        // fetch starts with the status code, so "200" means the server served the page.
        assertTrue(fetch(page.getStringExtra("url")).startsWith("200"));
    }

    @Test
    public void menuLogoutAsksFirstAndCancelKeepsTheSession() {
        UnityPlayerActivity game = loggedInGame();
        PopupWindow ball = popup();
        View logo = view(ball.getContentView(), "iv_small_logo");

        // Tapping logout first opens a confirmation AlertDialog; here its negative button cancels.
        view(openMenu(logo).getContentView(), "tv_float_logout").performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // 取 消
        settle();
        // Cancelling reports failure code -10005 to the game and leaves both the session and the
        // logo in place.
        assertTrue(screenText(game).contains("logout onFailure -10005 logout cancel!"));
        assertTrue(UserInformation.getInstance().isLogin());
        assertTrue(ball.isShowing());

        // The second time round the positive button confirms, which ends the session and hides the
        // logo.
        view(openMenu(logo).getContentView(), "tv_float_logout").performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(screenText(game).contains("logout onSuccess 10000"));
        assertFalse(UserInformation.getInstance().isLogin());
        assertFalse(ball.isShowing());
    }

    @Test
    public void pauseAndStopHideTheLogoAndDestroyRemovesIt() {
        UnityPlayerActivity game = loggedInGame();
        PopupWindow ball = popup();
        // Pausing hides the logo; resuming shows the same popup again.
        controller.pause();
        settle();
        assertFalse(ball.isShowing());
        controller.resume();
        settle();
        assertTrue(ball.isShowing());

        controller.pause().stop();
        // Once the activity is stopped, even a direct showFloatView call does not show the logo.
        FloatViewManager.getInstance().showFloatView(game);
        settle();
        assertFalse("stopped: not shown again", ball.isShowing());
        controller.destroy();
        settle();
        // After destroy, a new activity gets a new popup, and its content view is built on the new
        // activity's context.
        UnityPlayerActivity again = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        settle();
        assertNotSame("a new logo for the new activity", ball, popup());
        assertTrue(popup().isShowing());
        assertSame(again, popup().getContentView().getContext());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void initConfigDecidesTheOptionalMenuItems() throws Exception {
        // With these settings the box and coupon items drop out and 公众号 is added at the end.
        StandInServer.settings().put("floatView", new JSONObject(
                "{\"gameBox\": {\"appname\": \"\", \"appurl\": \"\"}, \"actv\": {\"open\": 0}, \"mp\": {\"open\": 1}}"));
        loggedInGame();
        PopupWindow menu = openMenu(view(popup().getContentView(), "iv_small_logo"));
        assertEquals(List.of("账号", "礼包", "公告", "客服", "公众号"), titles(menu));
    }

    @Test
    public void eachItemOpensItsOwnSignedPageAndTheBoxOpensOrDownloadsTheApp() throws Exception {
        // This changes the server's live settings object and only turns on mp. The gameBox entry
        // keeps its values, and its appurl is read back below for the box item.
        JSONObject floatView = StandInServer.settings().getJSONObject("floatView");
        floatView.put("mp", new JSONObject("{\"open\": 1}"));
        UnityPlayerActivity game = loggedInGame();
        View logo = view(popup().getContentView(), "iv_small_logo");
        // Each row holds the menu title, the expected page title and the path after SDK_FLOAT_URL;
        // the account page has no path.
        String[][] items = {
                {"账号", "用户中心", ""}, {"礼包", "礼包", "/gift_bag"}, {"公告", "公告", "/news"},
                {"客服", "客服中心", "/customer"}, {"优惠券", "优惠券", "/welfare"}, {"公众号", "公众号", "/get_mp"},
        };
        for (String[] item : items) {
            Intent page = pick(game, openMenu(logo), item[0]);
            assertEquals(item[1], page.getStringExtra("title"));
            String url = page.getStringExtra("url");
            // Only the part before "?" is compared; the query carries the signed fields.
            assertEquals(Constant.SDK_FLOAT_URL + item[2], url.substring(0, url.indexOf('?')));
            // The server's float pages check the sign: md5(userid + pid + puid + time + SGIN_KEY).
            String answer = fetch(url);
            // The server's answer is used as the failure message, so a refusal shows its status
            // and body.
            assertTrue(answer, answer.startsWith("200 ") && answer.contains("<h1>" + item[0] + "</h1>"));
        }
        String url = pick(game, openMenu(logo), "礼包").getStringExtra("url");
        // Putting "1" in front of the time value (for example, time=123 becomes time=1123) breaks
        // the sign, so the server must answer 403.
        String time = Uri.parse(url).getQueryParameter("time");
        assertTrue("the time is signed", fetch(url.replace("time=" + time, "time=1" + time)).startsWith("403"));

        // While the box app is not installed, the item starts ACTION_VIEW on the configured
        // appurl.
        Intent download = pick(game, openMenu(logo), "盒子");
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(floatView.getJSONObject("gameBox").getString("appurl"), download.getDataString());
        ComponentName box = new ComponentName("com.example.gamebox", "com.example.gamebox.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Once an activity with a MAIN/LAUNCHER filter exists for the package, the same item
        // launches that activity instead.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(box);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(box, launcher);
        assertEquals("installed: opened", box, pick(game, openMenu(logo), "盒子").getComponent());
    }

    // ---------------------------------------------------------------- helpers

    /** The game stand-in with "floater" logged in, then paused and resumed as when the SDK screens close. */
    private UnityPlayerActivity loggedInGame() {
        // The controller is kept in the field for the lifecycle tests.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity game = controller.get();
        waitUntil("init", () -> screenText(game).contains("init onSuccess 10000"));
        logIn(game, "floater");
        // Drops the intents started during login so that pick only sees what the menu starts.
        shadowOf(game).clearNextStartedActivities();
        // The logo shows on resume, so popup() returns it afterwards.
        controller.pause().resume();
        settle();
        return game;
    }

    private PopupWindow popup() {
        // This is Robolectric's record of the last popup shown, so after openMenu it is the menu
        // rather than the logo.
        return shadowOf(app).getLatestPopupWindow();
    }

    private static WindowManager.LayoutParams params(PopupWindow window) {
        // A popup's window layout params sit on the root view of its content, and their x and y
        // are the window position.
        return (WindowManager.LayoutParams) window.getContentView().getRootView().getLayoutParams();
    }

    private static void touch(View view, int action, float x, float y) {
        // Idling after each event runs the work it posted (clicks, snapping) before the next event
        // arrives.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the logo; returns the menu it opens. */
    private PopupWindow openMenu(View logo) {
        // DOWN and UP at the same point (10, 200) make a tap.
        touch(logo, MotionEvent.ACTION_DOWN, 10, 200);
        touch(logo, MotionEvent.ACTION_UP, 10, 200);
        // Checks that the latest popup is the FloatDialog menu and that it is showing.
        assertTrue(popup() instanceof FloatDialog && popup().isShowing());
        return popup();
    }

    private static List<String> titles(PopupWindow menu) {
        GridView grid = view(menu.getContentView(), "gv_menu");
        List<String> titles = new ArrayList<>();
        // Titles come from the adapter's FloatMenuItem models, not from laid-out child views.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((FloatMenuItem) grid.getAdapter().getItem(i)).getMenuTitle());
        }
        return titles;
    }

    /** Taps the menu item with this title; returns the activity it started. */
    private static Intent pick(UnityPlayerActivity game, PopupWindow menu, String title) {
        GridView grid = view(menu.getContentView(), "gv_menu");
        // Positions come from the same model order that the grid shows.
        int position = titles(menu).indexOf(title);
        // getChildAt returns null if the grid has not laid out that row; the click is then made
        // with a null view.
        grid.performItemClick(grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
        settle();
        // getNextStartedActivity removes and returns the oldest intent that has not been read yet,
        // or null.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertTrue("nothing started for " + title, started != null);
        return started;
    }

    /** The stand-in server's answer to a GET: status, a space, the page. */
    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int code = connection.getResponseCode();
        // For a status of 400 or more, getInputStream throws, so the error stream is read instead.
        byte[] body = (code < 400 ? connection.getInputStream() : connection.getErrorStream()).readAllBytes();
        connection.disconnect();
        // For example, "403 " followed by the body text.
        return code + " " + new String(body, StandardCharsets.UTF_8);
    }
}
