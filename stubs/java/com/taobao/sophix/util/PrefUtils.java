// Stand-in for the Sophix hot-fix SDK's second preferences helper: the same prefs file as PreferenceUtils.
package com.taobao.sophix.util;

public class PrefUtils extends PreferenceUtils {
}
