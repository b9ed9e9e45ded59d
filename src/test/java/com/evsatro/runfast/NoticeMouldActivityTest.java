/*
 * Robolectric test of choosing notification templates. A courier may keep at most three checked:
 * checking a third makes the fourth unclickable, and unchecking one makes it clickable again.
 * Saving is tried once through a failed request, which keeps the screen open, and then succeeds.
 * The send popup on the log screen then offers exactly the saved templates. Both screens are
 * opened in order from the main screen's orders tab, and the log screen stays open underneath, so
 * it is used again afterwards.
 */
package com.evsatro.runfast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evsatro.Flow;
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
public class NoticeMouldActivityTest {

    @Before
    public void setUp() {
        Flow.freshBackend();
        Flow.loggedIn(Flow.COURIER);
    }

    @Test
    public void atMostThreeTemplatesAndTheSendPopupOffersExactlyTheSavedOnes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_dingdan).performClick();
        Flow.select((Spinner) main.findViewById(R.id.allorder_notice), 1);
        Flow.await(() -> Flow.hasNext());
        NoticeDetailActivity center = Flow.next(NoticeDetailActivity.class);
        center.findViewById(R.id.notice_set).performClick();
        final NoticeMouldActivity screen = Flow.next(NoticeMouldActivity.class);
        final ListView list = (ListView) screen.findViewById(R.id.noticemould_listview);
        // Four templates are expected. box() reads laid-out children, so the rows must exist
        // first.
        Flow.await(() -> list.getChildCount() == 4);
        assertEquals("您好，您的外卖已到楼下，请下楼取餐。\n您好，您的外卖正在配送中，预计10分钟送达。\n"
                + "您好，您的外卖已放在前台，请及时领取。\n您好，电话无人接听，请尽快回电。\n", Flow.rows(list));
        // Initially the first two templates are checked.
        assertTrue(box(list, 0).isChecked() && box(list, 1).isChecked() && !box(list, 2).isChecked());

        // A third check reaches the limit of three, so the unchecked fourth box stops being
        // clickable.
        box(list, 2).performClick();
        Flow.await(() -> !box(list, 3).isClickable());
        // Unchecking the first box drops the count to two, and the fourth becomes clickable again.
        box(list, 0).performClick();
        Flow.await(() -> box(list, 3).isClickable());
        assertFalse(box(list, 0).isChecked());
        // Unchecking a box does not reorder the rows.
        assertTrue(Flow.rows(list).startsWith("您好，您的外卖已到楼下"));
        StubServer.failNext("/api/notify/setCourierTemps"); // saving fails on the way: it says so and stays
        screen.findViewById(R.id.noticemould_keep).performClick();
        // The failure toast joins the save message with the network error, and the screen stays
        // open.
        Flow.await(() -> "保存失败 网络错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.noticemould_keep).performClick();
        Flow.await(() -> screen.isFinishing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        ((EditText) center.findViewById(R.id.notice_edittext)).setText("13700000100");
        center.findViewById(R.id.notice_send).performClick();
        final View reserve = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Flow.await(() -> reserve.findViewById(R.id.reservepopwindow_twocheck).isShown());
        // The saved templates, the second and third, fill the first two slots. The third slot is
        // hidden.
        assertEquals("您好，您的外卖正在配送中，预计10分钟送达。", ((TextView) reserve.findViewById(R.id.reservepopwindow_onecheck)).getText());
        assertEquals("您好，您的外卖已放在前台，请及时领取。", ((TextView) reserve.findViewById(R.id.reservepopwindow_twocheck)).getText());
        assertFalse(reserve.findViewById(R.id.reservepopwindow_threecheck).isShown());
        // Neither template endpoint appears in the plain-HTTP traffic.
        assertFalse(Flow.cleartext().contains("/api/notify/setcouriertemps") || Flow.cleartext().contains("/api/notify/getcouriertemps"));
    }

    private static CheckBox box(ListView list, int row) {
        // Reads laid-out children only, so the row has to be on screen.
        return (CheckBox) list.getChildAt(row).findViewById(R.id.noticemoudle_onecheck);
    }
}
