// Stand-in for the Sophix hot-fix SDK's build flags: a release SDK (hot fix allowed, no forced reload).
package com.taobao.sophix.manager;

public class Build {
    public static final boolean DEBUG = false;
    public static final boolean FORCE_RELOAD = false;
}
