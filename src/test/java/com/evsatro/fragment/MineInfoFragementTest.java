/*
 * Drives the 我的 tab of MainActivity and checks four things: the profile it loads, the order-taking
 * switch, the sound switch, and the route back to login. Each test logs a courier in through Flow,
 * builds MainActivity and clicks the tab button. It then polls with Flow.await until the
 * asynchronous work shows up in views, JPush tags, StubServer state, toasts or notifications.
 * After every test, tearDown calls qiutLocation on the application instance, so location work
 * started by one test is not left running into the next.
 */
package com.evsatro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.evsatro.Flow;
import com.evsatro.application.HandleDataThread;
import com.evsatro.application.RunFastApplication;
import com.evsatro.runfast.LoginActivity;
import com.evsatro.runfast.MainActivity;
import com.evsatro.updatehelper.HttpGetUtils;
import com.evsatro.updatehelper.Notifiservice;
import com.example.runfastpeisong.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;

import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MineInfoFragementTest {

    /**
     * Runs before every test, so each one starts from Flow.freshBackend's data and not from what
     * an earlier test changed, such as a courier's state or the recorded tracks.
     */
    @Before
    public void setUp() {
        Flow.freshBackend();
    }

    @After
    public void tearDown() {
        RunFastApplication.getAppInstance().qiutLocation();
    }

    /**
     * Logs in the given number, builds a fully set-up MainActivity and clicks the 我的 button,
     * returning the activity so callers can read the tab's views; a second call builds a separate
     * activity, which is how one test switches couriers.
     */
    private Activity mine(String tel) {
        Flow.loggedIn(tel);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_wode).performClick();
        return main;
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView, so it is only used on
     * text fields.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the courier record straight through HttpGetUtils and returns its data object, so a
     * test can check what the server now holds rather than what the screen shows.
     */
    private static JSONObject courier() throws Exception {
        return new JSONObject(HttpGetUtils.getRequestGet("https://www.courier-api.example/Api/Courier/getCourier")).getJSONObject("data");
    }

    @Test
    public void mineShowsTheCourierHisCollectionsAndNoticesAndSubscribesHisTopics() throws Exception {
        final Activity main = mine(Flow.COURIER);
        // The profile loads asynchronously, so the name is polled for before the other fields are
        // read.
        Flow.await(() -> "王快跑".equals(text(main, R.id.mineinfo_name)));
        assertEquals(Flow.COURIER, text(main, R.id.mineinfo_phone_number));
        Flow.await(() -> main.findViewById(R.id.mineinfo_number).getVisibility() == View.VISIBLE);
        assertEquals("2", text(main, R.id.mineinfo_number)); // orders 109 and 143, cash collected and not handed in
        assertEquals(View.VISIBLE, main.findViewById(R.id.mineinfo_notification_number).getVisibility());
        Flow.await(() -> ((ImageView) main.findViewById(R.id.mineinfo_head_src)).getDrawable() != null);
        // Set equality ignores order, so this checks that exactly these five tags are set: the
        // courier's own, the team's and one per group.
        assertEquals(new LinkedHashSet<String>(Arrays.asList("courier_1", "team_1", "group_1", "group_2", "group_3")), JPushInterface.getTags());
        // None of the three profile requests may appear, in lowercase, in what Flow.cleartext()
        // reports.
        for (String path : new String[]{"/api/courier/getcourier", "/api/subscribe/getcouriertopic", "/api/courier/getagency"}) {
            assertFalse(path, Flow.cleartext().contains(path));
        }
        mine("13500000004"); // no team, no group: his own topic only
        Flow.await(() -> JPushInterface.getTags().contains("courier_4"));
        // Tags are replaced, not added to: after the second login only courier_4 remains.
        assertEquals(new LinkedHashSet<String>(Arrays.asList("courier_4")), JPushInterface.getTags());
    }

    @Test
    public void takingOrdersTracksEachFixUntilSwitchedOff() throws Exception {
        final Activity main = mine(Flow.COURIER);
        final CheckBox box = (CheckBox) main.findViewById(R.id.mineinfo_getorder_state);
        final RunFastApplication app = RunFastApplication.getAppInstance();
        Flow.await(() -> box.isChecked() && HandleDataThread.getHandler() != null); // the stand-in says he takes orders

        // The first switch-off is made to fail on the server, so the box has to flip back to
        // checked and the record must still read state 0.
        StubServer.failNext("/Api/Courier/updateCourier");
        box.performClick();
        Flow.await(() -> "网络错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(box.isChecked()); // back as the server has it
        assertEquals("0", courier().getString("state"));

        // In these steps a checked box pairs with state "0" and an unchecked one with "-1".
        box.performClick();
        // Switching off stops JPush and clears HandleDataThread's handler; switching on again
        // restores both.
        Flow.await(() -> JPushInterface.isPushStopped(app));
        assertEquals("-1", courier().getString("state"));
        assertNull(HandleDataThread.getHandler());

        box.performClick();
        Flow.await(() -> !JPushInterface.isPushStopped(app) && HandleDataThread.getHandler() != null);
        assertEquals("0", courier().getString("state"));
        assertFalse(Flow.cleartext().contains("/api/courier/updatecourier"));
        // Level 40 on a scale of 50 gives 40 * 100 / 50 = 80 per cent, the power value the track
        // point must carry.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 50));
        // Runs the queued main-looper work so the battery broadcast is handled before the location
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();
        AMapLocation fix = new AMapLocation("gps");
        fix.setLongitude(116.4705);
        fix.setLatitude(39.9082);
        // Calling the application's listener directly stands for a location update; it has to post
        // a track point that StubServer keeps under "tracks".
        app.onLocationChanged(fix);
        Flow.await(() -> StubServer.state("tracks").contains("39.9082"));
        JSONObject point = new JSONArray(StubServer.state("tracks")).getJSONObject(0);
        assertEquals("116.4705", point.getString("lon"));
        assertEquals(Flow.COURIER, point.getString("tel"));
        assertEquals("80", point.getString("power"));
        // Only the date part of gateTime is pinned, to today in yyyy-MM-dd form, since the time of
        // day varies.
        assertTrue(point.getString("gateTime").startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));

        AMapLocation failed = new AMapLocation("lbs");
        failed.setErrorCode(12);
        // A location with a non-zero error code is logged under the AliyunLog tag instead of being
        // sent, so tracks still hold one point.
        app.onLocationChanged(failed);
        assertTrue(ShadowLog.getLogsForTag("AliyunLog").get(0).msg.contains("\"code\":12"));
        assertEquals(1, new JSONArray(StubServer.state("tracks")).length());
    }

    @Test
    public void soundToggleIsKeptAndTheNoticeServiceRingsByIt() throws Exception {
        RunFastApplication app = RunFastApplication.getAppInstance();
        CheckBox sound = (CheckBox) mine(Flow.COURIER).findViewById(R.id.cb_notification_sound);
        // The sound switch starts off for this courier.
        assertFalse(sound.isChecked());
        sound.performClick();
        Flow.await(() -> shadowOf(app).peekNextStartedService() != null); // started once the profile is in
        // The service is created and started by hand from the recorded intent, because Robolectric
        // only records that it was started.
        Robolectric.buildService(Notifiservice.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Flow.await(() -> nm.getActiveNotifications().length == 1);
        Notification n = nm.getActiveNotifications()[0].getNotification();
        // The notice goes to the notice_sound channel, and its text counts the unread notices.
        assertEquals("notice_sound", n.getChannelId());
        assertEquals("您有3条未读信息", n.extras.getString(Notification.EXTRA_TEXT));
        // A newly built MainActivity reads the switch back as checked, so the choice outlives the
        // activity that set it.
        assertTrue(((CheckBox) mine(Flow.COURIER).findViewById(R.id.cb_notification_sound)).isChecked());
    }

    @Test
    public void aRouteAnsweringReloginSendsTheAppToLogin() throws Exception {
        Flow.loggedIn(Flow.COURIER);
        StubServer.token(Flow.COURIER); // logged in on another phone: this one's token is no longer known
        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_wode).performClick();
        // The refused token has to start LoginActivity and then finish MainActivity, checked in
        // that order.
        Flow.await(() -> Flow.hasNext());
        Flow.next(LoginActivity.class);
        Flow.await(() -> main.isFinishing());
    }
}
