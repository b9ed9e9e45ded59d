/*
 * Keeps one shared record of a single courier's trace state. init creates or replaces the static
 * instance for an id, and startTrace and stopTrace flip a tracing flag and log the elapsed time.
 * mBaiduTraceUtil stays null until init has run.
 */
package com.evsatro.baidu;

import android.app.Application;
import android.util.Log;

// 百度鹰眼轨迹：服务连不上，只记下骑手的轨迹状态（哪个骑手、是否在记录、从何时开始）
public class BaiduTraceUtil {
    public static BaiduTraceUtil mBaiduTraceUtil;

    private String entityName;
    private boolean tracing;
    private long startTime;

    private BaiduTraceUtil(String entityName) {
        this.entityName = entityName;
    }

    // 同一骑手重复调用不做事；换了骑手就结束上一个的轨迹
    public static synchronized void init(Application application, String id) {
        // The stored name's equals is used, so a repeated id returns early and keeps the running
        // trace and its start time.
        if (mBaiduTraceUtil != null && mBaiduTraceUtil.entityName.equals(id)) {
            return;
        }
        if (mBaiduTraceUtil != null) {
            mBaiduTraceUtil.stopTrace();
        }
        mBaiduTraceUtil = new BaiduTraceUtil(id);
    }

    public synchronized void startTrace() {
        if (!tracing) {
            tracing = true;
            // startTime is set only on a real start, so a repeated startTrace keeps the first
            // start time for the stop log.
            startTime = System.currentTimeMillis();
            Log.i("BaiduTrace", "start " + entityName);
        }
    }

    public synchronized void stopTrace() {
        if (tracing) {
            tracing = false;
            Log.i("BaiduTrace", "stop " + entityName + " after " + (System.currentTimeMillis() - startTime) + " ms");
        }
    }
}
