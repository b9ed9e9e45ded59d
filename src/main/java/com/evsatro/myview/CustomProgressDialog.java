/*
 * Dialog built with a caller-given theme whose content is always the widgets_progress_dialog
 * layout.
 */
package com.evsatro.myview;

import android.app.Dialog;
import android.content.Context;

import com.example.runfastpeisong.R;

/**
 * 加载中对话框 (样式 R.style.dialog)
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.widgets_progress_dialog);
    }
}
