package com.eldenix.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenix.sdk.activity.SdkFragmentActivity;
import com.eldenix.sdk.manager.LoginManager;
import com.eldenix.sdk.manager.SdkCallback;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.view.NoticeDialog;
import com.eldenix.sdk.view.RealNameDialog;
import com.pellalix.unity.UnityPlayerActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Base of the tests: the stand-in server on loopback, and a fresh process each test. The SDK keeps
 * its state in process-wide singletons and Robolectric keeps an app class's static fields between
 * tests in one JVM, so they are cleared here as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    private static final String[][] STATICS = {
            {"com.eldenix.sdk.SQGamesSdk", "instance", "gamesSDKImpl"},
            {"com.eldenix.sdk.callback.CallbackManager", "instance", "mCallbackMap"},
            {"com.eldenix.sdk.manager.SdkAppManager", "instance"},
            {"com.eldenix.sdk.manager.UrlManager", "instance", "mClazz"},
            {"com.eldenix.sdk.manager.AccountManager", "instance"},
            {"com.eldenix.sdk.manager.AgreementManager", "instance"},
            {"com.eldenix.sdk.manager.AntiAddictionManager", "instance"},
            {"com.eldenix.sdk.manager.CodeManager", "instance"},
            {"com.eldenix.sdk.manager.DataReportManager", "instance"},
            {"com.eldenix.sdk.manager.InitConfigManager", "instance"},
            {"com.eldenix.sdk.manager.LoginManager", "instance"},
            {"com.eldenix.sdk.manager.NoticeManager", "instance"},
            {"com.eldenix.sdk.manager.PayManager", "instance"},
            {"com.eldenix.sdk.manager.PermissionManager", "instance"},
            {"com.eldenix.sdk.manager.TrumpetManager", "instance"},
            {"com.eldenix.sdk.model.UserInformation", "instance"},
            {"com.eldenix.sdk.network.NetworkUtils", "instance", "mContext"},
            {"com.eldenix.sdk.network.DoRequestUtils", "dialog"},
            {"com.eldenix.sdk.fragment.SdkFragmentManager", "instance"},
            {"com.eldenix.sdk.floatview.FloatViewManager", "instance"},
            {"com.eldenix.sdk.utils.notch.NotchScreenManager", "instance", "context"},
            {"com.eldenix.sdk.utils.third.OAIDManager", "instance"},
            {"com.eldenix.sdk.view.ToastView", "toast", "tv_message"},
            {"com.eldenix.sdk.view.WelComeView", "mToast", "tv_username"},
    };

    protected Application app;

    @Before
    public void freshProcess() throws Exception {
        for (String[] entry : STATICS) {
            Class<?> clazz = Class.forName(entry[0]);
            for (int i = 1; i < entry.length; i++) {
                Field field = clazz.getDeclaredField(entry[i]);
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        setStatic("com.eldenix.sdk.view.CountDownView", "isSendCodeValid", true);
        setStatic("com.eldenix.sdk.fragment.LoginFragment", "currentLoginType", 1);
        setStatic("com.eldenix.sdk.utils.util.SDKUtil", "lastClickTime", -1L);
        StandInServer.start();
        StandInServer.reset();
        app = RuntimeEnvironment.getApplication();
        // The host ran GameApplication.onCreate before the statics were cleared: run it again.
        app.onCreate();
    }

    private static void setStatic(String className, String name, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The game's activity, created and resumed; its onCreate calls sdkInit. */
    protected UnityPlayerActivity startGame() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        return controller.get();
    }

    /** Runs the main looper (and so the replies the server posts to it) until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Idles the main looper long enough for a request to the server to come back. */
    protected static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the given one asked for, the way the host would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static <T extends View> T view(Activity activity, String name) {
        return activity.findViewById(ResourceMan.getResourceId(activity, name));
    }

    protected static <T extends View> T view(View root, String name) {
        return root.findViewById(ResourceMan.getResourceId(root.getContext(), name));
    }

    protected static <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(ResourceMan.getResourceId(dialog.getContext(), name));
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Text of the latest SDK toast (ToastView shows it in its own layout's tv_message). */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            TextView message = view(toast.getView(), "tv_message");
            if (message != null) {
                return message.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every text the activity's window shows, one per line. */
    protected static String screenText(Activity activity) {
        StringBuilder all = new StringBuilder();
        collect(activity.getWindow().getDecorView(), all);
        return all.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the game stand-in's button with this label. */
    protected static void tap(Activity activity, String label) {
        View button = find(activity.getWindow().getDecorView(), label);
        assertTrue("no button " + label, button != null);
        button.performClick();
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    // ---- after-login helpers, used by AfterLoginTest and FloatViewTest

    /** An adult's ID number (born 1990-03-07) with a valid GB 11643 check digit. */
    protected static final String ADULT_ID = "110105199003071239";

    /**
     * Registers the account as the login screen does, passes the real-name dialog with ADULT_ID
     * and the notice (if the server has one) and returns the trumpet screen.
     */
    protected SdkFragmentActivity toTrumpets(Activity game, String name) {
        LoginManager.getInstance().registerRequest(game, name, "secret1",
                new SdkCallback() {
                    public void onFinished(String msg) {
                    }

                    public void onFailure() {
                    }
                });
        waitUntil("real-name dialog", () -> latestDialog() instanceof RealNameDialog && latestDialog().isShowing());
        Dialog realName = latestDialog();
        ((TextView) view(realName, "et_realname_name")).setText("张三");
        ((TextView) view(realName, "et_realname_idcard")).setText(ADULT_ID);
        view(realName, "btn_realname").performClick();
        waitUntil("notice or trumpet screen", () -> (latestDialog() instanceof NoticeDialog && latestDialog().isShowing())
                || shadowOf(game).peekNextStartedActivity() != null);
        if (latestDialog() instanceof NoticeDialog) {
            view(latestDialog(), "btn_ok").performClick();
        }
        return next(game, SdkFragmentActivity.class);
    }

    /** Taps add on the trumpet screen, types the nickname and confirms (the dialog answers on the looper). */
    protected static void addTrumpet(Activity trumpets, String nickName) {
        view(trumpets, "btn_add").performClick();
        AlertDialog add = (AlertDialog) latestDialog();
        ((TextView) ((ViewGroup) add.findViewById(android.R.id.custom)).getChildAt(0)).setText(nickName);
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** toTrumpets, then adds the trumpet "大号" and chooses it (login callback 2). */
    protected void logIn(Activity game, String name) {
        Activity trumpets = toTrumpets(game, name);
        ListView list = view(trumpets, "lv_trumpet");
        addTrumpet(trumpets, "大号");
        waitUntil("trumpet added", () -> list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
        settle();
    }
}
