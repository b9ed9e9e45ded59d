// Stand-in for the Sophix hot-fix SDK's analytics: the events are only logged, no analytics service is reached.
package com.taobao.sophix.util;

public class Analytics {
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void track(String... event) {
        Logger.debug("Analytics", (Object[]) event);
    }
}
