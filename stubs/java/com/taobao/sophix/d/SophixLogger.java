// Stand-in for the Sophix hot-fix SDK's second logger: forwards to util.Logger.
package com.taobao.sophix.d;

import com.taobao.sophix.util.Logger;

public class SophixLogger {
    public static void debug(String tag, Object... parts) {
        Logger.debug(tag, parts);
    }

    public static void warnMessage(String tag, Object... parts) {
        Logger.warn(tag, parts);
    }

    public static void warn(String tag, String msg, Throwable t) {
        Logger.warn(tag, msg, t);
    }

    public static void error(String tag, String msg, Throwable t) {
        Logger.error(tag, msg, t);
    }
}
