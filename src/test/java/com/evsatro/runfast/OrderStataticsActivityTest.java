/*
 * Robolectric test of the daily statistics pager opened from 我的, which shows order counts and sums
 * for the courier's orders. Position 30 is today. The previous and next buttons move one day, and
 * a calendar popup jumps to a chosen date. day() reads the activity's static pager and adapter,
 * and waits until a page has filled its numbers.
 */
package com.evsatro.runfast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.evsatro.Flow;
import com.example.runfastpeisong.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

// 我的 → 数据统计: a day's counts and sums, computed by the stand-in from the courier's orders; days by buttons and calendar
@RunWith(RobolectricTestRunner.class)
public class OrderStataticsActivityTest {

    @Before
    public void setUp() {
        Flow.freshBackend();
    }

    // the pager's page for a day (30 = today), once it shows its numbers
    static View day(int position) throws Exception {
        // The pager must already be on this position before its page is read.
        assertEquals(position, OrderStataticsActivity.mPager.getCurrentItem());
        final View page = (View) OrderStataticsActivity.myViewPagerAdapter.instantiateItem(OrderStataticsActivity.mPager, position);
        // The page counts as loaded once a value follows 订单总数 rather than an empty line.
        Flow.await(() -> Flow.text(page).contains("订单总数\n") && !Flow.text(page).contains("订单总数\n\n"));
        return page;
    }

    static String daysAgo(int n, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -n);
        // The current time minus n days, formatted with the given pattern.
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    @Test
    public void todayCountsTheCouriersOrdersAndOtherDaysComeByButtonsAndCalendar() throws Exception {
        // Opens the statistics screen from 我的 for account 13500000004.
        Activity a = ReserveActivityTest.fromMine("13500000004", R.id.mineinfo_two_right, OrderStataticsActivity.class).get();
        View today = day(30);
        // The sums add up. Orders: 1 waiting + 1 picking up + 0 delivering + 1 recalled + 1
        // transferred + 1 delivered = 5. Total 90 = 50 online + 40 collected offline. Fee total 18
        // = 5 + 6 + 7.
        assertEquals("前一天\n今日\n后一天\n订单总数\n5单\n待取单\n1单\n取单中\n1单\n配送中\n0单\n被撤回\n1单\n被转出\n1单\n已送达\n1单\n"
                + "订单总额\n90\n在线支付\n50元\n线下代收\n40元\n配送费总额\n18\n配送费在线\n5元\n配送费预存\n6元\n配送费后付\n7元\n", Flow.text(today));

        today.findViewById(R.id.mine_left).performClick();
        View yesterday = day(29);
        assertEquals("前一天\n" + daysAgo(1, "MM-dd") + "\n后一天\n订单总数\n1单\n待取单\n0单\n取单中\n0单\n配送中\n0单\n被撤回\n0单\n被转出\n0单\n"
                + "已送达\n1单\n订单总额\n50\n在线支付\n50元\n线下代收\n0元\n配送费总额\n8\n配送费在线\n8元\n配送费预存\n0元\n配送费后付\n0元\n",
                Flow.text(yesterday));
        yesterday.findViewById(R.id.mine_right).performClick();
        // Going back to today shows exactly the same figures.
        assertEquals(Flow.text(today), Flow.text(day(30)));

        a.findViewById(R.id.orderstatics_calendar).performClick();
        PopupWindow calendar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The "yyyy-M-d" pattern has no padding. The month has 1 subtracted because DatePicker
        // months are zero-based.
        String[] picked = daysAgo(3, "yyyy-M-d").split("-");
        ((DatePicker) calendar.getContentView().findViewById(R.id.calendar_datepicker)).updateDate(
                Integer.parseInt(picked[0]), Integer.parseInt(picked[1]) - 1, Integer.parseInt(picked[2]));
        calendar.getContentView().findViewById(R.id.calendar_ok).performClick();
        String shown = "前一天\n" + daysAgo(3, "MM-dd") + "\n后一天\n订单总数\n0单\n";
        // Three days ago is position 27. Only the head of the page is checked: the date and zero
        // orders.
        assertEquals(shown, Flow.text(day(27)).substring(0, shown.length()));
        Flow.await(() -> Thread.getAllStackTraces().keySet().stream() // each day's fetch ends its thread once done
                .noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("MyViewPagerAdapter")));
        // The per-day statistics call never travels over plain HTTP.
        assertFalse(Flow.cleartext().contains("/api/courier/getorderstatbyday"));
    }
}
