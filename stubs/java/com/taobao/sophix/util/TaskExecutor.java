// Stand-in for the Sophix hot-fix SDK's background executor: one daemon worker thread, tasks in order.
package com.taobao.sophix.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TaskExecutor {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "sophix-task");
            t.setDaemon(true);
            return t;
        }
    });

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
