/*
 * Starts the app from its launcher intent and follows it through the guide, a failed and then a
 * good login, to the orders list. A second launch must then go straight to MainActivity. The other
 * test sets an installed version name and two SharedPreferences flags before starting. It cancels
 * the update dialog that appears and still expects the login screen. Each test runs on a fresh
 * backend.
 */
package com.evsatro.runfast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evsatro.Flow;
import com.example.runfastpeisong.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() {
        Flow.freshBackend();
    }

    @Test
    public void freshInstallGoesThroughGuideAndLoginToTheOrdersThenStartsStraightIntoThem() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher intent must point at StartActivity.
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(StartActivity.class, launch).setup();
        // Waits until StartActivity has started the next screen.
        Flow.await(() -> Flow.hasNext());
        Activity guide = Flow.next(ViewPagerActivity.class);
        guide.findViewById(R.id.viewpager_start).performClick();
        final Activity login = Flow.next(LoginActivity.class);

        ((EditText) login.findViewById(R.id.login_phone)).setText(Flow.COURIER);
        ((EditText) login.findViewById(R.id.login_password)).setText("654321");
        login.findViewById(R.id.login_button).performClick();
        // A wrong password leaves the login screen open with this toast.
        Flow.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        Flow.await(() -> login.isFinishing());
        final Activity main = Flow.next(MainActivity.class);
        // The list has loaded once a known delivery address shows, and a second address is checked
        // from the same rows.
        Flow.await(() -> Flow.rows(main.findViewById(R.id.openorder_pagingflist)).contains("建外SOHO 5号楼1201"));
        assertTrue(Flow.rows(main.findViewById(R.id.openorder_pagingflist)).contains("华贸中心3号楼"));

        // The same launch intent now skips the guide and login.
        Robolectric.buildActivity(StartActivity.class, launch).setup();
        Flow.await(() -> Flow.hasNext());
        Flow.next(MainActivity.class);
        assertFalse(Flow.cleartext().contains("/api/version/checkupdate"));
    }

    @Test
    public void cancellingAnUpdateStillAsksForADueLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the installed version name that the update check compares.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.5.6";
        // isone is false, so the guide screen is not expected.
        app.getSharedPreferences("runfastpeisongtwo", 0).edit().putBoolean("isone", false).commit();
        app.getSharedPreferences("runfastpeisong", 0).edit().putBoolean("jizhulogin", false).commit(); // re-login still due
        Robolectric.buildActivity(StartActivity.class).setup();
        Flow.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Cancelling the update must not end the start flow.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idles so the dialog's callback runs before the next screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Flow.next(LoginActivity.class);
    }
}
