/*
 * Colors one run of characters in a string and shows the styled text in a TextView.
 */
package com.evsatro.helperinfo;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class SetColor {


    /**
     *  定义TextView字体颜色改变
     * */
    public static void setColor(TextView mTextView, String str_value, int string_start, int string_length, int color_value){
        // 开始位置
        int start = string_start;
        // 结束位置
        int end = start + string_length;
        SpannableStringBuilder style=new SpannableStringBuilder(str_value);
        // 设置指定位置textview的字体颜色
        style.setSpan(new ForegroundColorSpan(color_value),start,end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mTextView.setText(style);
    }
}
