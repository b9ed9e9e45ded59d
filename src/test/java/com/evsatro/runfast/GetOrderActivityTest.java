/*
 * Robolectric tests of collecting the orders that wait at a merchant: the courier reaches them by
 * picking a merchant, by scanning an order's QR code, or by typing an order number. Every test
 * starts from reset backend data with the courier logged in. The helpers chain together: getOrder
 * opens the collecting screen from the main screen, merchant picks a merchant row and returns the
 * order list screen, list waits for a given row, and collect taps the collect button on matching
 * rows. Each flow is checked twice, once in the UI (toasts, dialog text, list counts) and once by
 * calling the backend directly over HTTP.
 */
package com.evsatro.runfast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsatro.Flow;
import com.evsatro.updatehelper.HttpGetUtils;
import com.evsatro.util.ErWeiMaHelper;
import com.example.runfastpeisong.R;
import com.zbar.lib.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// 录码取单: collecting the orders waiting at a merchant of my team, chosen by hand, by scan or by typed number.
@RunWith(RobolectricTestRunner.class)
public class GetOrderActivityTest {
    /**
     * Base of the courier API. Tests call it directly after the UI steps to confirm what the
     * backend now holds.
     */
    private static final String API = "https://www.api-host.example/api/courier/";

    @Before
    public void setUp() {
        // The backend is reset first, so orders collected in one test do not affect the next. Then
        // the session is set to the shared courier account.
        Flow.freshBackend();
        Flow.loggedIn(Flow.COURIER);
    }

    // 全部接单 on the first tab, shown once the stand-in grants collecting
    private GetOrderActivity getOrder() throws Exception {
        final View all = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.openorder_allcapture);
        // The button becomes visible only after an asynchronous step. Waiting here prevents a
        // click on a hidden view.
        Flow.await(() -> all.getVisibility() == View.VISIBLE);
        all.performClick();
        return Flow.next(GetOrderActivity.class);
    }

    private TakeSingleActivity merchant(String row) throws Exception {
        getOrder().findViewById(R.id.getorder_handorder).performClick();
        final ListView merchants = Flow.next(ChooseMerchantActivity.class).findViewById(R.id.choosemerchant_listview);
        // The merchant list loads asynchronously. Waiting for the row text makes sure the loop
        // below sees it.
        Flow.await(() -> Flow.rows(merchants).contains(row));
        // Every position whose text contains the row is clicked. The row text therefore has to
        // match a single merchant.
        for (int i = 0; i < merchants.getCount(); i++) {
            if (merchants.getItemAtPosition(i).toString().contains(row)) {
                merchants.performItemClick(null, i, 0);
            }
        }
        return Flow.next(TakeSingleActivity.class);
    }

    private static ListView list(TakeSingleActivity take, String shows) throws Exception {
        // Waits until the given text appears, so callers always get a list that has already
        // loaded.
        final ListView list = take.findViewById(R.id.takesingle_listview);
        Flow.await(() -> Flow.rows(list).contains(shows));
        return list;
    }

    // taps 收单 on the row that shows this
    private static void collect(ListView list, String shows) {
        // Rows are built through the adapter with getView(i, null, list) rather than read from
        // laid-out children. This also reaches rows that are off screen, and every row that
        // matches is tapped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Flow.text(row).contains(shows)) {
                row.findViewById(R.id.takesingle_item_caozuo).performClick();
            }
        }
    }

    private static Bitmap orderCode(String tradeNo) {
        // The QR payload is the prefix "courierhub_" followed by the trade number.
        return ErWeiMaHelper.createImage("courierhub_" + tradeNo);
    }

    @Test
    public void byHandOneOrderThenTheTickedOnesBecomeMineAndLeaveTheList() throws Exception {
        // The merchant row carries its waiting count, three here: orders 160, 161 and 162.
        TakeSingleActivity take = merchant("阿香米线（3单待取）");
        final ListView list = list(take, "客户：马先生 13600000160");
        assertEquals("阿香米线", ((TextView) take.findViewById(R.id.takesingle_take)).getText().toString());
        assertTrue(Flow.rows(list).contains("林女士") && Flow.rows(list).contains("#5\n客户：何先生"));
        // Only this merchant's waiting orders are listed.
        assertFalse(Flow.rows(list).contains("张先生"));

        collect(list, "马先生");
        // Both the success toast and the removal of the row are awaited, because the row leaves
        // the list only after the backend answers.
        Flow.await(() -> "收单成功!".equals(ShadowToast.getTextOfLatestToast()) && !Flow.rows(list).contains("马先生"));
        // Checking all and then taking all opens a confirmation. It counts 2 orders because 马先生's
        // order was already collected above.
        take.findViewById(R.id.takesingle_allcheck).performClick();
        take.findViewById(R.id.takesingle_takeall).performClick();
        Flow.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您将要收取2个订单", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flow.await(() -> list.getAdapter().getCount() == 0);

        // on the stand-in: nothing waits at the merchant, and the three are mine, picking up (mine to transfer)
        assertFalse(HttpGetUtils.getRequestGet(API + "getMerchants").contains("阿香米线"));
        // A transfer of all three orders succeeds, which shows they now belong to this courier.
        assertTrue(HttpGetUtils.getURLResponsePost("https://www.courier-api.example/Api/Order/transferOrder",
                "order_id=160,161,162&courier_id=3").contains("转单成功"));
    }

    @Test
    public void aScannedOrderCodeOpensThatOrderToCollectAndAnUnreadablePictureOpensNothing() throws Exception {
        GetOrderActivity getOrder = getOrder();
        // The code is set before the scan button is tapped, because that tap starts the capture
        // screen.
        Flow.scanned(orderCode("KP20250101161"));
        getOrder.findViewById(R.id.getorder_scannerorder).performClick();
        Flow.next(CaptureActivity.class);
        final ListView list = list(Flow.next(TakeSingleActivity.class), "林女士");
        // A scan lists only the scanned order, not the rest of its merchant's orders.
        assertEquals(1, list.getAdapter().getCount());
        collect(list, "林女士");
        Flow.await(() -> "收单成功!".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 0);

        // A blank 200×200 bitmap holds no code. The capture screen finishes itself, no further
        // screen opens, and a "not recognised" toast is shown.
        Flow.scanned(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        getOrder.findViewById(R.id.getorder_scannerorder).performClick();
        assertTrue(Flow.next(CaptureActivity.class).isFinishing());
        assertFalse(Flow.hasNext());
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTypedOrderNumberFindsThatOrderToCollect() throws Exception {
        final TakeSingleActivity take = merchant("阿香米线");
        ListView list = list(take, "马先生");
        take.findViewById(R.id.takesingle_capture).performClick();
        // The for-result intent is kept here. Robolectric does not return results by itself, so
        // the result is delivered by hand below with receiveResult.
        Intent request = shadowOf(take).peekNextStartedActivityForResult().intent;
        HandOrderIdActivity hand = Flow.next(HandOrderIdActivity.class);
        // Pressing OK with nothing typed only shows the prompt toast.
        hand.findViewById(R.id.hand_ok).performClick();
        assertEquals("请输入单号", ShadowToast.getTextOfLatestToast());
        // Keys 3, 3, 0, 1 give "3301". btn_d then removes the last digit, giving "330", and 2
        // makes "3302", as the next assertion checks.
        for (int key : new int[]{R.id.btn_3, R.id.btn_3, R.id.btn_0, R.id.btn_1, R.id.btn_d, R.id.btn_2}) {
            hand.findViewById(key).performClick();
        }
        assertEquals("3302", ((TextView) hand.findViewById(R.id.hand_edittext)).getText().toString());
        hand.findViewById(R.id.hand_ok).performClick();
        assertTrue(hand.isFinishing());
        shadowOf(take).receiveResult(request, shadowOf(hand).getResultCode(), shadowOf(hand).getResultIntent());

        // The typed number replaces the list with that single order.
        Flow.await(() -> Flow.rows(list).contains("何先生") && !Flow.rows(list).contains("马先生"));
        collect(list, "何先生");
        // After that order is collected, the list goes back to the merchant's remaining waiting
        // orders.
        Flow.await(() -> Flow.rows(list).contains("马先生") && Flow.rows(list).contains("林女士") && !Flow.rows(list).contains("何先生"));
    }

    @Test
    public void onlyOrdersStillWaitingAtMyTeamsMerchantsAreFoundAndCollectedAllOrNone() throws Exception {
        GetOrderActivity getOrder = getOrder();
        // An order at another team's merchant opens an empty list with a "not found" toast.
        Flow.scanned(orderCode("KP20250101163")); // waiting at another team's merchant
        getOrder.findViewById(R.id.getorder_scannerorder).performClick();
        Flow.next(CaptureActivity.class);
        final ListView found = Flow.next(TakeSingleActivity.class).findViewById(R.id.takesingle_listview);
        Flow.await(() -> "没有找到待取的订单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, found.getAdapter().getCount());

        TakeSingleActivity take = merchant("阿香米线（3单待取）");
        final ListView list = list(take, "马先生");
        assertFalse(Flow.rows(list).contains("宋先生"));
        // Another account collects order 160 directly through the API, then the session switches
        // back. The open list still shows the order.
        Flow.loggedIn("13700000001"); // meanwhile a teammate collects 马先生's order
        assertTrue(HttpGetUtils.getURLResponsePost(API + "collectOrder", "order_id=160").contains("收单成功"));
        Flow.loggedIn(Flow.COURIER);
        take.findViewById(R.id.takesingle_allcheck).performClick();
        take.findViewById(R.id.takesingle_takeall).performClick();
        Flow.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Taking all fails and names order 160. The assertion after it shows 何先生's order still
        // waiting at merchant 3302, so none of the checked orders were collected.
        Flow.await(() -> "订单160已被收取或不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(HttpGetUtils.getRequestGet(API + "getMerchantOrders?idx=3302").contains("何先生"));
    }
}
