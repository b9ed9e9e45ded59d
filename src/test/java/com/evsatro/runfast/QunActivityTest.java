/*
 * Robolectric test of a grab group's order list. The screen is opened from the group mode of the
 * main screen's new-orders tab, and the test grabs an order there. It then follows the button back
 * to the main screen's my-orders page, where the grabbed order appears. The row and tap helpers
 * are borrowed from Openorder2FragmentTest. Rows are also rebuilt through the adapter to check
 * that a recycled row keeps no stale tip.
 */
package com.evsatro.runfast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.evsatro.Flow;
import com.evsatro.fragment.Openorder2FragmentTest;
import com.example.runfastpeisong.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// A group's orders, opened from the groups mode of the new-orders tab: grab there, then on to my orders.
@RunWith(RobolectricTestRunner.class)
public class QunActivityTest {

    @Before
    public void setUp() {
        Flow.freshBackend();
        Flow.loggedIn(Flow.COURIER);
    }

    @Test
    public void aGroupsOrdersGrabOneThenGoToMyOrders() throws Exception {
        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches the new-orders tab to its groups list.
        main.findViewById(R.id.openorder_change).performClick();
        final ListView groups = (ListView) main.findViewById(R.id.openorder_qun);
        Flow.await(() -> Openorder2FragmentTest.row(groups, "建国路商圈群") != null);
        Openorder2FragmentTest.row(groups, "建国路商圈群").performClick();
        final Activity qun = Flow.next(QunActivity.class);
        assertEquals("抢单群--建国路商圈群", Flow.text(qun.findViewById(R.id.qun_textView)).trim());
        final ListView list = (ListView) qun.findViewById(R.id.qun_listview);
        // The footer text means every order has loaded, so the contents can be checked in full.
        Flow.await(() -> Flow.rows(list).contains("没有更多数据"));
        String rows = Flow.rows(list);
        for (String s : new String[]{"建外SOHO 5号楼1201", "国贸大厦B座808", "建外SOHO 9号楼", "国贸公寓2号楼"}) {
            assertTrue(s, rows.contains(s));
        }
        assertFalse(rows.contains("华贸中心3号楼")); // the other group's
        // a tipped order's row reused, as scrolling reuses it, for one with no fee: no tip left on it
        View tipped = null;
        // Each row is rebuilt through the adapter. The last one showing a "+2<小费>" tip is kept for
        // reuse below.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            tipped = Flow.text(list.getAdapter().getView(i, null, list)).contains("+2<小费>") ? list.getAdapter().getView(i, null, list) : tipped;
        }
        assertTrue(tipped != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Flow.text(list.getAdapter().getView(i, null, list)).contains("国贸大厦B座808")) {
                // Passing the tipped row as convertView for an order with no tip must hide the tip
                // view. Otherwise scrolling would show a stale tip.
                assertEquals(View.GONE, list.getAdapter().getView(i, tipped, list).findViewById(R.id.openorder_yunfeitip).getVisibility());
            }
        }

        Openorder2FragmentTest.tap(list, "国贸大厦B座808", R.id.openorder_caozuo);
        Openorder2FragmentTest.toast("抢单成功");
        // The grabbed order leaves the group's list.
        Flow.await(() -> !Flow.rows(list).contains("国贸大厦B座808"));

        qun.findViewById(R.id.qun_button).performClick();
        assertTrue(qun.isFinishing());
        // The button finishes the group screen and sets the main pager to page 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
        // The grabbed order now appears among the courier's own orders.
        Flow.await(() -> Flow.rows(main.findViewById(R.id.allorder_listview)).contains("国贸大厦B座808"));
        assertFalse(Flow.cleartext().contains("/api/courier/getgrouporders") || Flow.cleartext().contains("/api/order/updateorder"));
    }
}
