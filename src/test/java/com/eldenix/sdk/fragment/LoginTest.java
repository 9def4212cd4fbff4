/*
 * Drives the login screens opened from the game's 登录 button, and their HTTP calls to the test
 * server, through account, token, phone-code, auto and registered logins. The helpers openLogin
 * and openLoginWithSaved start the game, keep it in the game field that fileStore reads, wait for
 * init and return the started SdkLoginActivity. skipFirstRun stores the agreement flags so its
 * dialog does not come up. Accounts are kept both in a file and in a SharedPreferences string;
 * fileStore and prefStore read each one so tests can check that both change together.
 * serverAccount creates accounts on the server beforehand, and submit taps a button and returns
 * the toast it produces, which most rule tests compare against.
 */
package com.eldenix.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.eldenix.sdk.SdkTestCase;
import com.eldenix.sdk.activity.SdkLoginActivity;
import com.eldenix.sdk.activity.WebViewActivity;
import com.eldenix.sdk.manager.AccountManager;
import com.eldenix.sdk.model.Account;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.utils.Constant;
import com.eldenix.sdk.utils.image.FileUtils;
import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.eldenix.sdk.utils.util.Encrypt;
import com.eldenix.sdk.utils.util.Md5Util;
import com.eldenix.sdk.view.AccountImageDialog;
import com.eldenix.sdk.view.LoadingDialog;
import com.pellalix.unity.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import standin.server.StandInServer;

/** The login screens, from the game's 登录 button, against the stand-in server. */
public class LoginTest extends SdkTestCase {

    /**
     * Set by the open helpers or directly by a test; fileStore needs it.
     */
    private UnityPlayerActivity game;

    // ------------------------------------------------------------------ the login flows

    @Test
    public void accountLoginAfterTheAgreementSavesTheAccountAndSetsTheUser() throws Exception {
        // The account exists on the server before the screen opens, so the login below can
        // succeed.
        serverAccount("alice01", "secret1");
        SdkLoginActivity login = openLogin();
        Dialog agreement = latestDialog();
        // Without skipFirstRun, the agreement dialog is the latest dialog.
        assertTrue("first run shows the agreement", agreement.isShowing());
        WebView page = view(agreement, "webView_dialog");
        // The two agreement tabs load USER_AGREEMENT with "/1" and "/2"; switching back reloads
        // "/1".
        assertEquals(Constant.USER_AGREEMENT + "/1", shadowOf(page).getLastLoadedUrl());
        view(agreement, "ll_agreement_switch_nav_index_zcxy").performClick();
        assertEquals(Constant.USER_AGREEMENT + "/2", shadowOf(page).getLastLoadedUrl());
        view(agreement, "ll_agreement_switch_nav_index_yszc").performClick();
        assertEquals(Constant.USER_AGREEMENT + "/1", shadowOf(page).getLastLoadedUrl());
        view(agreement, "btn_ok").performClick();
        assertFalse(agreement.isShowing());
        idle();
        // Confirming the agreement ticks the screen's checkbox once the posted work has run.
        assertTrue("confirm checks the agreement", ((CheckBox) view(login, "cb_user_agreement")).isChecked());

        type(login, "et_username", "alice01");
        type(login, "et_pwd", "secret1");
        view(login, "btn_login").performClick();
        idle();
        // Keeps the last LoadingDialog among the shown dialogs; get() throws if none was shown.
        Dialog loading = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoadingDialog).reduce((a, b) -> b).get();
        assertEquals("加载中...", text(loading, "tv_msg"));
        // The reply comes over HTTP, so the test polls until the user is set.
        waitUntil("login", () -> UserInformation.getInstance().getmUser() != null);
        assertFalse("loading dialog closed", loading.isShowing());
        assertEquals("alice01", UserInformation.getInstance().getmUser().getLogin_account());
        assertTrue(login.isFinishing());
        // A successful login turns on AUTO_LOGIN for the next run.
        assertTrue(ApplicationPrefUtils.getBoolean(app, "AUTO_LOGIN", false));
        // Both stores hold the account as JSON, with the name in quotes.
        assertTrue(fileStore().contains("\"alice01\""));
        assertTrue(prefStore().contains("\"alice01\""));
    }

    @Test
    public void savedAccountsFillTheScreenAndTheListPicksAndDeletes() throws Exception {
        // Only ann001 has a real server token; the other two get 32-character tokens that are used
        // only to fill the list.
        String annToken = serverAccount("ann001", "secret1");
        // Added oldest first, so cat003 is the newest account and the list shows it in row 0.
        SdkLoginActivity login = openLoginWithSaved(new Account("ann001", annToken),
                new Account("ben002", "b".repeat(32)), new Account("cat003", "c".repeat(32)));
        // The latest account is filled in, its token masked.
        assertEquals("cat003", text(login, "et_username"));
        EditText pwd = view(login, "et_pwd");
        // The newest account's token is placed in the password field and masked.
        assertEquals("c".repeat(32), pwd.getText().toString());
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The eye icon toggles between showing the field and masking it again.
        view(login, "iv_pwd_eye").performClick();
        assertFalse("eye shows", pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        view(login, "iv_pwd_eye").performClick();
        assertTrue("eye hides", pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        PopupWindow list = openAccountList(login);
        ListView rows = view(list.getContentView(), "lv_account_list");
        // The list has one row per saved account.
        assertEquals(3, rows.getAdapter().getCount());
        // Row 1 is ben002, since rows run from newest to oldest.
        rows.performItemClick(null, 1, 1);
        assertFalse(list.isShowing());
        assertEquals("ben002", text(login, "et_username"));

        // Delete cat003: gone from both stores and the list, which stays open.
        list = openAccountList(login);
        rows = view(list.getContentView(), "lv_account_list");
        // Builds row 0 (cat003) through the adapter and taps its delete area.
        view(rows.getAdapter().getView(0, null, rows), "ll_delete").performClick();
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(list.isShowing());
        assertFalse(fileStore().contains("cat003"));
        assertFalse(prefStore().contains("cat003"));
        // Delete ben002: one left, the list closes, the arrow goes, the last one is filled in.
        view(rows.getAdapter().getView(0, null, rows), "ll_delete").performClick();
        assertFalse(list.isShowing());
        assertEquals(View.GONE, view(login, "iv_account_list").getVisibility());
        assertEquals("ann001", text(login, "et_username"));

        // Clear icons empty their field.
        View clean = view(login, "iv_clean");
        // The clear icon is visible only while the field holds text.
        assertEquals(View.VISIBLE, clean.getVisibility());
        clean.performClick();
        assertEquals("", text(login, "et_username"));
        assertEquals(View.GONE, clean.getVisibility());
        // Only the name was cleared; the password field still holds ann001's token.
        type(login, "et_username", "ann001");

        // A 32-character password field is the token: a quick login.
        view(login, "btn_login").performClick();
        // A 32-character value is sent as a token, so a server token logs in without a password.
        waitUntil("quick login", () -> UserInformation.getInstance().getmUser() != null);
        assertEquals("ann001", UserInformation.getInstance().getmUser().getLogin_account());
        assertTrue(login.isFinishing());
    }

    @Test
    public void autoLoginLogsTheLatestAccountInByToken() throws Exception {
        // The real server token is saved, so the automatic login can succeed.
        String token = serverAccount("dan004", "secret1");
        skipFirstRun();
        game = startGame();
        waitUntil("init", () -> screenText(game).contains("init onSuccess 10000"));
        // The account is saved before 登录 is tapped, and with AUTO_LOGIN set the screen logs in at
        // once without any input.
        AccountManager.getInstance().addAccount(game, new Account("dan004", token));
        ApplicationPrefUtils.setBoolean(app, "AUTO_LOGIN", true);

        tap(game, "登录");
        SdkLoginActivity login = next(game, SdkLoginActivity.class);
        waitUntil("auto login", () -> UserInformation.getInstance().getmUser() != null);
        assertEquals("dan004", UserInformation.getInstance().getmUser().getLogin_account());
        assertTrue(login.isFinishing());
    }

    @Test
    public void phoneLoginWithTheSentCodeKeepsThePhone() throws Exception {
        SdkLoginActivity login = openLogin();
        answerAgreement("btn_ok");
        // The phone tab is shown after a short idle.
        view(login, "ll_switch_nav_index_phone").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, view(login, "ll_normal_login_phone").getVisibility());

        type(login, "et_phone", "13800138000");
        View getCode = view(login, "count_down_view");
        getCode.performClick();
        // The server keeps the last code it sent for each phone number.
        waitUntil("code sent", () -> StandInServer.lastSmsCode("13800138000") != null);
        // Sending the code starts the countdown and disables the button.
        waitUntil("countdown", () -> !getCode.isEnabled());
        assertEquals("验证码已发送", lastToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // (?s) lets .* cross line breaks, and 5\d matches 50 to 59, so one second in the label
        // must read between 50 and 59 seconds.
        assertTrue(screenText(login), screenText(login).matches("(?s).*\\n5\\d秒\\n.*"));

        // Types the code the server actually sent.
        type(login, "et_phone_code", StandInServer.lastSmsCode("13800138000"));
        view(login, "btn_login").performClick();
        waitUntil("phone login", () -> UserInformation.getInstance().getmUser() != null);
        assertEquals("13800138000", UserInformation.getInstance().getmUser().getLogin_account());
        assertTrue(login.isFinishing());
        // The phone number is saved as the account name.
        assertTrue(fileStore().contains("13800138000"));

        // Next time the phone tab opens with the number filled in.
        SdkLoginActivity again = Robolectric.buildActivity(SdkLoginActivity.class).setup().get();
        // A fresh screen opens on the phone tab with the saved number filled in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, view(again, "ll_normal_login_phone").getVisibility());
        assertEquals("13800138000", text(again, "et_phone"));
    }

    @Test
    public void registrationWithTheSuggestedAccountShowsItsPictureAndLogsIn() throws Exception {
        SdkLoginActivity login = openLogin();
        answerAgreement("btn_ok");
        view(login, "btn_register").performClick();
        idle();
        // Register asks the server for a free account whose name starts with "ys".
        waitUntil("suggested account", () -> text(login, "et_username").startsWith("ys"));
        String name = text(login, "et_username");
        String pwd = text(login, "et_pwd");
        // The suggested password is 8 characters long.
        assertEquals(8, pwd.length());

        // Back returns to the login screen, and the register screen comes again.
        view(login, "tv_back").performClick();
        idle();
        // The login button is visible again once the register screen has been left.
        assertEquals(View.VISIBLE, view(login, "btn_login").getVisibility());
        view(login, "btn_register").performClick();
        idle();
        // view() may return null before the register fragment is back, so it is checked first to
        // keep the poll from throwing.
        waitUntil("register screen", () -> view(login, "tv_back") != null && view(login, "tv_back").isShown());

        type(login, "et_username", name);
        type(login, "et_pwd", pwd);
        // Registers the suggested account exactly as it was suggested.
        view(login, "btn_register").performClick();
        waitUntil("registered", () -> UserInformation.getInstance().getmUser() != null);
        assertEquals(name, UserInformation.getInstance().getmUser().getLogin_account());
        assertTrue(login.isFinishing());
        assertTrue(fileStore().contains(name));
        // The account picture dialog stays up after the login screen finishes.
        Dialog picture = latestDialog();
        assertTrue(picture instanceof AccountImageDialog && picture.isShowing());
        assertEquals(name, text(picture, "tv_save_account"));
        assertEquals(pwd, text(picture, "tv_save_pwd"));
        // Idling lets the picture save finish, and the title then changes to the saved message.
        idle();
        assertEquals(AccountImageDialog.TIPS_ACCOUNTINFO_SAVE_OK, text(picture, "tv_title"));
        // The last broadcast asks the media scanner to index the saved picture.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        assertTrue("picture saved", saved.length() > 0);
        // The picture is written to the public Pictures directory.
        assertEquals("in the album", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        view(picture, "btn_ok").performClick();
        assertFalse(picture.isShowing());
    }

    @Test
    public void findPasswordOpensItsPage() {
        SdkLoginActivity login = openLogin();
        answerAgreement("btn_ok");
        // The link opens WebViewActivity with FIND_PWD_URL as its url extra.
        view(login, "tv_go_find_pwd").performClick();
        WebViewActivity web = next(login, WebViewActivity.class);
        assertEquals(Constant.FIND_PWD_URL, web.getIntent().getStringExtra("url"));
    }

    // ------------------------------------------------------------------ the rules they rest on

    @Test
    public void accountTabChecksTheFieldsTellsTokenFromPasswordAndShowsRefusals() throws Exception {
        serverAccount("eve005", "secret1");
        // With no saved accounts, both fields start empty.
        SdkLoginActivity login = openLoginWithSaved();
        // The checks run in this order: empty account, empty password, fewer than 6 characters,
        // and only then the server.
        assertEquals("账号不能为空", submit(login, "btn_login"));
        type(login, "et_username", "eve005");
        assertEquals("密码不能为空", submit(login, "btn_login"));
        type(login, "et_pwd", "12345");
        // "12345" has 5 characters.
        assertEquals("密码不能少于6位数", submit(login, "btn_login"));
        type(login, "et_pwd", "secret9");
        assertEquals("密码错误", submit(login, "btn_login"));
        // Under 32 characters is a password, 32 or more a token (the server's replies tell them apart).
        type(login, "et_pwd", "x".repeat(31));
        // 31 characters is still a password, so the server rejects it as a wrong password.
        assertEquals("密码错误", submit(login, "btn_login"));
        type(login, "et_pwd", "x".repeat(32));
        // 32 characters is sent as a token, and the server answers that the login has expired.
        assertEquals("登录已失效，请重新登录", submit(login, "btn_login"));
        // The right password, but the agreement unchecked.
        view(login, "cb_user_agreement").performClick();
        type(login, "et_pwd", "secret1");
        assertEquals("请先阅读并同意用户协议", submit(login, "btn_login"));
        assertFalse(login.isFinishing());
        assertNull(UserInformation.getInstance().getmUser());
        // Nothing was saved: the preference string is absent and "" is returned.
        assertEquals("", prefStore());
    }

    @Test
    public void phoneTabChecksTheNumberGatesTheCodeAndNeedsTheAgreement() {
        SdkLoginActivity login = openLogin();
        // Closing the dialog with iv_close leaves the agreement unticked.
        answerAgreement("iv_close");
        assertFalse("closing does not agree", ((CheckBox) view(login, "cb_user_agreement")).isChecked());
        view(login, "ll_switch_nav_index_phone").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // The number is checked before any request: it must be present and well formed.
        assertEquals("手机号不能为空", submit(login, "count_down_view"));
        type(login, "et_phone", "1390013900");
        // This number has 10 digits.
        assertEquals("手机号格式不正确", submit(login, "count_down_view"));
        type(login, "et_phone", "13900139000");
        // The 11-digit number passes, and the code is sent.
        assertEquals("验证码已发送", submit(login, "count_down_view"));
        String code = StandInServer.lastSmsCode("13900139000");
        View getCode = view(login, "count_down_view");
        // The button stays disabled while it counts down.
        assertFalse(getCode.isEnabled());
        // While it counts down, a tap sends nothing.
        ShadowToast.reset();
        // The tap comes while the button is disabled.
        getCode.performClick();
        settle();
        // No toast at all shows that nothing was sent.
        assertNull(ShadowToast.getLatestToast());

        type(login, "et_phone_code", code);
        // The agreement is checked before the code.
        assertEquals("请先阅读并同意用户协议", submit(login, "btn_login"));
        view(login, "cb_user_agreement").performClick();
        // Picks a code that differs from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(login, "et_phone_code", code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", submit(login, "btn_login"));
        assertFalse(login.isFinishing());

        // The countdown lasts about 60 seconds from sending: at 57 more seconds it is still
        // running, and 3 more re-enable the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(57));
        assertFalse("still counting", getCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(getCode.isEnabled());
        assertTrue(screenText(login).contains("获取验证码"));
        // After the countdown the button sends a new code.
        assertEquals("验证码已发送", submit(login, "count_down_view"));
    }

    @Test
    public void registrationChecksItsFieldsAndTheAgreementAndShowsATakenName() throws Exception {
        // taken01 already exists, so the server refuses to register it again.
        serverAccount("taken01", "secret1");
        SdkLoginActivity login = openLogin();
        answerAgreement("iv_close");
        view(login, "btn_register").performClick();
        idle();
        waitUntil("suggested account", () -> text(login, "et_username").startsWith("ys"));
        // Clearing the suggested name clears its password too.
        view(login, "iv_clean").performClick();
        assertEquals("", text(login, "et_pwd"));
        // The checks run in this order: account, password, agreement, and then the server.
        assertEquals("账号不能为空", submit(login, "btn_register"));
        type(login, "et_username", "taken01");
        assertEquals("密码不能为空", submit(login, "btn_register"));
        type(login, "et_pwd", "secret2");
        assertEquals("请先阅读并同意用户协议", submit(login, "btn_register"));
        // The service link opens the agreement dialog, and confirming it ticks the box.
        view(login, "tv_register_service").performClick();
        view(latestDialog(), "btn_ok").performClick();
        assertTrue(((CheckBox) view(login, "cb_user_agreement")).isChecked());
        assertEquals("该账号已被注册", submit(login, "btn_register"));
        assertFalse(login.isFinishing());
        assertNull(UserInformation.getInstance().getmUser());
    }

    @Test
    public void registrationRepliesThatComeAfterTheScreenIsGoneAreStillTakenIn() {
        skipFirstRun();
        game = startGame();
        waitUntil("init", () -> screenText(game).contains("init onSuccess 10000"));
        // The suggested account comes back after the screen's activity is gone: nothing to fill in.
        registerScreen().pause().stop().destroy();
        // The suggested-account reply arrives after the screen is gone and must not throw.
        settle();

        // A registration that succeeds after that still logs in and shows the account picture.
        ActivityController<SdkLoginActivity> screen = registerScreen();
        // This time the suggestion comes while the screen is alive.
        waitUntil("suggested account", () -> text(screen.get(), "et_username").startsWith("ys"));
        view(screen.get(), "btn_register").performClick();
        // The screen is destroyed right after the tap, before the registration reply.
        screen.pause().stop().destroy();
        waitUntil("registered", () -> UserInformation.getInstance().getmUser() != null);
        settle();
        // Even so, the reply logs in and shows the picture dialog.
        assertTrue(latestDialog() instanceof AccountImageDialog && latestDialog().isShowing());
    }

    @Test
    public void autoLoginWithAStaleTokenFallsBackToTheLoginScreen() {
        skipFirstRun();
        game = startGame();
        // The server never issued this 32-character token, so the automatic login is refused.
        AccountManager.getInstance().addAccount(game, new Account("fay006", "f".repeat(32)));
        ApplicationPrefUtils.setBoolean(app, "AUTO_LOGIN", true);
        waitUntil("init", () -> screenText(game).contains("init onSuccess 10000"));
        tap(game, "登录");
        SdkLoginActivity login = next(game, SdkLoginActivity.class);
        // The server's refusal is shown as a toast.
        waitUntil("refusal", () -> "登录已失效，请重新登录".equals(lastToast()));
        idle();
        // The screen stays open with the stale account's name filled in.
        assertFalse(login.isFinishing());
        assertEquals("fay006", text(login, "et_username"));
    }

    @Test
    public void theTwoAccountStoresAreMergedWhenTheyDiffer() throws Exception {
        skipFirstRun();
        game = startGame();
        // Each store holds a different account, so they differ.
        FileUtils.saveFile(game, "eldenix_sdk.info", "{\"accounts\":[{\"name\":\"gus007\",\"token\":\"t1\"}]}");
        app.getSharedPreferences("eldenix_sdk.info", 0).edit()
                .putString("sq_sp_accounts", "{\"accounts\":[{\"name\":\"hal008\",\"token\":\"t2\"}]}").commit();
        waitUntil("init", () -> screenText(game).contains("init onSuccess 10000"));
        tap(game, "登录");
        SdkLoginActivity login = next(game, SdkLoginActivity.class);
        idle();
        // hal008 from the preferences comes out as the latest account, and with two accounts the
        // list arrow shows.
        assertEquals("hal008", text(login, "et_username"));
        assertEquals(View.VISIBLE, view(login, "iv_account_list").getVisibility());
        // After merging, the file's account comes first, then the preference's, and both stores
        // are rewritten with the same JSON.
        String both = "{\"accounts\":[{\"name\":\"gus007\",\"token\":\"t1\"},{\"name\":\"hal008\",\"token\":\"t2\"}]}";
        assertEquals(both, fileStore());
        assertEquals(both, prefStore());
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the game, waits for init and taps 登录; returns the login screen. */
    private SdkLoginActivity openLogin() {
        game = startGame();
        waitUntil("init", () -> screenText(game).contains("init onSuccess 10000"));
        tap(game, "登录");
        SdkLoginActivity login = next(game, SdkLoginActivity.class);
        idle();
        return login;
    }

    /** A later run: agreement seen and accepted, these accounts saved (oldest first). */
    private SdkLoginActivity openLoginWithSaved(Account... accounts) {
        skipFirstRun();
        game = startGame();
        for (Account account : accounts) {
            AccountManager.getInstance().addAccount(game, account);
        }
        waitUntil("init", () -> screenText(game).contains("init onSuccess 10000"));
        tap(game, "登录");
        SdkLoginActivity login = next(game, SdkLoginActivity.class);
        idle();
        return login;
    }

    /** Taps 登录, then 注册 on the login screen, which at once asks the server for a free account. */
    private ActivityController<SdkLoginActivity> registerScreen() {
        // Runs a second of pending main-thread work before 登录 is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(game, "登录");
        ActivityController<SdkLoginActivity> screen =
                Robolectric.buildActivity(SdkLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // Runs the work the screen posts before 注册 is tapped.
        idle();
        view(screen.get(), "btn_register").performClick();
        // Applies the fragment change now so the caller can read the register screen's views at
        // once.
        screen.get().getSupportFragmentManager().executePendingTransactions();
        return screen;
    }

    private static void answerAgreement(String button) {
        // Without skipFirstRun, the agreement is the latest dialog.
        view(latestDialog(), button).performClick();
        idle();
    }

    private void skipFirstRun() {
        // The agreement counts as seen and ticked, so no dialog opens and the checkbox starts
        // ticked.
        ApplicationPrefUtils.setInt(app, "KEY_AGREEMENT_FIRST_FLAG", 1);
        ApplicationPrefUtils.setBoolean(app, "KEY_AGREEMENT_CHECKED", true);
    }

    private PopupWindow openAccountList(Activity login) {
        view(login, "iv_account_list").performClick();
        // Gives the popup time to show before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PopupWindow list = shadowOf(app).getLatestPopupWindow();
        assertTrue(list.isShowing());
        return list;
    }

    private static String text(Dialog dialog, String name) {
        return ((android.widget.TextView) view(dialog, name)).getText().toString();
    }

    private String fileStore() throws Exception {
        return FileUtils.readFile(game, "eldenix_sdk.info");
    }

    private String prefStore() {
        return app.getSharedPreferences("eldenix_sdk.info", 0).getString("sq_sp_accounts", "");
    }

    private static String submit(Activity screen, String button) {
        // Clears earlier toasts so the wait below can only end on the one this tap produces.
        ShadowToast.reset();
        view(screen, button).performClick();
        // Polls until the tap leads to a toast, whether locally or after a server reply.
        waitUntil("a toast", () -> ShadowToast.getLatestToast() != null);
        return lastToast();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, String field, String text) {
        ((EditText) view(activity, field)).setText(text);
    }

    /** Registers an account on the stand-in server directly, as another device would; returns its token. */
    private static String serverAccount(String name, String pwd) throws Exception {
        // The sign is the md5 of the literal "nullnull" followed by Constant.SGIN_KEY; the status
        // check below shows that the server accepts it.
        JSONObject p = new JSONObject().put("userid", name).put("pwd", pwd)
                .put("sign", Md5Util.md5("nullnull" + Constant.SGIN_KEY));
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.REGISTER_URL).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The body is JSON whose "params" field holds the inner JSON encoded with
            // Encrypt.encode.
            out.write(new JSONObject().put("params", Encrypt.encode(p.toString())).toString().getBytes(StandardCharsets.UTF_8));
        }
        // The reply body is Encrypt-encoded too and is decoded before it is parsed.
        JSONObject reply = new JSONObject(Encrypt.decode(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)));
        // Status 1 means the account was created; the whole reply becomes the failure message.
        assertEquals(reply.toString(), 1, reply.getInt("status"));
        // The token returned here is what token and auto logins send later.
        return reply.getJSONObject("data").getString("token");
    }
}
