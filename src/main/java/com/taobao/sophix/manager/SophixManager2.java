/*
 * Drives a hot-patch client for an Android application: configuration setters are called first,
 * then initialize() validates manifest metadata, prepares patch directories, drops stale patches
 * after an app upgrade and loads the stored patch. Query and local-load entry points run on
 * TaskExecutor and refuse to proceed until initialize() has completed. Persistent state (patch
 * version, app version, patch type, crash counter, hotfix flag) lives in PreferenceUtils and is
 * mirrored in fields. A launch-crash counter raised by prepareCrashHandler and cleared a few
 * seconds after a healthy start forces a patch cleanup after three consecutive failed launches.
 */
package com.taobao.sophix.manager;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.utils.AMSDevReporter;
import com.ta.utdid2.device.UTDevice;
import com.taobao.sophix.util.ContextHolder;
import com.taobao.sophix.listener.PatchLoadStatusListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SophixManager2 {
    /**
     * Volatile because background tasks read it; it is set only as the last step of a successful
     * initialize(), so every early return leaves it false and a later initialize() call can retry.
     */
    private volatile boolean initialized;
    public Application application;
    private PatchLoader patchStorage;
    private ServerConfig serverConfig;
    public com.taobao.sophix.aidl.PatchCallback callback;
    /**
     * Starts at 0, so the first queryNewHotPatch always passes the three-second throttle.
     */
    private long lastQueryTime;
    private String idSecret;
    /**
     * Filled lazily by initUtdid; stays null if URL encoding fails, so the next buildRequest tries
     * again.
     */
    private String encodedUtdid;
    private String appVersion;
    private boolean debugEnabled;
    /**
     * Mirrors the stored "hpatch_version"; set to -1 once a local patch file is loaded.
     */
    private int patchVersion;
    /**
     * Defaults to true, so prepareCrashHandler called before initialize() treats the process as
     * the main one.
     */
    private boolean mainProcess;
    private PatchType patchType;
    private String deviceInfo;

    public enum PatchType {
        PATCH_NORMAL,
        PATCH_SCAN,
        PATCH_LOCAL;
        /**
         * Maps a stored ordinal back to a constant: 0 gives PATCH_NORMAL, 1 gives PATCH_SCAN, and
         * any other value, negative ones included, gives PATCH_LOCAL, so ordinals written by
         * setPatchType round-trip.
         */
        public static PatchType fromValue(int i) {
            PatchType type;
            switch (i) {
                case 0:
                    type = PATCH_NORMAL;
                    break;
                case 1:
                    type = PATCH_SCAN;
                    break;
                default:
                    type = PATCH_LOCAL;
            }
            return type;
        }
    }

    public SophixManager2() {
        this.debugEnabled = false;
        this.patchVersion = 0;
        this.mainProcess = true;
        this.patchStorage = new PatchLoader();
        this.serverConfig = new ServerConfig();
        this.patchType = PatchType.PATCH_NORMAL;
    }

    /**
     * Updates the field and persists the ordinal, which initialize() reads back on the next
     * launch.
     */
    private void setPatchType(PatchType patchType) {
        this.patchType = patchType;
        com.taobao.sophix.util.PreferenceUtils.putInt(this.application, "hpatch_type", patchType.ordinal());
    }

    public static void clearJitClass(Class<?> clazz) {
        com.taobao.sophix.core.dex.jit.JitManager.clearClass(clazz);
    }

    /**
     * If three or more launches in a row failed to clear the counter, all patches are removed
     * before loading. For example, counter values 1, 2 and 3 from three crashed launches make the
     * fourth launch clean up and start from the unpatched app.
     */
    private void initPatches() {
        int count = com.taobao.sophix.util.PreferenceUtils.getInt(this.application, "happ_crash_num", 0);
        if (count >= 3) {
            com.taobao.sophix.util.Logger.warn("SophixManager", "initialize", "judge continuous launch crash more than three times, just force clean patch");
            this.cleanPatches();
        }
        this.patchStorage.loadPatch(this.patchStorage.findPatchJar(), true, this.patchVersion, this.callback);
        // Clear the crash counter once the app has survived the first seconds after launch.
        com.taobao.sophix.util.TaskExecutor.execute(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    com.taobao.sophix.util.Logger.warn("SophixManager", "loadLocalPatch", "InterruptedException in sleep");
                }

                if (SophixManager2.this.mainProcess) {
                    SophixManager2.this.clearCrashFlag();
                }
            }
        });
    }

    /**
     * Removes the counter only when CrashGuard is installed and has recorded no crash, so a crash
     * inside the launch window keeps the count climbing.
     */
    private void clearCrashFlag() {
        if (CrashGuard.isInstalled() && !CrashGuard.hasCrashed()) {
            com.taobao.sophix.util.PreferenceUtils.remove(this.application, "happ_crash_num");
            com.taobao.sophix.util.Logger.debug("SophixManager", "loadLocalPatch", "clear crash flag");
        }

    }

    /**
     * All three values must be present and non-empty; otherwise it throws, and initialize()
     * catches any Throwable here and returns without setting initialized. Only the id is kept in
     * this object; the app and RSA values go to ServerConfig.
     */
    private void loadMetaData() throws PackageManager.NameNotFoundException {
        if (this.application != null) {
            ApplicationInfo ai = this.application.getPackageManager().getApplicationInfo(this.application.getPackageName(), PackageManager.GET_META_DATA);
            String idSecret = ai.metaData.getString("com.taobao.android.hotfix.IDSECRET");
            String appSecret = ai.metaData.getString("com.taobao.android.hotfix.APPSECRET");
            String rsaSecret = ai.metaData.getString("com.taobao.android.hotfix.RSASECRET");
            if(!TextUtils.isEmpty(idSecret) && !TextUtils.isEmpty(appSecret) && !TextUtils.isEmpty(rsaSecret)) {
                this.idSecret = idSecret;
                this.serverConfig.setRsaSecret(rsaSecret);
                this.serverConfig.setAppSecret(appSecret);
            } else {
                throw new RuntimeException("Meta of manifest has empty value!");
            }
        }
    }

    private void checkAppVersion() {
        // A missing entry yields a default that never equals a real version string, so a first
        // install is also treated as an upgrade and cleaned.
        String sophixVersion = com.taobao.sophix.util.PreferenceUtils.getString(this.application, "happ_version", "NO_FOUND_SOPHIX_APP_VERSION");
        if(!sophixVersion.equals(this.appVersion)) {
            com.taobao.sophix.util.Logger.debug("SophixManager", "app is updated. clean old patch.");
            this.cleanPatches();
        }

        // Read after any cleanup, which rewrites "hpatch_version" from the field. Example: after
        // an upgrade with the field still 0, 0 is written, then read back here as 0.
        this.patchVersion = com.taobao.sophix.util.PreferenceUtils.getInt(this.application, "hpatch_version", 0);
    }

    private void resetSharedPreferences() {
        if(this.application == null) {
            com.taobao.sophix.util.Logger.warn("SophixManager", "resetSharePreferences", "fail!");
        } else {
            // The hotfix flag is read before the clear so it can be written back; the patch and
            // app versions are restored from the fields. Entries not rewritten here, such as
            // "hpatch_type" and the crash counter, are not restored by this method.
            boolean isHotfix = com.taobao.sophix.util.PreferenceUtils.getBoolean(this.application, "happ_ishotfix", false);
            com.taobao.sophix.util.PreferenceUtils.clear(this.application);
            com.taobao.sophix.util.PreferenceUtils.putInt(this.application, "hpatch_version", this.patchVersion);
            com.taobao.sophix.util.PreferenceUtils.putString(this.application, "happ_version", this.appVersion);
            com.taobao.sophix.util.PreferenceUtils.putBoolean(this.application, "happ_ishotfix", isHotfix);
        }
    }

    private void initUtdid() {
        String utdid = UTDevice.getUtdid(this.application.getApplicationContext());

        try {
            this.encodedUtdid = URLEncoder.encode(utdid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            com.taobao.sophix.util.Logger.warn("SophixManager", "initialize getUtdid");
        }

        // Also initialises ContextHolder with the application, so this runs on the first request
        // built after each failed encode.
        ContextHolder.getInstance().init(null, null, this.application);
    }

    /**
     * Assembles request fields from state set during initialize(); the device info is only filled
     * once initialize() has reached that step, and the utdid is computed on first use.
     */
    com.taobao.sophix.request.PatchRequest buildRequest(int resultCode) {
        com.taobao.sophix.request.PatchRequest req = new com.taobao.sophix.request.PatchRequest();
        req.id = this.idSecret;
        if(this.encodedUtdid == null) {
            this.initUtdid();
        }

        req.utdid = this.encodedUtdid;
        req.deviceInfo = this.deviceInfo;
        req.appVersion = this.appVersion;
        req.resultCode = resultCode;
        return req;
    }

    public void enableLogging() {
        com.taobao.sophix.util.Logger.setEnabled(true);
        com.taobao.sophix.util.Logger.setLevel(com.taobao.sophix.util.Logger.Level.V);
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setListener(PatchLoadStatusListener patchLoadStatusListener) {
        this.callback = new com.taobao.sophix.aidl.ListenerCallback(patchLoadStatusListener);
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Package-private hooks that forward to ServerConfig and PatchLoader without any
     * initialization check.
     */
    void requestPatch(String version, int code) {
        this.serverConfig.sendRequest(version, code);
    }

    void loadPatch(String path, int patchVersion, com.taobao.sophix.aidl.PatchCallback callback, boolean coldPatch) {
        this.patchStorage.addPatch(path, patchVersion, callback, coldPatch);
    }

    /**
     * Runs asynchronously; status code 2 reports an uninitialised manager, otherwise the patch
     * type is persisted as PATCH_SCAN before status 0 and the query start.
     */
    public void queryPatchByQr(final String key, final com.taobao.sophix.aidl.PatchCallback callback) {
        com.taobao.sophix.util.TaskExecutor.execute(new Runnable() {
            public void run() {
                if(!SophixManager2.this.initialized) {
                    com.taobao.sophix.util.Logger.error("SophixManager", "queryPatchByQR", "didn't initialize hotfix sdk or initialize fail.");
                    StatusReporter.report(callback, 2, "didn't initialize hotfix sdk or initialize fail.");
                } else {
                    SophixManager2.this.setPatchType(SophixManager2.PatchType.PATCH_SCAN);
                    StatusReporter.report(callback, 0, "ready to start.");
                    SophixManager2.this.serverConfig.queryByQr(key, callback);
                }
            }
        });
    }

    /**
     * Only the log level changes here; the flag itself is exposed through isDebugMode.
     */
    public void setDebugMode(boolean enableDebugMode) {
        this.debugEnabled = enableDebugMode;
        if(this.debugEnabled) {
            com.taobao.sophix.util.Logger.setLevel(com.taobao.sophix.util.Logger.Level.D);
        } else {
            com.taobao.sophix.util.Logger.setLevel(com.taobao.sophix.util.Logger.Level.I);
        }

    }

    /**
     * Synchronized and guarded by initialized, so repeated or concurrent calls do the work at most
     * once after success. Requires setApplication and a non-empty setAppVersion beforehand;
     * missing either only logs an error.
     */
    public synchronized void initialize() {
        if(!this.initialized) {
            com.taobao.sophix.util.Logger.info("SophixManager", "initialize", "Sophix 3.0.2 starting....");
            this.mainProcess = StatusReporter.isMainProcess(this.application);
            if(this.application != null && !TextUtils.isEmpty(this.appVersion)) {
                if(!com.taobao.sophix.d.SupportUtils.isSupported()) {
                    com.taobao.sophix.util.Logger.warn("SophixManager", "initialize", "current device does't support hotfix.");
                    // Status code 4 goes to the listener callback, so setListener must come before
                    // initialize() for the caller to hear of it.
                    StatusReporter.report(this.callback, 4, "current device does't support hotfix.");
                } else {
                    long start = System.currentTimeMillis();

                    try {
                        this.loadMetaData();
                    } catch (Throwable e) {
                        com.taobao.sophix.util.Logger.debugWithThrowable("SophixManager", "initialize error", e);
                        return;
                    }

                    try {
                        this.patchStorage.initDirs();
                    } catch (Exception e) {
                        com.taobao.sophix.util.Logger.debugWithThrowable("SophixManager", "initialize make patch file dir failed ", e);
                        return;
                    }

                    com.taobao.sophix.util.Logger.debug("SophixManager", "initialize", "appVersion", this.appVersion, "hotfixSdkVersion", "3.0.2", "android sdk", Build.VERSION.SDK_INT);
                    if(Looper.myLooper() != Looper.getMainLooper()) {
                        com.taobao.sophix.util.Logger.warn("SophixManager", "SophixManagerImpl initialize not in main thread but recommend to best call in main thread");
                    }

                    // Patch state flags are reset before the version check and local load so they
                    // reflect only this launch.
                    PatchState.setLoaded(false);
                    PatchState.setApplied(false);
                    this.deviceInfo = StatusReporter.getDeviceInfo();
                    this.checkAppVersion();
                    // Read after checkAppVersion because a cleanup there can remove the stored
                    // type, in which case it falls back to PATCH_NORMAL.
                    this.patchType = PatchType.fromValue(com.taobao.sophix.util.PreferenceUtils.getInt(this.application, "hpatch_type", PatchType.PATCH_NORMAL.ordinal()));
                    this.initPatches();
                    this.initialized = true;
                    com.taobao.sophix.util.Logger.debug("SophixManager", "initialize", "time consumed(ms)", System.currentTimeMillis() - start);
                }
            } else {
                com.taobao.sophix.util.Logger.error("SophixManager", "initialize", "error, illegal arguments", "app", this.application, "appVersion", this.appVersion);
            }
        }
    }

    void setPatchVersionValue(int value) {
        this.patchVersion = value;
    }

    /**
     * The same key is given to both the server client and the patch loader.
     */
    public void setAesKey(String key) {
        this.serverConfig.setAesKey(key);
        this.patchStorage.setAesKey(key);
    }

    /**
     * Adds an entry to the SupportUtils blacklist consulted by isSupported() during initialize(),
     * so it only affects a later initialize() call.
     */
    public void setSupportRule(String name, int value) {
        com.taobao.sophix.d.SupportUtils.addBlackListEntry(name, value);
    }

    /**
     * An empty path returns silently with no callback. Otherwise the patch is handed to loadPatch
     * with version -1 and the non-cold flag, and -1 is stored so later code can tell a local patch
     * is active.
     */
    public void loadLocalPatch(final String path, final com.taobao.sophix.aidl.PatchCallback callback) {
        com.taobao.sophix.util.TaskExecutor.execute(new Runnable() {
            public void run() {
                if(!TextUtils.isEmpty(path)) {
                    if(!SophixManager2.this.initialized) {
                        StatusReporter.report(callback, 2, "didn't initialize hotfix sdk or initialize fail.");
                    } else {
                        SophixManager2.this.setPatchType(SophixManager2.PatchType.PATCH_LOCAL);
                        StatusReporter.report(callback, 0, "ready to start.");
                        SophixManager2.this.loadPatch(path, -1, callback, false);
                        SophixManager2.this.patchVersion = -1;
                        com.taobao.sophix.util.PreferenceUtils.putInt(SophixManager2.this.application, "hpatch_version", -1);
                    }
                }

            }
        });
    }

    public void setEnableFixWhenJit(boolean enable) {
        com.taobao.sophix.util.Logger.info("SophixManager", "setEnableFixWhenJit", String.valueOf(enable));
        com.taobao.sophix.core.dex.jit.JitManager.enableFixWhenJit = enable;
    }

    /**
     * Checks in order: not initialised gives code 2, a non-main process gives code 3, and a call
     * within 3000 ms of the last accepted one gives code 19. Example: accepted at t=10000 ms, a
     * second call at t=11200 ms is 1200 ms apart and rejected; only accepted calls update
     * lastQueryTime.
     */
    public void queryNewHotPatch() {
        com.taobao.sophix.util.TaskExecutor.execute(new Runnable() {
            public void run() {
                if(!SophixManager2.this.initialized) {
                    com.taobao.sophix.util.Logger.error("SophixManager", "queryNewHotPatch", "didn't initialize hotfix sdk or initialize fail.");
                    StatusReporter.report(SophixManager2.this.callback, 2, "didn't initialize hotfix sdk or initialize fail.");
                } else if(!SophixManager2.this.mainProcess) {
                    com.taobao.sophix.util.Logger.error("SophixManager", "queryNewHotPatch", "only allow query in main process.");
                    StatusReporter.report(SophixManager2.this.callback, 3, "only allow query in main process.");
                } else if(System.currentTimeMillis() - SophixManager2.this.lastQueryTime < 3000L) {
                    StatusReporter.report(SophixManager2.this.callback, 19, "two consecutive request should not short then 3s.");
                } else {
                    SophixManager2.this.lastQueryTime = System.currentTimeMillis();
                    SophixManager2.this.setPatchType(SophixManager2.PatchType.PATCH_NORMAL);
                    StatusReporter.report(SophixManager2.this.callback, 0, "ready to start.");
                    SophixManager2.this.serverConfig.queryNewPatch(SophixManager2.this.callback);
                }
            }
        });
    }

    /**
     * Passes true to cleanPatchDir, while cleanPatchesBeforeUpdate passes false; both then reset
     * preferences to the current patch and app versions plus the hotfix flag.
     */
    public void cleanPatches() {
        com.taobao.sophix.util.Logger.warn("SophixManager", "cleanPatches");
        this.patchStorage.cleanPatchDir(true);
        this.resetSharedPreferences();
    }

    public void cleanPatchesBeforeUpdate() {
        com.taobao.sophix.util.Logger.debug("SophixManager", "cleanPatchesBeforeUpdate");
        this.patchStorage.cleanPatchDir(false);
        this.resetSharedPreferences();
    }

    /**
     * Sends an asynchronous activity report tagged as a hotfix SDK, carrying the SDK version
     * string.
     */
    public void reportDeviceActive() {
        com.taobao.sophix.util.Logger.debug("SophixManager", "device is active...");
        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put(AMSDevReporter.AMSSdkExtInfoKeyEnum.AMS_EXTINFO_KEY_VERSION.toString(), "3.0.2");
        AMSDevReporter.asyncReport(this.application, AMSDevReporter.AMSSdkTypeEnum.AMS_HOTFIX, deviceInfo);
    }

    /**
     * The patch directory is the loader's download directory, while getTempDir returns its libs
     * directory.
     */
    File getPatchDir() {
        return this.patchStorage.downloadDir;
    }

    public File getTempDir() {
        return this.patchStorage.libsDir;
    }

    public int getPatchVersion() {
        return this.patchVersion;
    }

    public boolean isMainProcess() {
        return this.mainProcess;
    }

    PatchType getPatchType() {
        return this.patchType;
    }

    boolean isDebugMode() {
        return this.debugEnabled;
    }

    /**
     * Skipped when the stored hotfix flag is set. Otherwise JIT data is cleared for this class,
     * every class listed by JitManager and the callback's class, when one is set.
     */
    void clearPatchClasses() {
        boolean isHotfix = com.taobao.sophix.util.PreferenceUtils.getBoolean(this.application, "happ_ishotfix", false);
        if(isHotfix) {
            com.taobao.sophix.util.Logger.debug("SophixManager", "skip clear at hot...");
        } else {
            clearJitClass(this.getClass());
            for (Class clazz : com.taobao.sophix.core.dex.jit.JitManager.getClasses()) {
                clearJitClass(clazz);
            }

            if(this.callback != null) {
                clearJitClass(this.callback.getClass());
            }
        }

    }

    /**
     * Raises the persistent crash counter before CrashGuard is installed, so a launch that dies
     * before the delayed reset in initPatches stays counted. Non-main processes skip this and
     * never touch the counter.
     */
    public void prepareCrashHandler() {
        if(!this.mainProcess) {
            com.taobao.sophix.util.Logger.verbose("SophixManager", "prepareCrashHandler", "skip");
        } else {
            int crashCount = com.taobao.sophix.util.PreferenceUtils.getInt(this.application, "happ_crash_num", 0) + 1;
            com.taobao.sophix.util.PreferenceUtils.putInt(this.application, "happ_crash_num", crashCount);
            CrashGuard.install();
        }
    }

    public void killProcess() {
        com.taobao.sophix.util.Logger.info("SophixManager", "killProcessSafely");
        // Clears the counter first so a deliberate kill is not counted toward the
        // three-failed-launch cleanup, provided no crash was recorded.
        this.clearCrashFlag();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
