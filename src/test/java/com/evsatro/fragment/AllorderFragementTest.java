package com.evsatro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.evsatro.Flow;
import com.evsatro.helperinfo.AllorderInfo;
import com.evsatro.runfast.AllorderDetailActivity;
import com.evsatro.runfast.DaoHangActivity;
import com.evsatro.runfast.LookAddressActivity;
import com.evsatro.runfast.MainActivity;
import com.evsatro.runfast.MoreOrderActivity;
import com.evsatro.runfast.RollOrderActivity;
import com.example.runfastpeisong.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.StubServer;

// The my-orders tab (MainActivity's second tab): its lists, moving an order along, the history lists, navigation.
@RunWith(RobolectricTestRunner.class)
public class AllorderFragementTest {
    private Activity main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Flow.freshBackend();
        Flow.loggedIn(Flow.COURIER);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_dingdan).performClick();
        list = (ListView) main.findViewById(R.id.allorder_listview);
        Flow.await(() -> Flow.rows(list).contains("万达广场"));
    }

    // orders in the list (without the pull header and the load-more footer)
    static int orders(ListView l) {
        return l.getAdapter().getCount() - 2;
    }

    // the row showing this text, scrolled onto the screen
    static View row(ListView l, String text) {
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (Flow.text(l.getAdapter().getView(i, null, l)).contains(text)) {
                l.setSelection(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        }
        for (int i = 0; i < l.getChildCount(); i++) {
            if (Flow.text(l.getChildAt(i)).contains(text)) {
                return l.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private void search(String text) throws Exception {
        ((EditText) main.findViewById(R.id.allorder_searchedittext)).setText(text);
        main.findViewById(R.id.allorder_search).performClick();
        Flow.await(() -> orders(list) == 1 && Flow.rows(list).contains(text));
    }

    @Test
    public void tabsSearchAndPaging() throws Exception {
        assertEquals(4, orders(list)); // 取单中 at start: status 4
        assertTrue(Flow.rows(list).contains("到店取货"));
        assertTrue(Flow.rows(list).contains("取单开送"));
        assertTrue(Flow.rows(list).contains("离店配送"));
        main.findViewById(R.id.allorder_peisongzhong).performClick();
        Flow.await(() -> Flow.rows(list).contains("确认送达"));
        assertEquals(6, orders(list));
        assertFalse(Flow.rows(list).contains("到店取货"));
        main.findViewById(R.id.allorder_allorder).performClick();
        Flow.await(() -> Flow.rows(list).contains("完成归档"));
        assertEquals(10, orders(list)); // 4 + 6 in delivery + 3 delivered, 10 a page
        assertTrue(Flow.rows(list).contains("点击加载更多"));
        View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        StubServer.failNext("/Api/Order/getOrder"); // the second page lost on the way: asked again
        more.performClick();
        Flow.await(() -> Flow.rows(list).contains("点击加载更多"));
        assertEquals(10, orders(list));
        more.performClick();
        Flow.await(() -> orders(list) == 13);
        assertTrue(Flow.rows(list).contains("没有更多数据"));
        assertFalse(Flow.rows(list).contains("唐先生")); // transferred out, archived and withdrawn ones are not here
        assertFalse(Flow.rows(list).contains("何女士"));
        assertFalse(Flow.rows(list).contains("谢女士"));
        search("万达");
        assertTrue(Flow.rows(list).contains("孙先生"));
        assertFalse(Flow.cleartext().contains("/api/order/getorder"));
    }

    @Test
    public void backOnMyOrdersEachOrderShowsOnce() throws Exception {
        main.findViewById(R.id.main_wode).performClick();
        main.findViewById(R.id.main_dingdan).performClick();
        final ListView again = (ListView) main.findViewById(R.id.allorder_listview);
        Flow.await(() -> Flow.rows(again).contains("万达广场"));
        final long end = System.currentTimeMillis() + 1500; // a second answer would be here by then
        Flow.await(() -> System.currentTimeMillis() > end);
        assertEquals(4, orders(again));
        main.findViewById(R.id.main_wode).performClick();
        main.findViewById(R.id.main_dingdan).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // its list asked for
        main.findViewById(R.id.main_wode).performClick(); // and left before the answer
        final long later = System.currentTimeMillis() + 1500;
        Flow.await(() -> System.currentTimeMillis() > later);
    }

    @Test
    public void movesAnOrderFromTheShopToTheArchive() throws Exception {
        main.findViewById(R.id.allorder_allorder).performClick();
        Flow.await(() -> Flow.rows(list).contains("完成归档"));
        search("周女士");
        for (String[] step : new String[][]{{"到店取货", "离店配送"}, {"离店配送", "确认送达"}, {"确认送达", "完成归档"}}) {
            Button b = (Button) row(list, "周女士").findViewById(R.id.allorder_weizhijiankong);
            assertEquals(step[0], b.getText().toString());
            b.performClick();
            Flow.await(() -> Flow.rows(list).contains(step[1]));
        }
        assertEquals("订单操作成功！", ShadowToast.getTextOfLatestToast());
        row(list, "周女士").findViewById(R.id.allorder_weizhijiankong).performClick();
        Flow.await(() -> orders(list) == 0); // the row animates out
        assertEquals("订单操作成功！", ShadowToast.getTextOfLatestToast());
        ListView archived = (ListView) history(R.id.allorder_two_right, "被归档").findViewById(R.id.moreorder_listview);
        Flow.await(() -> Flow.rows(archived).contains("周女士"));
        assertFalse(Flow.cleartext().contains("/api/order/updateorder") || Flow.cleartext().contains("/api/order/courierarrive"));
    }

    private Activity history(int rowId, String title) {
        main.findViewById(R.id.allorder_more).performClick();
        main.findViewById(rowId).performClick();
        Activity a = Flow.next(MoreOrderActivity.class);
        assertEquals(title, ((TextView) a.findViewById(R.id.head_titleView)).getText().toString());
        return a;
    }

    private AllorderDetailActivity detail(String customer) throws Exception {
        main.findViewById(R.id.allorder_allorder).performClick();
        Flow.await(() -> Flow.rows(list).contains("完成归档"));
        search(customer);
        row(list, customer).findViewById(R.id.allorder_linear).performClick();
        return Flow.next(AllorderDetailActivity.class);
    }

    @Test
    public void historyListsAndArchiveFromTheDelivered() throws Exception {
        Activity delivered = history(R.id.allorder_one_right, "已送达");
        ListView l = (ListView) delivered.findViewById(R.id.moreorder_listview);
        Flow.await(() -> orders(l) == 3);
        assertTrue(Flow.rows(l).contains("钱先生") && Flow.rows(l).contains("冯女士"));
        row(l, "韩女士").findViewById(R.id.allorder_weizhijiankong).performClick();
        Flow.await(() -> orders(l) == 2 && "订单操作成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Flow.cleartext().contains("/api/order/updateorder"));
        for (Object[] h : new Object[][]{{R.id.allorder_two_right, "被归档", "韩女士何女士罗先生", "已归档"},
                {R.id.allorder_three_right, "被转出", "唐先生", "已转出"}, {R.id.allorder_four_right, "已撤回", "谢女士", "已撤回"}}) {
            ListView hl = (ListView) history((Integer) h[0], (String) h[1]).findViewById(R.id.moreorder_listview);
            Flow.await(() -> orders(hl) > 0);
            String rows = Flow.rows(hl);
            assertEquals(((String) h[2]).length() / 3, orders(hl));
            for (int i = 0; i < ((String) h[2]).length(); i += 3) {
                assertTrue(rows, rows.contains(((String) h[2]).substring(i, i + 3) + "\n"));
            }
            assertTrue(rows.contains(h[3] + "\n") && !rows.contains("完成归档"));
        }
    }

    @Test
    public void historyPagesOnAfterALostPage() throws Exception {
        Flow.loggedIn("13700000140"); // eleven delivered orders
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_dingdan).performClick();
        final ListView l = (ListView) history(R.id.allorder_one_right, "已送达").findViewById(R.id.moreorder_listview);
        Flow.await(() -> orders(l) == 10 && Flow.rows(l).contains("点击加载更多"));
        View more = l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
        StubServer.failNext("/Api/Order/getOrder");
        more.performClick();
        Flow.await(() -> Flow.rows(l).contains("点击加载更多"));
        assertEquals(10, orders(l));
        more.performClick();
        Flow.await(() -> orders(l) == 11);
        assertTrue(Flow.rows(l).contains("常客11\n") && Flow.rows(l).contains("没有更多数据"));
        assertFalse(Flow.cleartext().contains("/api/order/getorder"));
    }

    @Test
    public void orderDetailShowsTheOrderAndItsLogCallsNavigatesAndWithdraws() throws Exception {
        final AllorderDetailActivity d = detail("高先生");
        String shown = Flow.text(d.findViewById(android.R.id.content));
        for (String t : new String[]{"配送单号：KP20250101142", "老王烧烤", "01065001111", "朝阳区建国路89号", "高先生（先生）",
                "13600000142", "建外SOHO 9号楼", "总价：74元", "-货到付款", "￥74.00", "烤羊排", "68", "不要香菜", "12:30前送达",
                "单号：KP20250101142", "来源：三餐美食", "标识：21", "下单：", "￥6\n", "发票：", "需要", "商品金额", "配送费", "实收总价： ￥80.00"}) {
            assertTrue(t, shown.contains(t));
        }
        d.findViewById(R.id.allorderdetail_orderstate).performClick();
        final ListView log = (ListView) d.findViewById(R.id.allorderdetail_listview);
        assertEquals(View.VISIBLE, log.getVisibility());
        Flow.await(() -> log.getAdapter() != null);
        assertTrue(Flow.rows(log), Flow.rows(log).matches("[-0-9: ]+\n商家已下单\n[-0-9: ]+\n配送员王快跑已接单\n[-0-9: ]+\n配送员王快跑已取货，配送中\n"));

        d.findViewById(R.id.orderdetail_orderid).performClick();
        ImageView qr = (ImageView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.qrcode_image);
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        assertEquals("courierhub_KP20250101142", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        d.findViewById(R.id.orderdetail_dianhua).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flow.await(() -> Flow.hasNext());
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:01065001111", call.getAction() + " " + call.getData());
        d.findViewById(R.id.orderdetail_kehudizhi).performClick();
        Activity nav = Flow.next(DaoHangActivity.class);
        assertEquals(116.46, nav.getIntent().getDoubleExtra("lo", 0), 1e-9);
        assertEquals(39.9055, nav.getIntent().getDoubleExtra("ln", 0), 1e-9);
        assertEquals("导航到客户", ((TextView) nav.findViewById(R.id.head_titleView)).getText().toString());

        RidePath ride = route(d); // 老王烧烤 116.4620,39.9090 to the customer 116.4600,39.9055: 425 m straight, at 15 km/h
        LatLonPoint to = ride.getSteps().get(0).getPolyline().get(1);
        assertEquals("425.0 102 116.46,39.9055", ride.getDistance() + " " + ride.getDuration() + " " + to.getLongitude() + "," + to.getLatitude());
        assertEquals(View.GONE, d.findViewById(R.id.tv_no_addr).getVisibility());
        d.onMapClick(null); // the map's own tap listener: Robolectric's map has no GL to turn a touch into a tap
        assertEquals("KP20250101142", ((AllorderInfo) Flow.next(LookAddressActivity.class).getIntent()
                .getSerializableExtra("orderdetail")).getTrade_no());

        d.findViewById(R.id.allorderdetail_chexiao).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flow.await(() -> d.isFinishing());
        assertEquals("订单撤回成功！", ShadowToast.getTextOfLatestToast());
        ListView withdrawn = (ListView) history(R.id.allorder_four_right, "已撤回").findViewById(R.id.moreorder_listview);
        Flow.await(() -> Flow.rows(withdrawn).contains("高先生"));
    }

    // the ride route the detail drew on its map (RideRouteOverlay), once AMap's answer is there
    private static RidePath route(AllorderDetailActivity d) throws Exception {
        final Field result = AllorderDetailActivity.class.getDeclaredField("mRideRouteResult");
        result.setAccessible(true);
        Flow.await(() -> result.get(d) != null);
        assertEquals(View.VISIBLE, d.findViewById(R.id.orderdetail_map).getVisibility());
        return ((RideRouteResult) result.get(d)).getPaths().get(0);
    }

    @Test
    public void addressesWithoutCoordinatesAreGeocodedForTheRouteAndAnUnknownOneHasNone() throws Exception {
        main.findViewById(R.id.main_wode).performClick(); // 我的 loads the courier's city, which geocoding asks in
        Flow.await(() -> Flow.text(main.findViewById(R.id.mineinfo_name)).contains("王快跑"));
        main.findViewById(R.id.main_dingdan).performClick();
        list = (ListView) main.findViewById(R.id.allorder_listview);
        final AllorderDetailActivity unknown = detail("马先生"); // 朝阳区东三环中路7号 to 财富中心A座2201: no place known
        Flow.await(() -> unknown.findViewById(R.id.tv_no_addr).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unknown.findViewById(R.id.orderdetail_map).getVisibility());

        Flow.loggedIn("13700000001"); // 李同队's order: 朝阳区光华路6号旁 (小李快餐's address) to 国贸公寓2号楼 (a customer's)
        Activity his = Robolectric.buildActivity(MainActivity.class).setup().get();
        his.findViewById(R.id.main_dingdan).performClick();
        Openorder2FragmentTest.tap((ListView) his.findViewById(R.id.allorder_listview), "蒋先生", R.id.allorder_linear);
        AllorderDetailActivity d = Flow.next(AllorderDetailActivity.class);
        assertEquals(652f, route(d).getDistance(), 0);
        d.onMapClick(null);
        AllorderInfo shown = (AllorderInfo) Flow.next(LookAddressActivity.class).getIntent().getSerializableExtra("orderdetail");
        assertEquals("116.458,39.915 116.462,39.91", shown.getGet_tag() + " " + shown.getCustomer_tag());
    }

    @Test
    public void transfersOneOrderFromItsDetailToATeammate() throws Exception {
        final AllorderDetailActivity d = detail("曹先生");
        d.findViewById(R.id.allorderdetail_zhuandan).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flow.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ListView mates = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.mypopwindow_listview);
        assertEquals("李同队  13700000001\n", Flow.rows(mates));
        mates.performItemClick(null, 0, 0);
        Flow.await(() -> d.isFinishing());
        assertEquals("转单成功", ShadowToast.getTextOfLatestToast());
        ListView out = (ListView) history(R.id.allorder_three_right, "被转出").findViewById(R.id.moreorder_listview);
        Flow.await(() -> Flow.rows(out).contains("曹先生")); // out while the teammate has not accepted yet
        main.findViewById(R.id.allorder_peisongzhong).performClick();
        Flow.await(() -> orders(list) == 5 && !Flow.rows(list).contains("曹先生"));
        Activity his = teammate("光华路SOHO 3单元", R.id.openorder_caozuo);
        Openorder2FragmentTest.toast("订单接收成功");
        his.findViewById(R.id.main_dingdan).performClick();
        his.findViewById(R.id.allorder_peisongzhong).performClick(); // his now, in delivery as it was
        Flow.await(() -> Flow.rows(his.findViewById(R.id.allorder_listview)).contains("曹先生"));
    }

    // the teammate 李同队's assigned list shows the transferred order with the transfer mark; he taps 接收 or 拒绝
    private Activity teammate(String address, int button) throws Exception {
        Flow.loggedIn("13700000001");
        Activity his = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView l = (ListView) his.findViewById(R.id.openorder_pagingflist);
        Flow.await(() -> Flow.rows(l).contains("建外SOHO 5号楼1201"));
        his.findViewById(R.id.openorder_zhipai_relative).performClick();
        Openorder2FragmentTest.tap(l, address, R.id.openorder_transfer);
        assertEquals(View.VISIBLE, Openorder2FragmentTest.row(l, address).findViewById(R.id.openorder_transfer).getVisibility());
        Openorder2FragmentTest.row(l, address).findViewById(button).performClick();
        return his;
    }

    @Test
    public void batchTransferFromTheToolsMenu() throws Exception {
        ((Spinner) main.findViewById(R.id.allorder_notice)).setSelection(0, false); // 批量转单
        Flow.await(() -> Flow.hasNext());
        final Activity roll = Flow.next(RollOrderActivity.class);
        final ListView l = (ListView) roll.findViewById(R.id.takesingle_listview);
        Flow.await(() -> l.getAdapter().getCount() == 6);
        row(l, "吴先生").findViewById(R.id.takesingle_item_caozuo).performClick();
        pick(roll, "将订单转给");
        Flow.await(() -> l.getAdapter().getCount() == 5);
        assertEquals("转单成功", ShadowToast.getTextOfLatestToast());
        assertFalse(Flow.cleartext().contains("/api/courier/getteamcouriers") || Flow.cleartext().contains("/api/order/transferorder"));
        ((CheckBox) row(l, "郑女士").findViewById(R.id.takesingle_item_checkbox)).setChecked(true);
        ((CheckBox) row(l, "曹先生").findViewById(R.id.takesingle_item_checkbox)).setChecked(true);
        roll.findViewById(R.id.takesingle_takeall).performClick();
        Flow.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("您将要转出2个订单", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pick(roll, "将2个订单转给");
        Flow.await(() -> l.getAdapter().getCount() == 3);
        assertEquals("转单成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Flow.rows(l).contains("高先生"));
        teammate("永安里8号", R.id.openorder_jujue);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Openorder2FragmentTest.toast("订单撤回成功！");
        Flow.loggedIn(Flow.COURIER); // refused: back with me, in delivery, no longer transferred out
        main.findViewById(R.id.allorder_peisongzhong).performClick();
        Flow.await(() -> Flow.rows(list).contains("郑女士"));
        ListView out = (ListView) history(R.id.allorder_three_right, "被转出").findViewById(R.id.moreorder_listview);
        Flow.await(() -> Flow.rows(out).contains("曹先生"));
        assertFalse(Flow.rows(out).contains("郑女士"));
    }

    // the teammate popup: its title, then pick 李同队
    private void pick(Activity a, String title) throws Exception {
        Flow.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(title, ((TextView) v.findViewById(R.id.mypopwindow_title)).getText().toString());
        ((ListView) v.findViewById(R.id.mypopwindow_listview)).performItemClick(null, 0, 0);
    }

    @Test
    public void addressTapsNavigateByTheTagOrTheAddressAlone() throws Exception {
        search("马先生"); // no tags
        row(list, "马先生").findViewById(R.id.allorderitem_shanghuzuobiao).performClick();
        Activity nav = Flow.next(DaoHangActivity.class);
        assertFalse(nav.getIntent().hasExtra("lo") || nav.getIntent().hasExtra("ln"));
        assertEquals("导航到商家朝阳区东三环中路7号", ((TextView) nav.findViewById(R.id.head_titleView)).getText().toString()
                + ((TextView) nav.findViewById(R.id.daohang_address)).getText());
        search("林女士");
        row(list, "林女士").findViewById(R.id.allorderitem_shanghuzuobiao).performClick();
        nav = Flow.next(DaoHangActivity.class);
        assertEquals("116.458,39.915 朝阳区光华路6号 1", nav.getIntent().getDoubleExtra("lo", 0) + ","
                + nav.getIntent().getDoubleExtra("ln", 0) + " " + nav.getIntent().getStringExtra("address") + " " + nav.getIntent().getIntExtra("isgetorder", 0));
        row(list, "林女士").findViewById(R.id.allorderitem_kehuzuobiao).performClick();
        nav = Flow.next(DaoHangActivity.class);
        assertEquals("116.4575,39.9145 光华路9号 2", nav.getIntent().getDoubleExtra("lo", 0) + ","
                + nav.getIntent().getDoubleExtra("ln", 0) + " " + nav.getIntent().getStringExtra("address") + " " + nav.getIntent().getIntExtra("isgetorder", 0));
    }

    @Test
    public void theServerRefusesStaleStatesAndWithdrawingADeliveredOrder() throws Exception {
        final AllorderDetailActivity d = detail("吴先生");
        d.findViewById(R.id.allorderdetail_chexiao).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flow.await(() -> d.isFinishing());
        Button stale = (Button) row(list, "吴先生").findViewById(R.id.allorder_weizhijiankong);
        assertEquals("确认送达", stale.getText().toString()); // the list still shows it in delivery
        stale.performClick();
        Flow.await(() -> "订单状态已改变，请刷新".equals(ShadowToast.getTextOfLatestToast()));
        final AllorderDetailActivity done = detail("钱先生");
        done.findViewById(R.id.allorderdetail_chexiao).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flow.await(() -> "该订单不能撤回".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(done.isFinishing());
    }
}
