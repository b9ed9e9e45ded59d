package com.evsatro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

// What the tests share: the backend stand-in from its seed, a logged-in courier, waiting for answers, the next screen.
public class Flow {
    public static final String COURIER = "13912345678";

    public static void freshBackend() {
        StubServer.reset();
    }

    // as the login screen leaves the app: the token kept, StartActivity going straight to MainActivity
    public static void loggedIn(String tel) {
        RuntimeEnvironment.getApplication().getSharedPreferences("runfastpeisong", 0).edit()
                .putString("token", StubServer.token(tel))
                .putBoolean("jizhulogin", false).putBoolean("isrelogin", false).commit();
    }

    // runs the main looper, its clock going with real time, until the condition holds (answers arrive from OkHttp's threads)
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    // the paths the app asked over plain http since the backend was reset
    public static List<String> cleartext() {
        String s = StubServer.state("cleartext");
        return Arrays.asList(s.substring(1, s.length() - 1).split(", "));
    }

    public static boolean hasNext() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    // the screen the app started last, brought up as Android would
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no screen started", intent != null);
        assertTrue(intent.getComponent().getClassName(), type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // picks a spinner item as Android does: the listener gets the item's view once the spinner is laid out
    public static void select(Spinner spinner, int item) {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        spinner.setSelection(item);
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    // the text of every row a list's adapter holds, shown on screen or not
    public static String rows(View list) {
        ListAdapter adapter = ((AbsListView) list).getAdapter();
        StringBuilder b = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            b.append(text(adapter.getView(i, null, (ViewGroup) list)));
        }
        return b.toString();
    }

    // the text a view tree shows
    public static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    // the picture the scanner stand-in (com.zbar.lib.CaptureActivity) reads next
    public static void scanned(Bitmap picture) throws Exception {
        File f = File.createTempFile("capture", ".png");
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.setProperty("capture.image", f.getPath());
    }
}
