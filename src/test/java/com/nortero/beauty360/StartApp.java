/*
 * Starts the app the way the home-screen icon does and prints the screens it reaches. It seeds the
 * backend stub, resolves the launcher activity from the package's launch intent and builds it,
 * then clicks btn_sure on every dialog fragment it shows. Next it advances the main looper so the
 * launcher starts its next activity, builds that activity, and waits until it shows text before
 * printing its class and visible text. The order matters: the backend must be running before
 * setup, and the dialog click must happen before idleFor so that a started intent exists to
 * follow.
 */
package com.nortero.beauty360;

import static com.nortero.beauty360.TestSupport.idleFor;
import static com.nortero.beauty360.TestSupport.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 启动命令（README）：像桌面图标一样启动 LauncherActivity，同意首次启动的协议，到达 MainActivity，
 * 打印到达的页面和屏幕上的文字。后台由 stubs/ 里的替身提供。
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startBackend();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class comes from the manifest's launch intent, not a hard-coded name, so
        // the test follows whichever activity is declared as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started: " + activity.getClass().getName());
        // The cast assumes the launcher is a FragmentActivity. Only DialogFragment instances are
        // clicked, and each must contain a view with id btn_sure.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                System.out.println("Dialog " + fragment.getClass().getSimpleName() + ":\n" + texts(fragment.getView()));
                fragment.getView().findViewById(R.id.btn_sure).performClick();
            }
        }
        // Runs main-looper messages posted with delays of up to 2.5 s, so a delayed startActivity
        // from the launcher has happened before the next started intent is read.
        idleFor(2500);
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Polls for up to 15 s of real time, so replies that the backend stub sends on background
        // threads can reach the screen.
        TestSupport.waitFor(() -> texts(main.getWindow().getDecorView()).length() > 0);
        idleFor(1000);
        // Since the condition is already true, this idles the main looper once more and returns.
        TestSupport.waitFor(() -> true);
        System.out.println("Reached: " + main.getClass().getName());
        System.out.println(texts(main.getWindow().getDecorView()));
    }
}
