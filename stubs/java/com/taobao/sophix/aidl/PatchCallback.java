// Stand-in for the Sophix hot-fix SDK's status callback, which no registry serves.
package com.taobao.sophix.aidl;

public interface PatchCallback {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
