// Stand-in for the Sophix hot-fix SDK's dex patcher. Putting a patch's classes into a running ART is a device
// capability: this stand-in patches nothing and its status stays UNPATCHED.
package com.taobao.sophix.core;

import com.taobao.sophix.aidl.PatchCallback;
import com.taobao.sophix.core.dex.PatchStatus;
import com.taobao.sophix.util.Logger;

import java.io.File;

public class DexPatcher {
    public DexPatcher(boolean coldLoad, boolean hotfix, PatchCallback callback, File patchDir) {
    }

    public void patch(File patch) {
        Logger.warn("DexPatcher", "patch", "dex patching needs an ART device, nothing patched", patch);
    }

    public PatchStatus getStatus() {
        return PatchStatus.UNPATCHED;
    }
}
