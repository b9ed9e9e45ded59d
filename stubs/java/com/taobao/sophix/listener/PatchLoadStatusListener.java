// Stand-in for the Sophix hot-fix SDK's status listener, which no registry serves.
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
