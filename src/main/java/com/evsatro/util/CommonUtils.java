/*
 * Static helpers that need init to have stored a context first; toast and getHeader both use it.
 */
package com.evsatro.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class CommonUtils {
    private static Context context;

    public static void init(Context ctx) {
        // The application context is kept rather than an Activity, so this static field does not
        // hold a screen alive.
        context = ctx.getApplicationContext();
    }

    // 任意线程都可调用：在主线程弹出
    public static void toast(final String msg) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    // 请求头：登录时保存的 token
    public static Map<String, String> getHeader() {
        Map<String, String> header = new HashMap<String, String>();
        // Reads the same "runfastpeisong" preferences file as SharedPreferenceUtil; without a
        // saved token the header value is an empty string.
        header.put("token", context.getSharedPreferences("runfastpeisong", Context.MODE_PRIVATE)
                .getString("token", ""));
        return header;
    }
}
