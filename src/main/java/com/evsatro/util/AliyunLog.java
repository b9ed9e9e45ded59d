/*
 * Process-wide singleton that collects log entries: sendLog appends each entry to an in-memory
 * list and prints its Gson JSON to logcat at info level. getInstance locks the class and sendLog
 * the instance, so lazy creation and appends happen one at a time.
 */
package com.evsatro.util;

import android.util.Log;

import com.evsatro.helperinfo.LogInfo;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// 阿里云日志服务连不上：日志条目留在内存里，并写到 logcat
public class AliyunLog {
    private static AliyunLog instance;
    private final List<LogInfo> logs = new ArrayList<LogInfo>();

    public static synchronized AliyunLog getInstance() {
        if (instance == null) {
            instance = new AliyunLog();
        }
        return instance;
    }

    // 发往日志服务会有 IOException，调用方按此处理
    public synchronized void sendLog(LogInfo info) throws IOException {
        logs.add(info);
        Log.i("AliyunLog", new Gson().toJson(info));
    }
}
