/*
 * Every test logs the main courier in, builds MainActivity and drives the first tab's ListView by
 * matching text. Rows are found by a text they show and tapped through a child view id, and
 * asynchronous loads are awaited. tap scrolls a row into view first, because only laid-out
 * children can be clicked. gone waits first for the row to leave the visible children, then for
 * its text to leave everything Flow.rows reports. Effects on the server are checked through
 * toasts, the orders tab, the dialogs and activities a row opens, and, for paging, the adapter
 * count including header and footer.
 */
package com.evsatro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evsatro.Flow;
import com.evsatro.runfast.DaoHangActivity;
import com.evsatro.runfast.GetOrderActivity;
import com.evsatro.runfast.MainActivity;
import com.evsatro.runfast.RecordActivity;
import com.example.runfastpeisong.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

// The new-orders tab (first tab of MainActivity): grab, accept, reject, the groups mode, row details, paging.
@RunWith(RobolectricTestRunner.class)
public class Openorder2FragmentTest {
    /**
     * Both fields are rebuilt by each start() call, so after a second start they refer to the new
     * activity and its list.
     */
    private Activity main;
    private ListView list;

    @Before
    public void setUp() {
        Flow.freshBackend();
        Flow.loggedIn(Flow.COURIER);
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ListView) main.findViewById(R.id.openorder_pagingflist);
    }

    /**
     * Waits for the text anywhere in Flow.rows, which tap also relies on to find rows that are
     * scrolled away.
     */
    private void showing(final String text) throws Exception {
        Flow.await(() -> Flow.rows(list).contains(text));
    }

    private void gone(final String text) throws Exception {
        Flow.await(() -> row(list, text) == null); // on screen first: all rows take long to draw
        Flow.await(() -> !Flow.rows(list).contains(text));
    }

    // taps a view of the row that shows this text, scrolling to it when it is off screen
    public static void tap(ListView list, String text, int id) throws Exception {
        Flow.await(() -> Flow.rows(list).contains(text));
        // Builds each adapter row afresh and selects every position whose text matches, stopping
        // once the row is among the visible children or the positions run out; if nothing matches,
        // the next await times out.
        for (int i = 0; row(list, text) == null && i < list.getCount(); i++) {
            if (Flow.text(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.setSelection(i);
            }
        }
        Flow.await(() -> row(list, text) != null);
        // Clicks the view with this id inside the first visible child that shows the text.
        row(list, text).findViewById(id).performClick();
    }

    /**
     * Only laid-out children are searched, so a row scrolled off screen gives null even though the
     * adapter still holds it.
     */
    public static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Flow.text(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Only the latest toast is compared, so an earlier toast with the same text does not satisfy
     * it once another toast has shown.
     */
    public static void toast(final String text) throws Exception {
        Flow.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // the my-orders tab shows the order
    static void inMyOrders(Activity main, String text) throws Exception {
        // Leaves MainActivity on the orders tab, so callers must switch back before using the
        // new-orders list again.
        main.findViewById(R.id.main_dingdan).performClick();
        Flow.await(() -> Flow.rows(main.findViewById(R.id.allorder_listview)).contains(text));
    }

    @Test
    public void grabTabListsOpenOrdersOfMyGroupsAndAGrabMakesTheOrderMine() throws Exception {
        start();
        showing("建外SOHO 5号楼1201");
        String rows = Flow.rows(list);
        for (String s : new String[]{"国贸大厦B座808", "华贸中心3号楼", "建外SOHO 9号楼", "国贸公寓2号楼"}) {
            assertTrue(s, rows.contains(s));
        }
        assertFalse(rows.contains("华贸中心1号楼")); // taken by a teammate
        assertFalse(rows.contains("光华路SOHO 2单元")); // assigned to me: the other tab
        assertEquals(View.VISIBLE, main.findViewById(R.id.openorder_qiangdan_number).getVisibility());

        tap(list, "建外SOHO 5号楼1201", R.id.openorder_caozuo);
        toast("抢单成功");
        gone("建外SOHO 5号楼1201");
        inMyOrders(main, "建外SOHO 5号楼1201");
        // None of these request paths may appear, in lowercase, in what Flow.cleartext() reports.
        for (String path : new String[]{"/api/courier/checkcollectauth", "/api/courier/getgroupsorders", "/api/courier/getcourierorders", "/api/order/updateorder"}) {
            assertFalse(path, Flow.cleartext().contains(path));
        }
    }

    @Test
    public void anOrderATeammateTookFirstLeavesTooAlsoFromAScrolledList() throws Exception {
        start();
        showing("国贸公寓2号楼");
        list.setSelection(3); // header and first two rows scrolled away: 华贸中心3号楼 on top (the row found with the header counted)
        Flow.await(() -> list.getFirstVisiblePosition() == 3);
        // meanwhile a teammate grabs it
        Request grab = new Request.Builder().url("https://www.delivery.example/Api/Order/updateOrder")
                .header("token", StubServer.token("13700000001"))
                .post(new FormBody.Builder().add("order_id", "103").add("status", "4").add("group_id", "2").build()).build();
        new OkHttpClient().newCall(grab).execute().close();

        tap(list, "华贸中心3号楼", R.id.openorder_caozuo);
        toast("该订单已被抢");
        gone("华贸中心3号楼");
        // The neighbouring row stays, so only the taken order leaves the list.
        assertTrue(Flow.rows(list).contains("建外SOHO 9号楼"));
    }

    @Test
    public void assignedTabAcceptsAndRejects() throws Exception {
        start();
        showing("建外SOHO 5号楼1201");
        main.findViewById(R.id.openorder_zhipai_relative).performClick();
        showing("光华路SOHO 2单元");
        assertEquals(View.VISIBLE, main.findViewById(R.id.openorder_zhipai_number).getVisibility());
        // The assigned sub-tab has no grab button, so no row carries 抢入.
        assertFalse(Flow.rows(list).contains("抢入"));

        tap(list, "光华路SOHO 2单元", R.id.openorder_caozuo);
        toast("订单接收成功");
        gone("光华路SOHO 2单元");

        tap(list, "呼家楼南里1号楼", R.id.openorder_jujue);
        // Rejecting asks first, and only the positive button sends the rejection.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否拒绝该订单？", shadowOf(confirm).getTitle());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("订单撤回成功！");
        gone("呼家楼南里1号楼");

        inMyOrders(main, "光华路SOHO 2单元");
        // The accepted order reaches the orders tab; the rejected one does not.
        assertFalse(Flow.rows(main.findViewById(R.id.allorder_listview)).contains("呼家楼南里1号楼"));
    }

    @Test
    public void groupsModeShowsMyGroupsAboveMyAssignedOrdersAndStaysAfterARestart() throws Exception {
        start();
        showing("建外SOHO 5号楼1201");
        // The change button switches to groups mode: the paging bar is hidden and the group list
        // sits above the assigned orders.
        main.findViewById(R.id.openorder_change).performClick();
        showing("光华路SOHO 2单元");
        assertEquals(View.GONE, main.findViewById(R.id.openorder_paging_linear).getVisibility());
        final View groups = main.findViewById(R.id.openorder_qun);
        Flow.await(() -> Flow.rows(groups).contains("望京午餐群"));
        // Each group shows its name and then its count, in this fixed order.
        assertEquals("快跑者朝阳队-建国路商圈群\n4\n快跑者朝阳队-国贸夜宵群\n1\n快跑者朝阳队-望京午餐群\n", Flow.rows(groups));
        assertFalse(Flow.rows(list).contains("建外SOHO 5号楼1201"));

        start(); // the next start keeps the mode; accepting there takes the row away
        showing("光华路SOHO 2单元");
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_header).getVisibility());
        tap(list, "光华路SOHO 2单元", R.id.openorder_caozuo);
        toast("订单接收成功");
        gone("光华路SOHO 2单元");

        main.findViewById(R.id.openorder_change).performClick();
        showing("建外SOHO 5号楼1201");
        assertEquals(View.VISIBLE, main.findViewById(R.id.openorder_paging_linear).getVisibility());
    }

    @Test
    public void rowDetailsCountdownsExpandCallNavigateAndPhoto() throws Exception {
        start();
        showing("国贸公寓2号楼");
        String rows = Flow.rows(list); // 101 due in 40 minutes, 120 10 minutes late, 121 no deadline: time since send_time
        // The leading newline ties each countdown to the start of its own line in the row text.
        assertTrue(rows.contains("\n剩余39分") && rows.contains("\n超时10分") && rows.contains("\n25分"));

        // The down arrow expands the row to show extra fields such as tableware and the order
        // number.
        tap(list, "建外SOHO 5号楼1201", R.id.openorder_down);
        Flow.await(() -> Flow.text(row(list, "建外SOHO 5号楼1201")).contains("餐具：\n2份"));
        assertTrue(Flow.text(row(list, "建外SOHO 5号楼1201")).contains("单号：KP20250101101"));

        tap(list, "建外SOHO 5号楼1201", R.id.openorder_sancan);
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否拨打电话？", shadowOf(call).getTitle());
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.await(() -> Flow.hasNext());
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Accepting the call dialog starts an ACTION_CALL intent carrying the shop's number as a
        // tel: URI.
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:01065001111", dial.getDataString());

        tap(list, "建外SOHO 5号楼1201", R.id.openoitem_shanghuzuobiao);
        Activity shop = Flow.next(DaoHangActivity.class);
        assertEquals("导航到商家", Flow.text(shop.findViewById(R.id.head_titleView)).trim());
        // Shop coordinates travel as extras: lo holds the longitude and ln the latitude.
        assertEquals(116.462, shop.getIntent().getDoubleExtra("lo", 0), 1e-9);
        assertEquals(39.909, shop.getIntent().getDoubleExtra("ln", 0), 1e-9);
        tap(list, "国贸公寓2号楼", R.id.openoitem_kehuzuobiao);
        Activity customer = Flow.next(DaoHangActivity.class);
        assertEquals("国贸公寓2号楼", customer.getIntent().getStringExtra("address"));
        assertFalse(customer.getIntent().hasExtra("lo")); // no coordinates: the address alone

        // The photo opens in a dialog whose large image loads asynchronously; tapping the image
        // closes the dialog.
        tap(list, "建外SOHO 9号楼", R.id.openorder_image);
        AlertDialog photo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(photo.isShowing());
        final android.widget.ImageView large = (android.widget.ImageView) photo.findViewById(R.id.large_image);
        Flow.await(() -> large.getDrawable() != null);
        large.performClick();
        assertFalse(photo.isShowing());
    }

    @Test
    public void collectAllOnlyWithTheRightAndTheScannerEntry() throws Exception {
        Flow.loggedIn("13800000000"); // the demo courier: no collect right, only the first group
        start();
        showing("建外SOHO 5号楼1201");
        // Something staying absent cannot be awaited, so two seconds are let pass before checking
        // that the collect-all button stayed hidden and the other group's row never came.
        final long until = System.currentTimeMillis() + 2000;
        Flow.await(() -> System.currentTimeMillis() > until);
        assertEquals(View.GONE, main.findViewById(R.id.openorder_allcapture).getVisibility());
        assertFalse(Flow.rows(list).contains("华贸中心3号楼"));

        // With the main courier the button becomes visible; it opens GetOrderActivity, and the
        // scanner button opens RecordActivity.
        Flow.loggedIn(Flow.COURIER);
        start();
        final View all = main.findViewById(R.id.openorder_allcapture);
        Flow.await(() -> all.getVisibility() == View.VISIBLE);
        all.performClick();
        Flow.next(GetOrderActivity.class);
        main.findViewById(R.id.scanner).performClick();
        Flow.next(RecordActivity.class);
    }

    @Test
    public void assignedOrdersLoadPageByPageUntilTheLastAndRefreshToTheFirst() throws Exception {
        start();
        showing("建外SOHO 5号楼1201");
        // a pull: SwipeRefreshLayout calls its listener once its spinner settles (View.onAnimationEnd, which Robolectric never calls)
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.id_swipe_ly);
        // The first fragment of the support manager is this tab, cast so the test can call
        // onRefresh itself.
        final Openorder2Fragment tab = (Openorder2Fragment) ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0);
        StubServer.failNext("/api/courier/getGroupsOrders"); // its answer lost: the spinner stops all the same
        swipe.setRefreshing(true);
        // setRefreshing(true) shows the spinner as a pull would, and the tab has to clear it even
        // when the request fails.
        tab.onRefresh();
        Flow.await(() -> !swipe.isRefreshing());
        main.findViewById(R.id.openorder_zhipai_relative).performClick();
        showing("呼家楼南里9号楼");
        assertEquals(12, list.getAdapter().getCount()); // header, 10 orders, footer
        // The footer view is built once from position 11 and kept; its text follows the paging
        // state, so it is read again after each click.
        final View footer = list.getAdapter().getView(11, null, list);
        StubServer.failNext("/api/courier/getCourierOrders"); // the second page lost: asked again
        footer.performClick();
        // After the lost second page the footer returns to its load-more text and the count stays
        // 12, so the page can be asked for again.
        Flow.await(() -> "点击加载更多".equals(Flow.text(footer).trim()));
        assertEquals(12, list.getAdapter().getCount());
        StubServer.failNext("/api/courier/getCourierOrders");
        swipe.setRefreshing(true);
        tab.onRefresh();
        Flow.await(() -> !swipe.isRefreshing());
        footer.performClick();
        // A failed refresh does not block the next page: 14 rows are header, footer and the orders
        // of both pages.
        Flow.await(() -> list.getAdapter().getCount() == 14);
        assertTrue(Flow.rows(list).contains("呼家楼南里11号楼"));
        assertTrue(Flow.rows(list).contains("没有更多数据"));
        footer.performClick(); // the last page: nothing more is asked for
        assertEquals("没有更多数据", Flow.text(footer).trim());

        swipe.setRefreshing(true);
        tab.onRefresh();
        // A successful refresh goes back to the first page, so the count drops to 12 and the
        // footer offers more again.
        Flow.await(() -> list.getAdapter().getCount() == 12 && !swipe.isRefreshing());
        assertTrue(Flow.rows(list).contains("点击加载更多"));
    }
}
