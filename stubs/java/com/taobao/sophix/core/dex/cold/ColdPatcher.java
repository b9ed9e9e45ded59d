// Stand-in for the Sophix hot-fix SDK's cold (next-launch) dex patcher: no JIT has compiled patched classes here.
package com.taobao.sophix.core.dex.cold;

public class ColdPatcher {
    public static boolean isJitHappened() {
        return false;
    }
}
