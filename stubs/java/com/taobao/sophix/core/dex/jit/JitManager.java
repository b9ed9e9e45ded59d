// Stand-in for the Sophix hot-fix SDK's JIT helper. Dropping a class's JIT-compiled code is an ART capability:
// clearClass does nothing, and no classes are registered for clearing.
package com.taobao.sophix.core.dex.jit;

import java.util.Collections;
import java.util.List;

public class JitManager {
    public static boolean enableFixWhenJit = false;

    public static void clearClass(Class<?> clazz) {
    }

    public static List<Class<?>> getClasses() {
        return Collections.emptyList();
    }
}
