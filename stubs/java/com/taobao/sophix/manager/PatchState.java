// Stand-in for the Sophix hot-fix SDK's record of whether a patch was loaded and applied in this process.
package com.taobao.sophix.manager;

public class PatchState {
    private static volatile boolean loaded;
    private static volatile boolean applied;

    public static void setLoaded(boolean value) {
        loaded = value;
    }

    public static void setApplied(boolean value) {
        applied = value;
    }
}
