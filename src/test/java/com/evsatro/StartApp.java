package com.evsatro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import stubserver.StubServer;

// The start command's host (README), not a test: the backend stand-in, then the app as Android starts it, from the
// manifest's launcher activity, each screen it starts brought up in turn and printed (its class and the text it shows).
// -Dtaps="text,swipe,…" taps, in order, the view showing each text, as a finger on the screen would ("swipe": the pager's next page).
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        StubServer.start();
        Deque<String> taps = new ArrayDeque<String>(Arrays.asList(System.getProperty("taps", "").split(",")));
        taps.remove("");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        String toast = null;
        while (intent != null || !taps.isEmpty()) {
            boolean started = intent != null;
            if (started) {
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            } else if (!tap(screen.getWindow().getDecorView(), taps.poll())) {
                System.out.println("(nothing to tap on this screen)");
            }
            for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            if (started || shadowOf(app).peekNextStartedActivity() == null) {
                System.out.println("== " + screen.getClass().getName() + "\n" + Flow.text(screen.getWindow().getDecorView()));
            }
            if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
                toast = ShadowToast.getTextOfLatestToast();
                System.out.println("(toast) " + toast);
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private static boolean tap(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof ViewPager && text.equals("swipe")) {
            ((ViewPager) v).setCurrentItem(((ViewPager) v).getCurrentItem() + 1);
            return true;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tap(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
