// Stand-in for Alibaba's AMS device reporter (com.alibaba.sdk.android.utils), which no registry serves: the
// AMS service can't be reached, so a report is only logged.
package com.alibaba.sdk.android.utils;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AMSDevReporter {
    public enum AMSSdkTypeEnum { AMS_HOTFIX }

    public enum AMSSdkExtInfoKeyEnum { AMS_EXTINFO_KEY_VERSION }

    public static void asyncReport(Context context, AMSSdkTypeEnum type, Map<String, Object> extInfo) {
        Log.i("AMSDevReporter", "AMS service not reachable, not reported: " + type + " " + extInfo);
    }
}
