// Stand-in for the Sophix hot-fix SDK's resource patcher. Replacing a running app's resources is a device
// capability: this stand-in patches nothing.
package com.taobao.sophix.core;

import com.taobao.sophix.util.Logger;

import java.io.File;

public class ResPatcher {
    public void patch(File patch) {
        Logger.warn("ResPatcher", "patch", "resource patching needs an ART device, nothing patched", patch);
    }
}
