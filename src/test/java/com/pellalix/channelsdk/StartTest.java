/*
 * Checks the start of the app as the host runs it. It confirms that the application is
 * GameApplication and that its onCreate registered resource names and URLs with the SDK managers.
 * It checks that the manifest's launcher is SplashActivity, which shows the app name and ignores
 * Back. The splash must start nothing at 2.9 s and be finishing at 3.0 s, after which the game
 * activity it opened must get the SDK's init success on screen.
 */
package com.pellalix.channelsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.eldenix.sdk.SdkTestCase;
import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.manager.UrlManager;
import com.eldenix.sdk.utils.Constant;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.pellalix.unity.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

/** The host starts the app from its manifest; the splash opens the game after 3 s. */
public class StartTest extends SdkTestCase {

    @Test
    public void launcherShowsTheSplashThenOpensTheGameWhichInitsTheSdk() {
        assertTrue(app instanceof GameApplication);
        // onCreate in the main process handed Constant and ResConstant to SdkAppManager.
        assertEquals("sdk_dialog_style", SdkAppManager.getInstance().getResName("SDK_DIALOG_STYLE"));
        assertEquals(Constant.INIT_URL, UrlManager.getInstance().getUrlByName("INIT_URL"));

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // The first activity answering MAIN/LAUNCHER for this package must be the splash.
        assertEquals(SplashActivity.class.getName(), launchers.get(0).activityInfo.name);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, main).setup().get();
        assertTrue(screenText(splash).contains(splash.getString(ResourceMan.getStringId(splash, "app_name"))));
        splash.onBackPressed();
        assertFalse("Back is ignored", splash.isFinishing());

        // Advancing 2900 ms and then 100 ms pins the delay: nothing has started just before 3 s,
        // and the splash is finishing at 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        // next(splash, ...) takes the activity the splash started, typed as the game activity, for
        // the init check below.
        UnityPlayerActivity game = next(splash, UnityPlayerActivity.class);

        waitUntil("init callback", () -> screenText(game).contains("init onSuccess 10000"));
    }
}
