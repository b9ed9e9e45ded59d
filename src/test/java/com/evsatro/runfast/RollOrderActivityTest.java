/*
 * Logs in as a courier alone in a team, opens RollOrderActivity directly and checks three refusals
 * in turn. The first is transfer-all with nothing ticked. The second is the row's own transfer
 * button. The third is the transfer button on the order detail after its confirm dialog. Each step
 * waits for its toast.
 */
package com.evsatro.runfast;


import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.evsatro.Flow;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// Transfer refused before it starts: nothing ticked, a courier with no teammate taking orders (on the list and on the detail).
@RunWith(RobolectricTestRunner.class)
public class RollOrderActivityTest {

    @Test
    public void nothingTickedOrNoTeammateStopsTheTransfer() throws Exception {
        Flow.freshBackend();
        Flow.loggedIn("13700000140"); // alone in his team
        RollOrderActivity roll = Robolectric.buildActivity(RollOrderActivity.class).setup().get();
        final ListView l = (ListView) roll.findViewById(R.id.takesingle_listview);
        // Waits for exactly one row, the one with this customer, before touching it.
        Flow.await(() -> l.getChildCount() == 1 && Flow.rows(l).contains("白女士"));
        roll.findViewById(R.id.takesingle_takeall).performClick();
        Flow.await(() -> "请选择订单后再操作！".equals(ShadowToast.getTextOfLatestToast()));
        View row = l.getChildAt(0);
        row.findViewById(R.id.takesingle_item_caozuo).performClick();
        Flow.await(() -> "当前没有可以转单的配送员，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        // The detail's refusal has the same text as the row's, so the old toast is cleared first.
        ShadowToast.reset();
        row.findViewById(R.id.takesingle_item_right).performClick();
        AllorderDetailActivity d = Flow.next(AllorderDetailActivity.class);
        d.findViewById(R.id.allorderdetail_zhuandan).performClick();
        // The detail asks to confirm, and the refusal follows only the positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flow.await(() -> "当前没有可以转单的配送员，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
