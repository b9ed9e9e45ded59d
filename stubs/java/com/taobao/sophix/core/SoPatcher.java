// Stand-in for the Sophix hot-fix SDK's .so patcher. Loading replaced native libraries into a running ART is a
// device capability: this stand-in patches nothing and its status stays UNPATCHED.
package com.taobao.sophix.core;

import com.taobao.sophix.core.dex.PatchStatus;
import com.taobao.sophix.util.Logger;

import java.io.File;
import java.util.zip.ZipFile;

public class SoPatcher {
    private final String modifiedSo;

    public SoPatcher(boolean coldLoad, boolean dexOk, String modifiedSo, ZipFile patch, File libsDir) {
        this.modifiedSo = modifiedSo;
    }

    public void patch() {
        Logger.warn("SoPatcher", "patch", "so patching needs an ART device, nothing patched", modifiedSo);
    }

    public PatchStatus getStatus() {
        return PatchStatus.UNPATCHED;
    }
}
