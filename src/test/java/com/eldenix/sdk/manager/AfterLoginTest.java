package com.eldenix.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenix.sdk.SQGamesSdk;
import com.eldenix.sdk.SdkTestCase;
import com.eldenix.sdk.activity.SdkFragmentActivity;
import com.eldenix.sdk.callback.BaseGameSDKCallback;
import com.eldenix.sdk.model.GameRoleInfo;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.eldenix.sdk.view.LoadingDialog;
import com.eldenix.sdk.view.NoticeDialog;
import com.eldenix.sdk.view.RealNameDialog;
import com.eldenix.sdk.view.WelComeView;
import com.pellalix.unity.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

/** What follows a login, and the game's role report, logout and exit buttons. */
public class AfterLoginTest extends SdkTestCase {

    /**
     * Years from 1990-03-07 to today. The tests expect this age for a user verified with ADULT_ID.
     */
    private static final int AGE = Period.between(LocalDate.of(1990, 3, 7), LocalDate.now()).getYears();

    /**
     * Shared no-op callback. Tests wait on dialogs, toasts or singletons instead.
     */
    private static final SdkCallback IGNORE = new SdkCallback() {
        public void onFinished(String msg) {
        }

        public void onFailure() {
        }
    };

    @Test
    public void nonAdultLoginAsksRealNameThenShowsTheNoticeThenTheTrumpetScreen() {
        UnityPlayerActivity game = startGame();
        Dialog realName = register(game, "tester01");
        // This ID passes the local checks but the server refuses it.
        submitRealName(realName, "张三", "110105199003071230");
        waitUntil("server refusal", () -> "身份证号码错误".equals(lastToast()));
        assertTrue("a refusal keeps the dialog", realName.isShowing());

        submitRealName(realName, "张三", ADULT_ID);
        // Once the server accepts the ID, the real-name dialog closes and the notice opens.
        waitUntil("notice", () -> latestDialog() instanceof NoticeDialog && latestDialog().isShowing());
        assertFalse(realName.isShowing());
        assertEquals("实名认证成功", lastToast());
        assertTrue(UserInformation.getInstance().getmUser().isAdult());
        assertEquals(AGE, UserInformation.getInstance().getmUser().getAge());

        Dialog notice = latestDialog();
        assertEquals("欢迎来到游戏！", ((TextView) view(notice, "tv_msg")).getText().toString());
        // Closing the notice opens the trumpet screen, which is fragment type 5.
        view(notice, "iv_close").performClick();
        assertFalse(notice.isShowing());
        SdkFragmentActivity trumpets = next(game, SdkFragmentActivity.class);
        assertEquals(5, trumpets.getIntent().getIntExtra("fragmentType", 0));
        assertEquals("tester01", text(trumpets, "tv_username"));
        assertFalse("no login before a trumpet is chosen", screenText(game).contains("login"));
    }

    @Test
    public void trumpetScreenListsAddsExplainsAndLogsInWithTheChosenTrumpet() throws Exception {
        UnityPlayerActivity game = startGame();
        // Logs in and out so the account exists on the server with its first trumpet before this
        // login.
        logIn(game, "tester02");
        tap(game, "退出登录");

        // An adult's login skips the real-name dialog; with no notice the trumpet screen opens at once.
        StandInServer.settings().put("notice", "");
        LoginManager.getInstance().normalLoginRequest(game, "tester02", "secret1", IGNORE);
        // peek does not consume the intent, so next can still build the activity from it.
        waitUntil("trumpet screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        assertFalse(latestDialog() instanceof NoticeDialog && latestDialog().isShowing());
        SdkFragmentActivity trumpets = next(game, SdkFragmentActivity.class);
        ListView list = view(trumpets, "lv_trumpet");
        waitUntil("list from the server", () -> list.getAdapter().getCount() == 1);
        assertEquals("大号", nickName(list, 0));
        addTrumpet(trumpets, "二号");
        waitUntil("added", () -> list.getAdapter().getCount() == 2);
        assertEquals("二号", nickName(list, 1));

        view(trumpets, "iv_about").performClick();
        AlertDialog about = (AlertDialog) latestDialog();
        assertTrue(about.isShowing());
        assertEquals("关于小号", ((TextView) shadowOf(about).getCustomTitleView()).getText().toString());
        about.dismiss();

        // The second trumpet logs in as tester02_2, and the welcome toast shows the account name,
        // not the trumpet's.
        shadowOf(list).performItemClick(1);
        settle();
        assertTrue(screenText(game).contains("login onSuccess 10000 username=tester02_2 isAdult=true age=" + AGE));
        assertTrue(UserInformation.getInstance().isLogin());
        TextView welcome = view(ShadowToast.getLatestToast().getView(), "tv_username");
        assertEquals("tester02", welcome.getText().toString());
        assertTrue(trumpets.isFinishing());
    }

    @Test
    public void roleReportKeepsTheServerIdAndPostsTheRoleOnlyWhenLoggedIn() throws Exception {
        UnityPlayerActivity game = startGame();
        // Before login, neither the button nor a null role sets a server id.
        tap(game, "上报角色");
        SQGamesSdk.getInstance().sdkReportRoleInfo(game, null);
        assertNull(UserInformation.getInstance().getData_server_id());

        logIn(game, "tester03");
        tap(game, "上报角色");
        assertEquals("1", UserInformation.getInstance().getData_server_id());
        // The role is posted asynchronously, so the test waits for the server to hold it.
        waitUntil("role on the server", () -> roleOnServer("tester03") != null);
        JSONObject role = roleOnServer("tester03");
        assertEquals("10001 测试角色 1 100 一区", role.getString("roleid") + " " + role.getString("rolename") + " "
                + role.getString("level") + " " + role.getString("fightvalue") + " " + role.getString("servername"));

        tap(game, "退出登录");
        GameRoleInfo other = new GameRoleInfo();
        other.setServerId("2");
        // While logged out the report is ignored: the server id stays "1" and the server keeps the
        // same role object.
        SQGamesSdk.getInstance().sdkReportRoleInfo(game, other);
        settle();
        assertEquals("1", UserInformation.getInstance().getData_server_id());
        assertSame(role, roleOnServer("tester03"));
    }

    @Test
    public void logoutClearsTheSessionOrReportsNotLoggedIn() {
        UnityPlayerActivity game = startGame();
        tap(game, "退出登录");
        // Logout with no session fails with -10003.
        assertTrue(screenText(game).contains("logout onFailure -10003 当前未登录"));

        logIn(game, "tester04");
        assertTrue(ApplicationPrefUtils.getBoolean(app, "AUTO_LOGIN", false));
        tap(game, "退出登录");
        assertTrue(screenText(game).contains("logout onSuccess 10000"));
        // A successful logout clears the auto-login flag, the user and the login state.
        assertFalse(ApplicationPrefUtils.getBoolean(app, "AUTO_LOGIN", false));
        assertNull(UserInformation.getInstance().getmUser());
        assertFalse(UserInformation.getInstance().isLogin());
    }

    @Test
    public void exitDialogCancelDoesNothingAndConfirmFiresTheExitCallback() {
        UnityPlayerActivity game = startGame();
        tap(game, "退出游戏");
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // 取消
        settle();
        assertFalse(latestDialog().isShowing());
        assertFalse(screenText(game).contains("exit"));
        // Cancel fires no exit callback and leaves the game running.
        assertFalse(game.isFinishing());

        tap(game, "退出游戏");
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // 确 定
        settle();
        assertTrue(screenText(game).contains("exit onSuccess 10000"));
        // Confirm fires the callback and then finishes the game activity.
        assertTrue(game.isFinishing());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void realNameChecksItsFieldsLocallyAndItsCloseIconLogsOut() {
        UnityPlayerActivity game = startGame();
        Dialog realName = register(game, "tester05");
        // Each row holds a name, an ID and the toast expected for them. Every row fails a local
        // check, so no request is sent.
        String[][] refused = {
                {"", ADULT_ID, "请填写您的姓名"},
                {"一二三四五六七八九", ADULT_ID, "请填写您正确的姓名"},
                {"张三", "", "请填写您的身份证号码"},
                {"张三", "11010519900307", "请检查身份证号码长度"},
                {"张三", ADULT_ID + "1", "请检查身份证号码长度"},
        };
        for (String[] input : refused) {
            submitRealName(realName, input[0], input[1]);
            settle();
            // The ID serves as the failure message, to tell rows apart.
            assertEquals(input[1], input[2], lastToast());
            // The real-name dialog is still the latest, so no loading dialog was shown for a
            // request.
            assertSame("no request (no loading dialog)", realName, latestDialog());
        }
        // Eight characters of name and a 15-character ID pass the local checks: the server decides.
        submitRealName(realName, "一二三四五六七八", "110105901307123");
        waitUntil("server refusal", () -> "身份证号码错误".equals(lastToast()));

        // The close icon logs the account out, firing the logout callback and clearing auto-login.
        view(realName, "iv_close").performClick();
        assertFalse(realName.isShowing());
        assertTrue(screenText(game).contains("logout onSuccess 10000"));
        assertNull(UserInformation.getInstance().getmUser());
        assertFalse(ApplicationPrefUtils.getBoolean(app, "AUTO_LOGIN", false));

        // A minor (born 2015-01-01) passes the check, and is not adult.
        Dialog again = register(game, "tester08");
        // An under-age ID passes the check, but the user is not adult.
        submitRealName(again, "李四", "110105201501011239");
        waitUntil("passed", () -> !again.isShowing());
        assertFalse(UserInformation.getInstance().getmUser().isAdult());
    }

    @Test
    public void aNewGameActivityGetsItsOwnRealNameAndNoticeDialogs() {
        // Built apart from startGame so it can be torn down before the second game starts.
        ActivityController<UnityPlayerActivity> first = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        toTrumpets(first.get(), "tester09");
        first.pause().stop().destroy();
        UnityPlayerActivity second = startGame();
        Dialog realName = register(second, "tester10");
        // The dialog's base context is the live second activity, not the destroyed first.
        assertSame(second, ((ContextWrapper) realName.getContext()).getBaseContext());
        submitRealName(realName, "张三", ADULT_ID);
        waitUntil("notice", () -> latestDialog() instanceof NoticeDialog && latestDialog().isShowing());
        assertSame(second, ((ContextWrapper) latestDialog().getContext()).getBaseContext());
    }

    @Test
    public void theWelcomeToastMayBeAskedForFromAnyThread() throws Exception {
        // The background thread only posts the toast; settle runs the main looper so it is shown.
        Thread other = new Thread(() -> WelComeView.show(app, "tester11"));
        other.start();
        other.join();
        settle();
        assertEquals("tester11", ((TextView) view(ShadowToast.getLatestToast().getView(), "tv_username")).getText().toString());
    }

    @Test
    public void trumpetNicknameMustHaveOneToTenCharacters() {
        UnityPlayerActivity game = startGame();
        SdkFragmentActivity trumpets = toTrumpets(game, "tester06");
        ListView list = view(trumpets, "lv_trumpet");
        settle();
        addTrumpet(trumpets, "");
        assertEquals("昵称不能为空", lastToast());
        // Eleven characters is too long, and like the empty name it is refused before any request.
        addTrumpet(trumpets, "12345678901");
        assertEquals("昵称长度不能超过10位", lastToast());
        assertFalse("no request", latestDialog() instanceof LoadingDialog);
        assertEquals(0, list.getAdapter().getCount());

        // Exactly ten characters is accepted.
        addTrumpet(trumpets, "1234567890");
        waitUntil("added", () -> list.getAdapter().getCount() == 1);
        assertEquals("1234567890", nickName(list, 0));
    }

    @Test
    public void loginCallbackBundleCarriesTheTrumpetTheTokenAdultAndAge() {
        // The callback registered here keeps the login callbacks' bundles for the test to check.
        List<Bundle> bundles = new ArrayList<>();
        // Registered before the game's own callback, so it is the one kept.
        SQGamesSdk.getInstance().setLoginCallback(new BaseGameSDKCallback() {
            public void onSuccess(int code, Bundle data) {
                assertEquals(10000, code);
                bundles.add(data);
            }

            public void onFailure(int code, String msg) {
            }
        });
        logIn(startGame(), "tester07");
        Bundle login = bundles.get(0);
        // The bundle holds exactly four entries: username, token, isAdult and age.
        assertEquals(4, login.size());
        assertEquals("tester07_1", login.getString("username"));
        assertEquals(UserInformation.getInstance().getmUser().getLogin_token(), login.getString("token"));
        // The token is 32 lowercase hex digits.
        assertTrue(login.getString("token").matches("[0-9a-f]{32}"));
        assertTrue(login.getBoolean("isAdult"));
        assertEquals(AGE, login.getInt("age"));
    }

    // ---------------------------------------------------------------- helpers

    /** Registers through LoginManager, as the registration screen does; returns the real-name dialog. */
    private static Dialog register(UnityPlayerActivity game, String name) {
        // The real-name dialog comes after a register, so the test waits for it to show.
        LoginManager.getInstance().registerRequest(game, name, "secret1", IGNORE);
        waitUntil("real-name dialog", () -> latestDialog() instanceof RealNameDialog && latestDialog().isShowing());
        return latestDialog();
    }

    /**
     * Fills both fields and taps submit without waiting; callers wait on the toast or dialog they
     * expect.
     */
    private static void submitRealName(Dialog dialog, String name, String id) {
        ((TextView) view(dialog, "et_realname_name")).setText(name);
        ((TextView) view(dialog, "et_realname_idcard")).setText(id);
        view(dialog, "btn_realname").performClick();
    }

    private static String nickName(ListView list, int position) {
        // Builds a row from the adapter, so it works even for rows not laid out on screen.
        return ((TextView) view(list.getAdapter().getView(position, null, list), "tv_nickName")).getText().toString();
    }

    /** The role the stand-in server holds for the account (null if none was posted). */
    private static JSONObject roleOnServer(String account) {
        try {
            // Reads the server's static "accounts" map and the entry's private "role" field. Any
            // reflection failure is rethrown as an AssertionError and fails the test.
            Field accounts = StandInServer.class.getDeclaredField("accounts");
            accounts.setAccessible(true);
            Object a = ((Map<?, ?>) accounts.get(null)).get(account);
            Field role = a.getClass().getDeclaredField("role");
            role.setAccessible(true);
            return (JSONObject) role.get(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
