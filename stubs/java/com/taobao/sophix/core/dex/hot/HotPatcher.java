// Stand-in for the Sophix hot-fix SDK's hot (in-place method replacement) patcher: that needs ART, so it is
// not supported here.
package com.taobao.sophix.core.dex.hot;

public class HotPatcher {
    public static boolean isSupported() {
        return false;
    }
}
