/*
 * Drop-down popup whose date picker covers the last 31 days. On OK it turns the picked date into a
 * day offset from now and moves the statistics pager to page 30 minus that offset.
 */
package com.evsatro.myview;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.example.runfastpeisong.R;
import com.evsatro.runfast.OrderStataticsActivity;

import java.util.Calendar;

/**
 * 选择日期：统计页的 31 页是最近 31 天（第 30 页是今天），选中的那天翻到对应的页
 */
public class CalendarPopwindow extends PopupWindow {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public CalendarPopwindow(OrderStataticsActivity context) {
        View conentView = LayoutInflater.from(context).inflate(R.layout.calendarpopwindow, null);
        setContentView(conentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setAnimationStyle(R.style.mypopwindow_anim_style);

        final DatePicker datePicker = (DatePicker) conentView.findViewById(R.id.calendar_datepicker);
        // now is captured once, so the picker limits and the later offset share one instant even
        // if the popup stays open for a long time.
        final long now = System.currentTimeMillis();
        datePicker.setMinDate(now - 30 * DAY);
        datePicker.setMaxDate(now);
        conentView.findViewById(R.id.calendar_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar day = Calendar.getInstance();
                day.setTimeInMillis(now);
                // Keeps now's time of day and replaces only the date, so the difference is a whole
                // number of days apart from daylight-saving shifts.
                day.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                // Rounding absorbs a one-hour clock shift; yesterday gives 86,400,000 / DAY = 1
                // and page 29, and today gives 0 and page 30.
                int daysAgo = Math.round((now - day.getTimeInMillis()) / (float) DAY);
                // The pager is reached through a static field on the activity, not through the
                // context passed in.
                OrderStataticsActivity.mPager.setCurrentItem(30 - daysAgo);
                dismiss();
            }
        });
    }

    public void showPopWindow(View parent) {
        showAsDropDown(parent);
    }
}
