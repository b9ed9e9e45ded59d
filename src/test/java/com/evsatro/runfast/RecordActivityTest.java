/*
 * Drives the order-takeover screen under Robolectric against a backend reset before each test. The
 * scan test has a teammate open an order's detail and show its code in a dialog, then hands that
 * bitmap to Flow.scanned. It then opens the scanner as Flow.COURIER, rotates it and confirms the
 * takeover. The other test types order numbers by hand. Both reach RecordActivity through
 * record(). Results are read from the latest toast, polled with Flow.await.
 */
package com.evsatro.runfast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.evsatro.Flow;
import com.evsatro.helperinfo.AllorderInfo;
import com.evsatro.myview.ScannerPopwindow;
import com.example.runfastpeisong.R;
import com.google.gson.Gson;
import com.zbar.lib.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// 录码收单: taking over an order from a teammate, by scanning the code its detail screen shows or by typing its number.
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    @Before
    public void setUp() {
        // Each test starts from a fresh backend, so an order taken over in one test is not already
        // owned in the next.
        Flow.freshBackend();
    }

    // the scanner icon on the first tab
    private static RecordActivity record() {
        // In the scan test this runs after the teammate's steps, so the scanner is opened as
        // Flow.COURIER, who must end up owning the order.
        Flow.loggedIn(Flow.COURIER);
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.scanner).performClick();
        return Flow.next(RecordActivity.class);
    }

    @Test
    public void scanningTheCodeATeammatesOrderDetailShowsMakesTheOrderMine() throws Exception {
        Flow.loggedIn("13700000001");
        // A minimal order parsed from JSON, with just the id and the trade number that the page
        // check at the end expects.
        AllorderInfo order = new Gson().fromJson("{\"order_id\":\"170\",\"trade_no\":\"KP20250101170\"}", AllorderInfo.class);
        Robolectric.buildActivity(AllorderDetailActivity.class, new Intent().putExtra("orderdetail", order)).setup().get()
                .findViewById(R.id.orderdetail_orderid).performClick();
        // Clicking the order id opens an alert dialog whose qrcode_image holds the order's code.
        ImageView code = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.qrcode_image);
        // The bitmap goes to Flow.scanned so that the later scan reads this code; the test never
        // types it.
        Flow.scanned(((BitmapDrawable) code.getDrawable()).getBitmap());

        record().findViewById(R.id.recodeorder_scannerorder).performClick();
        // recreate() rebuilds the scanner as after a rotation, so the dialog fragment tagged
        // scanner must survive that rebuild.
        final CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()).setup().recreate().get(); // the phone turned: the screen and its dialog come back
        // Waits for the fragment rather than looking it up at once, since it need not be present
        // right after setup.
        Flow.await(() -> scanner.getSupportFragmentManager().findFragmentByTag("scanner") != null);
        ScannerPopwindow dialog = (ScannerPopwindow) scanner.getSupportFragmentManager().findFragmentByTag("scanner");
        // The OK button sends the takeover, and success shows 接单成功.
        dialog.getDialog().findViewById(R.id.mydialog_ok).performClick();
        Flow.await(() -> "接单成功".equals(ShadowToast.getTextOfLatestToast()));
        // the dialog stays open
        dialog.getDialog().findViewById(R.id.mydialog_cancel).performClick(); // 查看订单: the order's page in the phone's browser
        // The cancel button must start an ACTION_VIEW intent, not another screen of the app.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // page() prefixes the status code, so the checks see 200 and then the order number, 配送中
        // status, shop and customer lines.
        String page = page(view.getData().toString());
        for (String t : new String[]{"200 ", "订单KP20250101170", "状态：配送中", "商家：小李快餐 朝阳区光华路6号", "客户：谢女士 光华路SOHO 1单元"}) {
            assertTrue(page, page.contains(t));
        }
        // An unknown trade number on the same page path must give 404, so the 200 above belongs to
        // this order.
        assertTrue(page("http://www.delivery.example/show_order/KP20250101999").startsWith("404 "));
        // Neither the takeover call nor the order page may appear in Flow.cleartext(); both paths
        // are checked in lower case.
        assertFalse(Flow.cleartext().contains("/api/order/scantransferorder") || Flow.cleartext().contains("/show_order/kp20250101170"));
    }

    // what the browser gets for the address: the status code and the page
    private static String page(String url) throws Exception {
        // Runs synchronously. The result is the code, a space, then the body, for example "404 "
        // followed by the page.
        Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        String page = r.code() + " " + r.body().string();
        // Closed only after string() has read the whole body.
        r.close();
        return page;
    }

    @Test
    public void byHandOnlyATeammatesOrderBeingPickedUpOrDeliveredIsTakenOver() throws Exception {
        // The hand-entry button opens ChooseCourierActivity, used here as the order-number form.
        record().findViewById(R.id.recodeorder_handorder).performClick();
        ChooseCourierActivity hand = Flow.next(ChooseCourierActivity.class);
        // Cases run in order on the same form: empty input, an unknown number, an order already
        // the courier's, one that cannot be transferred, then one that succeeds.
        String[][] cases = {{"", "请输入单号"}, {"KP20250101999", "订单不存在"}, {"KP20250101104", "该订单已是您的订单"},
                {"KP20250101101", "该订单不能转给您"}, {"KP20250101111", "接单成功"}};
        for (final String[] c : cases) {
            ((EditText) hand.findViewById(R.id.choosecourier_edittext)).setText(c[0]);
            hand.findViewById(R.id.choosecourier_ok).performClick();
            // Successive expected texts all differ, so a toast left from the previous case cannot
            // satisfy this wait.
            Flow.await(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        // After the last, successful case the form is finishing.
        assertTrue(hand.isFinishing());
        assertFalse(Flow.cleartext().contains("/api/order/scantransferorder"));
    }
}
