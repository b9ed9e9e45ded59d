// Stand-in for the Sophix hot-fix SDK's context holder: keeps the application (the two leading arguments,
// the SDK's own base context and class loader, are passed as null by the engine).
package com.taobao.sophix.util;

import android.app.Application;
import android.content.Context;

public class ContextHolder {
    private static final ContextHolder instance = new ContextHolder();
    private Application application;

    public static ContextHolder getInstance() {
        return instance;
    }

    public void init(Context base, ClassLoader classLoader, Application application) {
        this.application = application;
    }
}
