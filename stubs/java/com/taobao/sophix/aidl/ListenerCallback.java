// Stand-in for the Sophix hot-fix SDK's callback that forwards status reports to the app's listener.
package com.taobao.sophix.aidl;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public class ListenerCallback implements PatchCallback {
    private final PatchLoadStatusListener listener;

    public ListenerCallback(PatchLoadStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoad(int mode, int code, String info, int handlePatchVersion) {
        if (listener != null) {
            listener.onLoad(mode, code, info, handlePatchVersion);
        }
    }
}
