/*
 * Runs one version check on its own thread and reports exactly one result to the handler. It GETs
 * checkUrl through HttpGetUtils, reads code and data from the JSON, and compares data.version with
 * the installed versionName part by part. Only a newer remote version produces 2011; network
 * failure, malformed JSON or a missing field all end in 2012.
 */
package com.evsatro.updatehelper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

// 检查新版本：有新版本发 2011（obj 为下载地址，Bundle "des" 为更新内容），否则发 2012
public class CheckUpdateThread extends Thread {
    private Handler handler;
    private String versionName;
    private String checkUrl;

    public CheckUpdateThread(Handler handler, String versionName, String checkUrl) {
        this.handler = handler;
        this.versionName = versionName;
        this.checkUrl = checkUrl;
    }

    @Override
    public void run() {
        try {
            // On network failure getRequestGet returns an empty string, which JSONObject rejects;
            // that exception is caught, so 2012 is sent.
            JSONObject result = new JSONObject(HttpGetUtils.getRequestGet(checkUrl));
            JSONObject data = result.optJSONObject("data");
            if (result.optInt("code") == 200 && data != null
                    && compareVersion(data.getString("version"), versionName) > 0) {
                Message msg = handler.obtainMessage(2011, data.getString("url"));
                Bundle bundle = new Bundle();
                bundle.putString("des", data.optString("description"));
                msg.setData(bundle);
                handler.sendMessage(msg);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(2012);
    }

    // 按点分的各段数字比较版本号
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // Missing parts count as 0, so "1.2" equals "1.2.0"; parts compare as numbers, so "1.10"
        // beats "1.9" (10 > 9).
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int na = i < pa.length ? toInt(pa[i]) : 0;
            int nb = i < pb.length ? toInt(pb[i]) : 0;
            if (na != nb) {
                return na > nb ? 1 : -1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            // A part that is not a plain number, such as "0-beta", counts as 0.
            return 0;
        }
    }
}
