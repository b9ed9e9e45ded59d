// Stand-in for the Sophix hot-fix SDK's crash guard: a default uncaught-exception hook that notes a crash
// after a patch load (and hands it on), so the launch-crash counter is only cleared when none happened.
package com.taobao.sophix.manager;

public class CrashGuard {
    private static volatile boolean installed;
    private static volatile boolean crashed;

    public static synchronized void install() {
        if (installed) {
            return;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                crashed = true;
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
        installed = true;
    }

    public static boolean isInstalled() {
        return installed;
    }

    public static boolean hasCrashed() {
        return crashed;
    }
}
