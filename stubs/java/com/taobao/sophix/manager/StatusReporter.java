// Stand-in for the Sophix hot-fix SDK's status reporting: each report goes to the callback as onLoad(0, code, info, version).
package com.taobao.sophix.manager;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.taobao.sophix.SophixManager;
import com.taobao.sophix.aidl.PatchCallback;

import java.util.List;

public class StatusReporter {
    public static boolean isMainProcess(Application app) {
        if (app == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> list = ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == Process.myPid()) {
                    return app.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }

    public static void report(PatchCallback cb, int code, String info) {
        report(cb, code, info, SophixManager.getInstance().internal().getPatchVersion());
    }

    public static void report(PatchCallback cb, int code, String info, int patchVersion) {
        if (cb != null) {
            cb.onLoad(0, code, info, patchVersion);
        }
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + " sdk " + Build.VERSION.SDK_INT;
    }
}
