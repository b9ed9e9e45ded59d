/*
 * Calls the static ErWeiMaActivity.show() on a click and whenever the layout's height grows.
 */
package com.evsatro.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evsatro.runfast.ErWeiMaActivity;

/**
 * 二维码界面的根布局: 软键盘收起时(点击空白处收起, 或布局高度变大)按输入内容生成二维码
 */
public class MyLinearLayout extends LinearLayout {

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        ErWeiMaActivity.show();
        return handled;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout, so that pass is skipped; only a later increase, e.g. 800
        // to 1400 px, triggers it.
        if (oldh != 0 && h > oldh) {
            ErWeiMaActivity.show();
        }
    }
}
