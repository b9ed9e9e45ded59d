// Stand-in for the Sophix hot-fix SDK's facade (com.taobao.sophix.SophixManager), which no registry serves:
// a process-wide singleton whose builder calls configure the one SophixManager2 that the engine reaches through internal().
package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.listener.PatchLoadStatusListener;
import com.taobao.sophix.manager.PatchManager;
import com.taobao.sophix.manager.SophixManager2;

public class SophixManager {
    private static final SophixManager instance = new SophixManager();
    private final SophixManager2 manager = new PatchManager();

    public static SophixManager getInstance() {
        return instance;
    }

    public SophixManager2 internal() {
        return manager;
    }

    public SophixManager setContext(Application application) {
        manager.setApplication(application);
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        manager.setAppVersion(appVersion);
        return this;
    }

    public SophixManager setAesKey(String aesKey) {
        manager.setAesKey(aesKey);
        return this;
    }

    public SophixManager setEnableDebug(boolean enable) {
        manager.setDebugMode(enable);
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        manager.setListener(listener);
        return this;
    }

    public void initialize() {
        manager.initialize();
    }

    public void cleanPatches() {
        manager.cleanPatches();
    }
}
