// Stand-in for the HighLight guide library (com.renj.hightlight), which no registry serves: puts the given layout
// over the activity's content; a tap removes it and calls the callback.
package com.renj.hightlight;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HighLight {
    public interface OnClickCallback {
        void onClick();
    }

    private final Activity mActivity;
    private OnClickCallback mCallback;

    public HighLight(Activity activity) {
        mActivity = activity;
    }

    public HighLight setOnClickCallback(OnClickCallback callback) {
        mCallback = callback;
        return this;
    }

    public HighLight addLayout(int layoutId) {
        final ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        final View guide = LayoutInflater.from(mActivity).inflate(layoutId, content, false);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(guide);
                if (mCallback != null) mCallback.onClick();
            }
        });
        content.addView(guide);
        return this;
    }
}
