package com.lorvodex.diamondludoking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvodex.diamondludoking.Helper.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host here (not a test: `mvn -B test` does not run it).
 * It starts the game-server stand-in, launches the manifest's MAIN/LAUNCHER activity on a fresh
 * install and prints each screen that opens. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.start();
        System.out.println("game-server stand-in: " + Constant.base_url + "  sms gateway: " + Constant.sms_base_url);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Follows each screen's next started activity. It stops when a screen starts none or after
        // five screens.
        for (int screens = 0; launch != null && screens < 5; screens++) {
            Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, launch).setup().get();
            // Fifty rounds of idling the main looper with 10 ms sleeps, about half a second, let
            // background replies post back and fill the views.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            System.out.println("== " + type.getSimpleName());
            print(activity.getWindow().getDecorView());
            launch = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(View view) {
        // Hidden views and their whole subtrees are skipped, so only visible text is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets in place of its text.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
