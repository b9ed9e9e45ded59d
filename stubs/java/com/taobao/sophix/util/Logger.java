// Stand-in for the Sophix hot-fix SDK's logger, which no registry serves: writes to android.util.Log
// (tag "Sophix.<tag>") when enabled and at or above the set level; the parts are joined with ", ".
package com.taobao.sophix.util;

import android.util.Log;

public class Logger {
    public enum Level { V, D, I, W, E }

    private static volatile boolean enabled = true;
    private static volatile Level level = Level.I;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void setLevel(Level newLevel) {
        level = newLevel;
    }

    public static void verbose(String tag, Object... parts) {
        log(Level.V, tag, parts);
    }

    public static void debug(String tag, Object... parts) {
        log(Level.D, tag, parts);
    }

    public static void info(String tag, Object... parts) {
        log(Level.I, tag, parts);
    }

    public static void warn(String tag, Object... parts) {
        log(Level.W, tag, parts);
    }

    public static void error(String tag, Object... parts) {
        log(Level.E, tag, parts);
    }

    public static void debugWithThrowable(String tag, String msg, Throwable t, Object... parts) {
        Object[] all = new Object[parts.length + 2];
        all[0] = msg;
        all[1] = t;
        System.arraycopy(parts, 0, all, 2, parts.length);
        log(Level.D, tag, all);
    }

    private static void log(Level l, String tag, Object[] parts) {
        if (!enabled || l.compareTo(level) < 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        Throwable t = null;
        for (Object part : parts) {
            if (part instanceof Throwable) {
                t = (Throwable) part;
            } else {
                sb.append(sb.length() > 0 ? ", " : "").append(part);
            }
        }
        if (t != null) {
            sb.append('\n').append(Log.getStackTraceString(t));
        }
        Log.println(Log.VERBOSE + l.ordinal(), "Sophix." + tag, sb.toString());
    }
}
