package com.evsatro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evsatro.Flow;
import com.evsatro.myview.NoticeResultPopwindow;
import com.evsatro.runfast.MainActivity;
import com.evsatro.runfast.NoticeDetailActivity;
import com.example.runfastpeisong.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

// 我的订单 → 配送中 (吴先生 and 郑女士 mobiles, 何先生 a landline, 马女士 a number that can't be reached), then the tools spinner.
// A tall screen, so that every row is drawn.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2500dp")
public class AllorderFragementNoticeTest {
    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Flow.freshBackend();
        Flow.loggedIn(Flow.COURIER);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_dingdan).performClick();
        list = (ListView) main.findViewById(R.id.allorder_listview);
        Flow.await(() -> row("孙先生") != null);
        main.findViewById(R.id.allorder_peisongzhong).performClick();
        Flow.await(() -> row("马女士") != null);
    }

    @Test
    public void voiceNotificationCallsTheTickedMobilesAndTheRowsShowHowItWent() throws Exception {
        tools(2);
        Flow.await(() -> check("马女士").isShown());
        assertFalse(check("何先生").isShown());
        main.findViewById(R.id.allorder_notice_ok).performClick();
        View popup = popup();
        assertEquals("已选手机号0个", ((TextView) popup.findViewById(R.id.reservepopwindow_number)).getText());
        popup.findViewById(R.id.reservepopwindow_send).performClick();
        assertEquals("请先选择模板", ShadowToast.getTextOfLatestToast());
        popup.findViewById(R.id.reservepopwindow_cancel).performClick();

        tick("吴先生", "已选中：1");
        tick("马女士", "已选中：2");
        main.findViewById(R.id.allorder_notice_ok).performClick();
        final View reserve = popup();
        assertEquals("已选手机号2个", ((TextView) reserve.findViewById(R.id.reservepopwindow_number)).getText());
        Flow.await(() -> reserve.findViewById(R.id.reservepopwindow_twocheck).isShown());
        assertEquals("您好，您的外卖正在配送中，预计10分钟送达。", ((TextView) reserve.findViewById(R.id.reservepopwindow_twocheck)).getText());
        assertFalse(reserve.findViewById(R.id.reservepopwindow_threecheck).isShown());
        reserve.findViewById(R.id.reservepopwindow_twocheck).performClick();
        reserve.findViewById(R.id.reservepopwindow_send).performClick();
        Flow.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof NoticeResultPopwindow);
        View result = popup();
        assertEquals("发送成功:1个(0.08元)\n发送失败:1个\n查看详情\n确定\n", Flow.text(result));

        result.findViewById(R.id.noticeresultpopwindow_detail).performClick();
        final NoticeDetailActivity log = Flow.next(NoticeDetailActivity.class);
        Flow.await(() -> Flow.rows(log.findViewById(R.id.notice_morelistview)).startsWith(
                "马女士  13600000181\n您好，您的外卖正在配送中，预计10分钟送达。\n"));
        assertTrue(Flow.rows(log.findViewById(R.id.notice_morelistview)).contains("吴先生  13600000007\n"));

        main.findViewById(R.id.allorder_peisongzhong).performClick();
        Flow.await(() -> icon("吴先生") == 0xFF4CAF50 && icon("马女士") == 0xFFF44336);
        assertEquals(0xFF9E9E9E, icon("郑女士"));
        assertTrue(check("郑女士").getCompoundDrawables()[2].getBounds().width() > 0);
    }

    @Test
    public void smsGroupSendOpensTheSmsAppWithTheTickedNumbersAndTheText() throws Exception {
        tools(3);
        Flow.await(() -> check("何先生").isShown());
        main.findViewById(R.id.allorder_notice_ok).performClick();
        assertEquals("请先选择电话号码", ShadowToast.getTextOfLatestToast());
        assertFalse(Flow.hasNext());

        tick("何先生", "已选中：1");
        tick("吴先生", "已选中：2");
        main.findViewById(R.id.allorder_notice_ok).performClick();
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        String to = sms.getDataString();
        assertTrue(to, to.equals("smsto:01065003333,13600000007") || to.equals("smsto:13600000007,01065003333"));
        assertEquals("您的订单已被送达，请尽快到楼下领取！", sms.getStringExtra("sms_body"));
    }

    private void tools(int item) {
        Flow.select((Spinner) main.findViewById(R.id.allorder_notice), item);
    }

    private void tick(String name, final String selected) throws Exception {
        check(name).performClick();
        Flow.await(() -> selected.equals(((TextView) main.findViewById(R.id.allorder_notice_number)).getText().toString()));
    }

    private View row(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Flow.text(list.getChildAt(i)).contains(name + "\n")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private CheckBox check(String name) {
        return (CheckBox) row(name).findViewById(R.id.allorderitem_check);
    }

    private int icon(String name) {
        return ((GradientDrawable) check(name).getCompoundDrawables()[2]).getColor().getDefaultColor();
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
