/*
 * Robolectric tests of the notification log screen. It resends failed calls, sends a message to
 * typed phone numbers through a pair of popups, and pages its log fifteen entries at a time behind
 * a load-more footer. Page loads that fail are retried. setUp opens the main screen on the orders
 * tab, and open() starts the log screen from that tab's spinner, so it can be opened again later
 * from the same main screen. resend works on laid-out rows only and popup reads the latest popup
 * window.
 */
package com.evsatro.runfast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evsatro.Flow;
import com.evsatro.myview.NoticeResultPopwindow;
import com.example.runfastpeisong.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeDetailActivityTest {
    /**
     * Kept in a field because open() runs twice from the same main screen.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Flow.freshBackend();
        Flow.loggedIn(Flow.COURIER);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_dingdan).performClick();
    }

    @Test
    public void theLogResendsFailedCallsSendsToTypedNumbersAndPagesByFifteen() throws Exception {
        NoticeDetailActivity screen = open();
        final ListView log = (ListView) screen.findViewById(R.id.notice_morelistview);
        // Exact row text is checked: the failed entry shows 重发, and the last row is the 没有更多数据
        // footer. childCount > 1 makes sure rows are laid out, because resend reads children.
        Flow.await(() -> Flow.rows(log).equals("孙先生  13600000005\n您好，您的外卖正在配送中，预计10分钟送达。\n2025-01-01 11:40:00\n重发\n"
                + "钱先生  13600000009\n您好，您的外卖已到楼下，请下楼取餐。\n2025-01-01 10:05:00\n没有更多数据\n") && log.getChildCount() > 1);
        resend(log, "13600000005");
        // After a successful resend the entry has no 重发 marker left.
        Flow.await(() -> "重发成功".equals(ShadowToast.getTextOfLatestToast()) && Flow.rows(log).startsWith("孙先生  13600000005\n")
                && !Flow.rows(log).contains("重发"));

        screen.findViewById(R.id.notice_send).performClick();
        // Sending with no numbers only shows a prompt.
        assertEquals("请先输入手机号", ShadowToast.getTextOfLatestToast());
        StringBuilder tels = new StringBuilder();
        // i runs from 100 to 112, giving 13 numbers from 13700000100 to 13700000112. With
        // 13600000181 that makes 14 lines, hence "已选手机号14个".
        for (int i = 100; i < 113; i++) {
            tels.append("13700000").append(i).append("\n");
        }
        tels.append("13600000181");
        ((EditText) screen.findViewById(R.id.notice_edittext)).setText(tels);
        screen.findViewById(R.id.notice_send).performClick();
        final View reserve = popup();
        assertEquals("已选手机号14个", ((TextView) reserve.findViewById(R.id.reservepopwindow_number)).getText());
        assertFalse(reserve.findViewById(R.id.reservepopwindow_detail).isShown());
        Flow.await(() -> reserve.findViewById(R.id.reservepopwindow_onecheck).isShown());
        reserve.findViewById(R.id.reservepopwindow_onecheck).performClick();
        reserve.findViewById(R.id.reservepopwindow_send).performClick();
        Flow.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof NoticeResultPopwindow);
        // The cost is written as the same double expression, 13 * 0.08, so the expected text
        // matches Java's own rendering of that product.
        assertEquals("发送成功:13个(" + 13 * 0.08 + "元)\n发送失败:1个\n确定\n", Flow.text(popup()));

        screen.finish();
        screen = open();
        final ListView again = (ListView) screen.findViewById(R.id.notice_morelistview);
        // 16 items are the first fifteen log entries plus the load-more footer.
        Flow.await(() -> again.getAdapter().getCount() == 16 && again.getChildCount() > 1);
        assertTrue(Flow.rows(again).endsWith("点击加载更多\n"));
        StubServer.failNext("/api/notify/getNotifyLogs"); // the second page lost: asked again
        // Position 15 is the footer, and tapping it asks for the next page. When that request
        // fails, the count stays at 16 and the footer remains for another try.
        again.getAdapter().getView(15, null, again).performClick();
        Flow.await(() -> "网络错误，请重试".equals(ShadowToast.getTextOfLatestToast()) && Flow.rows(again).endsWith("点击加载更多\n"));
        assertEquals(16, again.getAdapter().getCount());
        again.getAdapter().getView(15, null, again).performClick();
        Flow.await(() -> Flow.rows(again).endsWith("钱先生  13600000009\n您好，您的外卖已到楼下，请下楼取餐。\n2025-01-01 10:05:00\n没有更多数据\n"));
        // The second page adds the remaining entries, and the footer becomes 没有更多数据.
        assertEquals(18, again.getAdapter().getCount());

        resend(again, "13600000181");
        // A failed resend shows its reason, and the list drops back to a 16-item first page.
        Flow.await(() -> "重发失败，号码无法接通".equals(ShadowToast.getTextOfLatestToast()) && again.getAdapter().getCount() == 16);
        // Splitting on 重发 leaves exactly one marker: only 13600000181's entry is still marked as
        // failed.
        assertEquals(1, Flow.rows(again).split("重发").length - 1);
        assertTrue(Flow.rows(again).startsWith("  13600000181\n您好，您的外卖已到楼下，请下楼取餐。\n"));
        final SwipeRefreshLayout swipe = screen.findViewById(R.id.notice_swipe_ly);
        StubServer.failNext("/api/notify/getNotifyLogs"); // a pull whose answer is lost: the spinner stops all the same
        ReserveActivityTest.refresh(swipe);
        // Even when the refresh answer is lost, the spinner must stop.
        Flow.await(() -> !swipe.isRefreshing());
        assertFalse(Flow.cleartext().contains("/api/notify/getnotifylogs") || Flow.cleartext().contains("/api/notify/sendnotifybytel"));
    }

    private NoticeDetailActivity open() throws Exception {
        // Spinner item 1 opens the log screen. It starts asynchronously, hence the wait.
        Flow.select((Spinner) main.findViewById(R.id.allorder_notice), 1);
        Flow.await(() -> Flow.hasNext());
        return Flow.next(NoticeDetailActivity.class);
    }

    // taps 重发 on the shown row of this number
    private static void resend(ListView log, String tel) {
        for (int i = 0; i < log.getChildCount(); i++) {
            // Only laid-out rows whose resend button is visible are considered. The "\n" after the
            // number stops a longer number from matching. If no row matches, the test fails.
            if (Flow.text(log.getChildAt(i)).contains(tel + "\n") && log.getChildAt(i).findViewById(R.id.noticedetail_item_send).isShown()) {
                log.getChildAt(i).findViewById(R.id.noticedetail_item_send).performClick();
                return;
            }
        }
        throw new AssertionError("no 重发 for " + tel);
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
