package com.evsatro.runfast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsatro.Flow;
import com.example.runfastpeisong.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The notice list under 我的: reading, opening linked orders, clearing, and the badge on the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Before
    public void setUp() {
        Flow.freshBackend();
        Flow.loggedIn(Flow.COURIER);
    }

    @Test
    public void readingEveryNoticeThenClearingEmptiesTheListAndTakesTheBadgeAway() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = c.get();
        main.findViewById(R.id.main_wode).performClick();
        // The badge shows while there are unread notices.
        Flow.await(() -> main.findViewById(R.id.mineinfo_notification_number).isShown());
        StubServer.failNext("/api/courier/getCourierNotice"); // the list lost on the way: the screen says so
        main.findViewById(R.id.mineinfo_eight_right).performClick();
        Activity lost = Flow.next(NotificationActivity.class);
        Flow.await(() -> "网络错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // The failed screen is closed so the next one taken from Flow.next is the fresh one.
        lost.finish();
        main.findViewById(R.id.mineinfo_eight_right).performClick();
        final NotificationActivity screen = Flow.next(NotificationActivity.class);
        final ListView list = (ListView) screen.findViewById(R.id.notification_listview);
        // Three unread among four rows, and the rows laid out.
        Flow.await(() -> "您有3条未读信息".equals(Flow.text(screen.findViewById(R.id.notification_number)).trim())
                && list.getChildCount() == 4);
        assertEquals("[系统消息] 系统通知\n2025-01-01 09:00:00\n[团队消息] 团队通知\n2025-01-01 11:20:00\n"
                + "[团队消息] 团队通知\n2025-01-01 18:00:00\n[系统消息] 订单提醒\n2025-01-01 12:30:00\n", Flow.rows(list));
        // Row 0 already has the colour of a read notice; row 1, unread, is black.
        assertEquals(-3815995, colour(list, 0));
        assertEquals(Color.BLACK, colour(list, 1));

        View popup = open(list, 1);
        assertEquals("团队消息\n订单KP20250101104已指派给您，请尽快接单\n确定\n", Flow.text(popup));
        // Opening a notice gives its row the same colour as row 0.
        assertEquals(-3815995, colour(list, 1));
        popup.findViewById(R.id.notificationpopwindow_check).performClick();
        open(list, 2).findViewById(R.id.notificationpopwindow_check).performClick();

        // a system notice whose order the stand-in doesn't know: the screen says so
        open(list, 0).findViewById(R.id.notificationpopwindow_check).performClick();
        // The order screen starts even for an order the stub server doesn't know.
        Flow.next(CheckNoticeOrderActivity.class);
        Flow.await(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));

        popup = open(list, 3);
        assertEquals("系统消息\n订单KP20250101108已超时，请尽快送达\n查看订单》\n", Flow.text(popup));
        popup.findViewById(R.id.notificationpopwindow_check).performClick();
        final CheckNoticeOrderActivity order = Flow.next(CheckNoticeOrderActivity.class);
        Flow.await(() -> "郑女士".equals(Flow.text(order.findViewById(R.id.allorder_kehuname)).trim()));
        assertEquals("配送中", ((TextView) order.findViewById(R.id.allorder_weizhijiankong)).getText());
        assertEquals("地址：永安里8号", ((TextView) order.findViewById(R.id.allorderitem_kehuzuobiao)).getText());
        order.findViewById(R.id.allorder_linear).performClick();
        AllorderDetailActivity detail = Flow.next(AllorderDetailActivity.class);
        assertEquals("配送单号：KP20250101108", ((TextView) detail.findViewById(R.id.orderdetail_orderid)).getText());

        // Clearing empties the list and zeroes the unread count.
        screen.findViewById(R.id.notification_clearall).performClick();
        Flow.await(() -> "您有0条未读信息".equals(Flow.text(screen.findViewById(R.id.notification_number)).trim())
                && list.getAdapter().getCount() == 0);
        screen.finish();
        // Main is paused and resumed so it shows its badge anew.
        c.pause().resume();
        Flow.await(() -> !main.findViewById(R.id.mineinfo_notification_number).isShown());
    }

    // taps a row: its notice opens in a popup
    private static View open(ListView list, int row) {
        list.getChildAt(row).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A tap must show the popup at once.
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /**
     * getView with no view to reuse builds a fresh row from the adapter's data, so the colour is
     * what the data gives.
     */
    private static int colour(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, (ViewGroup) list).findViewById(R.id.notification_item_content))
                .getCurrentTextColor();
    }
}
