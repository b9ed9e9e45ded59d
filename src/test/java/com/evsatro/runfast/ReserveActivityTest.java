/*
 * Checks the 我的 tab's balance screen with its paged account log, and its top-up screen. fromMine
 * logs in, opens the tab, clicks a row, asserts which activity that row started and builds it from
 * the same intent. It is static and package-visible for reuse. pull and refresh fake a downward
 * swipe so the log's reload can run without a drawing host. StubServer.failNext drops one answer
 * to show that loading and refreshing recover. tearDown resets the static WXAPIFactory fields the
 * top-up test sets.
 */
package com.evsatro.runfast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evsatro.Flow;
import com.example.runfastpeisong.R;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import stubserver.StubServer;

// 我的: balance and account log, top-up with WeChat pay
@RunWith(RobolectricTestRunner.class)
public class ReserveActivityTest {

    @Before
    public void setUp() {
        Flow.freshBackend();
    }

    @After
    public void tearDown() {
        // These fields are static, so without this reset they would carry into later tests.
        WXAPIFactory.wxInstalled = false;
        WXAPIFactory.lastReq = null;
    }

    // logged in, 我的 tab, one of its rows: the screen it starts
    static <T extends Activity> ActivityController<T> fromMine(String tel, int row, Class<T> type) {
        Flow.loggedIn(tel);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_wode).performClick();
        main.findViewById(row).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails at once if the row opens a different screen than the caller expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity to resumed, so it has begun loading before the caller gets
        // it.
        return Robolectric.buildActivity(type, intent).setup();
    }

    // a finger pulling the view down from its top
    static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        // The finger lands at half the width, 5px below the top, then drags in 50px steps down to
        // 1500px.
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int y = 50; y <= 1500; y += 50) {
            // Event times grow by y/10 ms, for example 5 ms at y=50 and 150 ms at y=1500, so the
            // drag reads as one steady move.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up event at t+200 comes after the last move, at 150 ms, and ends the drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 1500, 0));
    }

    // a pull on a SwipeRefreshLayout: the spinner's move into place ends in a frame the screen draws; the host draws none,
    // so that frame is played here
    static void refresh(ViewGroup swipe) throws Exception {
        pull(swipe);
        // onAnimationEnd is not public on View, so reflection is needed to call it.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // Child 1 is the spinner view, whose move into place is the frame the host would draw.
        animationEnd.invoke(swipe.getChildAt(1));
    }

    @Test
    public void balanceHeadsTheAccountLogThatLoadsFifteenAPageAndReloadsOnPull() throws Exception {
        Activity a = fromMine(Flow.COURIER, R.id.mineinfo_three_right, ReserveActivity.class).get();
        final RecyclerView log = a.findViewById(R.id.recycler_view_test_rv);
        Flow.await(() -> log.getAdapter() != null && log.getAdapter().getItemCount() == 1 + 15 + 1 // header, rows, loading footer
                && log.getChildCount() > 0); // laid out
        // The rows read top to bottom: balance first, then the newest entries, credits with + and
        // withdrawals with -.
        assertTrue(Flow.text(log), Flow.text(log).startsWith("账户余额(元)\n128.50\n订单KP20241231000配送费\n2025-01-01 12:00:00\n+6.00\n"
                + "订单KP20241230999配送费\n2025-01-01 05:00:00\n+6.00\n提现\n2024-12-31 22:00:00\n-200.00\n"));

        final boolean[] ended = {false};
        // The observer flags a full data-change notice, which the test takes as the failed load
        // ending.
        log.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                ended[0] = true;
            }
        });
        StubServer.failNext("/api/account/getAccountLogs"); // the second page lost: its loading ends, the next scroll asks again
        // Scrolling past the end asks for page two, which fails.
        log.scrollBy(0, 10000);
        Flow.await(() -> ended[0]);
        // Scrolling back up and down again must ask for the page anew, since the failed load was
        // ended.
        log.scrollBy(0, -100);
        log.scrollBy(0, 10000);
        // 18 items are one header and 17 rows with no footer, so page two held 2 rows and was the
        // last.
        Flow.await(() -> log.getAdapter().getItemCount() == 1 + 17); // the last page: no more loading
        // Waits for layout, so that the scroll below reaches the real end.
        Flow.await(() -> !log.isLayoutRequested());
        log.scrollBy(0, 10000);
        // The last row shown is the oldest entry.
        assertTrue(Flow.text(log), Flow.text(log).endsWith("订单KP20241230984配送费\n2024-12-27 20:00:00\n+6.00\n"));

        // Back at the top, where a pull starts a refresh.
        log.scrollBy(0, -100000);
        final SwipeRefreshLayout swipe = a.findViewById(R.id.reserve_swipe_ly);
        StubServer.failNext("/api/account/getAccountLogs"); // its answer lost: the spinner stops all the same
        refresh(swipe);
        // The refresh fails, yet the spinner must still stop.
        Flow.await(() -> !swipe.isRefreshing());
        refresh(swipe);
        Flow.await(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful refresh reloads only page one: 1 + 15 + 1, not the 18 items reached before.
        assertEquals(1 + 15 + 1, log.getAdapter().getItemCount());
        assertFalse(Flow.cleartext().contains("/api/account/getaccountlogs"));
    }

    @Test
    public void topUpAsksWeChatWithTheStandInsParametersAndSaysWhenItCannotPay() throws Exception {
        Activity a = fromMine(Flow.COURIER, R.id.mineinfo_five_right, LineMoneyActivity.class).get();
        EditText money = a.findViewById(R.id.linemoney_money);
        // An empty amount is refused at once, without a wait.
        a.findViewById(R.id.linemoney_pay).performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());

        money.setText("50");
        a.findViewById(R.id.linemoney_pay).performClick();
        // 50 is accepted, but wxInstalled is false, so pay stops with this toast.
        Flow.await(() -> "没有安装微信".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(WXAPIFactory.lastReq); // nothing paid

        WXAPIFactory.wxInstalled = true;
        a.findViewById(R.id.linemoney_pay).performClick();
        // With WeChat reported installed, the pay request reaches WXAPIFactory.lastReq.
        Flow.await(() -> WXAPIFactory.lastReq != null);
        assertEquals("1900000109", WXAPIFactory.lastReq.partnerId);
        // prepayId is wx, 14 digits, then 1_50; the trailing 50 matches the amount typed.
        assertTrue(WXAPIFactory.lastReq.prepayId, WXAPIFactory.lastReq.prepayId.matches("wx\\d{14}1_50"));
        assertEquals("Sign=WXPay", WXAPIFactory.lastReq.packageValue);
        // Only the length of the sign is checked: 32 characters.
        assertEquals(32, WXAPIFactory.lastReq.sign.length());

        money.setText("0");
        a.findViewById(R.id.linemoney_pay).performClick();
        // An amount of 0 is refused with this payment-failure toast.
        Flow.await(() -> "充值金额不正确支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Flow.cleartext().contains("/api/account/getapppayparams"));
    }
}
