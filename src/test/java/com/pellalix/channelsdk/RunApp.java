/*
 * Runs the program end to end and prints text instead of asserting. run() starts StandInServer,
 * resolves the launcher through the package manager and builds it. It then advances the main
 * looper's clock 3 s, builds whatever activity the splash started from the captured intent, and
 * pumps the looper with short real sleeps before walking the decor view.
 */
package com.pellalix.channelsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import standin.server.StandInServer;

/**
 * Starts the program under Robolectric, its host here (README: `mvn -q test -Dtest=RunApp`): the
 * stand-in server, then the manifest's launcher activity; lets the splash run out and prints what
 * the game stand-in's screen shows. Not one of the tests (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        StandInServer.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Takes the first resolved launcher and loads it by name; if the manifest has none, get(0)
        // throws.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        System.out.println("launcher: " + launcher.getName());
        Activity splash = Robolectric.buildActivity(launcher, main).setup().get();
        // idleFor moves the looper's virtual clock, so 3 s of delayed work runs at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // If the splash started nothing, this is null, and the next line throws.
        Intent game = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash finished: " + splash.isFinishing() + ", opens " + game.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(Class.forName(game.getComponent().getClassName()).asSubclass(Activity.class), game).setup().get();
        // Idling alternates with real 10 ms sleeps, about one second in all, so work done on other
        // threads can post back to the main looper and be run.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("== the game's screen ==");
        print(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first walk: a view that is not VISIBLE is skipped with its whole subtree, and any
     * TextView subclass prints its text under its simple class name.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
