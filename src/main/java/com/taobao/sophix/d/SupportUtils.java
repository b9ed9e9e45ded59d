/*
 * Decides whether the current device is supported by matching Build.MODEL and
 * Build.VERSION.SDK_INT against a static list of model/SDK entries. Devices with a non-empty
 * ro.yunos.version property below API 21 are also rejected, unless forceEnable overrides both
 * checks.
 */
package com.taobao.sophix.d;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SupportUtils {
    private static final String TAG = "SupportUtils";
    /**
     * Entries persist for the life of the process; duplicates are harmless, since any match
     * returns true.
     */
    private static List<BlackListEntry> blackList = new ArrayList<BlackListEntry>();
    private static boolean forceEnable = false;

    public static void addBlackListEntry(String model, int sdkVersion) {
        BlackListEntry entry = new BlackListEntry(model, sdkVersion);
        blackList.add(entry);
    }

    public static boolean isSupported() {
        return forceEnable || !isInBlackList();
    }

    private static boolean isInBlackList() {
        String model = android.os.Build.MODEL;
        int sdk = android.os.Build.VERSION.SDK_INT;
        for (BlackListEntry entry : blackList) {
            // An entry sdkVersion of 0 matches every SDK level; the model comparison is exact and
            // case-sensitive, so ("X1", 0) blocks model "X1" on every version.
            if ((sdk == entry.sdkVersion || entry.sdkVersion == 0) && model.equals(entry.model)) {
                return true;
            }
        }

        // The property is read by reflection on android.os.SystemProperties.get; any reflection
        // failure is logged and the device counts as not blacklisted.
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getDeclaredMethod("get", new Class[]{String.class});
            String version = (String) getMethod.invoke(null, "ro.yunos.version");

            if (!TextUtils.isEmpty(version)) {
                SophixLogger.debug(TAG, "isInBlackList", "yunos version is " + version);

                if (android.os.Build.VERSION.SDK_INT < 21) {
                    SophixLogger.warnMessage(TAG, "isInBlackList", "don't support this yunos device");
                    return true;
                }
            }
        } catch (Exception e) {
            SophixLogger.warn(TAG, "isInBlackList", e);
        }
        return false;
    }

    private static class BlackListEntry {
        BlackListEntry(String model, int sdkVersion) {
            this.model = model;
            this.sdkVersion = sdkVersion;
        }

        String model;
        int sdkVersion;
    }

}
