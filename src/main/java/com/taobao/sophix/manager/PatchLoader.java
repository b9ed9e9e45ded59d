/*
 * Moves, optionally decrypts, verifies and applies patch jars kept under a sophix folder in the
 * app's files directory. initDirs must run first, because the other methods read downloadDir,
 * patchDir or libsDir, and those stay null until it does. addPatch copies an incoming jar into
 * patchDir through moveAndDecryptPatch and then hands it to loadPatch. loadPatch checks the
 * signature and the jar's own manifest, then applies dex, resources and native libraries in that
 * order. Outcomes go to the callback through StatusReporter, and to requestPatch when a patch
 * version is given; both entry points are synchronized on the loader, so their calls do not
 * overlap.
 */
package com.taobao.sophix.manager;

import android.app.Application;
import android.text.TextUtils;

import com.taobao.sophix.SophixManager;
import com.taobao.sophix.aidl.PatchCallback;
import com.taobao.sophix.core.DexPatcher;
import com.taobao.sophix.core.ResPatcher;
import com.taobao.sophix.core.SoPatcher;
import com.taobao.sophix.core.dex.PatchStatus;
import com.taobao.sophix.core.dex.cold.ColdPatcher;
import com.taobao.sophix.core.dex.hot.HotPatcher;
import com.taobao.sophix.d.FileUtils;
import com.taobao.sophix.util.Logger;
import com.taobao.sophix.util.PatchVerifier;
import com.taobao.sophix.util.PreferenceUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PatchLoader {
    private static final String TAG = "PatchLoader";
    /**
     * Scanned by findDownloadedJar; after a successful copy, moveAndDecryptPatch deletes the jar
     * it finds here.
     */
    public File downloadDir;
    /**
     * Holds the copied jar that loadPatch applies; findPatchJar looks here, and DexPatcher
     * receives it as its working directory.
     */
    public File patchDir;
    /**
     * Target directory handed to SoPatcher, and emptied by cleanPatchDir.
     */
    public File libsDir;
    /**
     * When non-empty, moveAndDecryptPatch decrypts each jar with it before copying; null or empty
     * skips decryption entirely.
     */
    private String aesKey;

    /**
     * Each directory is created only when absent, so calling this again keeps any existing patch
     * files.
     */
    public void initDirs(){
        File fileDir = new File(SophixManager.getInstance().internal().application.getFilesDir(), "sophix");
        if (!fileDir.exists()){
            fileDir.mkdirs();
        }
        downloadDir = new File(fileDir, "download");
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        patchDir = new File(fileDir, "patch");
        if (!patchDir.exists()) {
            patchDir.mkdirs();
        }
        libsDir = new File(fileDir, "libs");
        if (!libsDir.exists()) {
            libsDir.mkdirs();
        }
    }

    /**
     * Applies one patch jar, falling back to a jar waiting in downloadDir when patchFile is null
     * or absent. Any Throwable from verification, manifest parsing or a patcher is caught and
     * reported as code 13, plus requestPatch "201" when patchVersion is not -1, so callers never
     * receive an exception.
     */
    synchronized void loadPatch(File patchFile, boolean coldLoad, int patchVersion, final PatchCallback callback) {
        ZipFile zipFile = null;
        try {
            if (patchFile == null || !patchFile.exists()) {
                // Only the main process may move a downloaded jar into patchDir; other processes
                // return without reporting anything.
                if (!SophixManager.getInstance().internal().isMainProcess()) {
                    Logger.verbose(TAG, "loadPatch", "give up moving patch");
                    return;
                }
                File jar = findDownloadedJar();
                if (jar != null && jar.exists()) {
                    // The target keeps the downloaded jar's name, for example download/a.jar
                    // becomes patch/a.jar.
                    patchFile = new File(patchDir, jar.getName());
                    if (!moveAndDecryptPatch(jar, patchFile, true, callback)) {
                        Logger.debug(TAG, "loadPatch", "not found any patch file to load.");
                        StatusReporter.report(callback, 14, "not found any patch file to load.", patchVersion);
                        return;
                    }
                    // A jar just taken from the download folder is always loaded with coldLoad
                    // false, whatever the caller passed.
                    coldLoad = false;
                } else {
                    Logger.debug(TAG, "loadPatch", "don't find patch downloaded: " + jar);
                    StatusReporter.report(callback, 14, "not found any patch file to load.", patchVersion);
                    return;
                }
            }
            // The signature check is skipped only in debug mode; a mismatch throws and ends in the
            // catch block with code 13.
            if (!SophixManager.getInstance().internal().isDebugMode()) {
                if (!PatchVerifier.verify(patchFile)) {
                    throw new Exception("fail to verify patch file as patch signInfo not equal to apk signInfo");
                } else {
                    Logger.debug(TAG, "patch", "patch is legal, continue to load patch");
                }
            } else {
                Logger.warn(TAG, "patch", "skip verifyPatchLegal as in debug mode");
            }
            Attributes attributes = getPatchManifest(patchFile);
            String modSo = attributes.getValue("Modified-So");
            zipFile = new ZipFile(patchFile);
            boolean dexPatched = false;
            boolean soPatched = false;
            String version = attributes.getValue("Sophix-Version");
            // Any version other than the exact string 2.0, including a missing attribute, is
            // rejected.
            if (TextUtils.isEmpty(version) || !"2.0".equals(version)) {
                throw new Exception("Require version is 2.0 but patch version is " + version);
            }
            // A patch must carry a classes.dex entry, a non-empty Modified-So attribute, or both.
            boolean noDex = zipFile.getEntry("classes.dex") == null;
            boolean noSo = TextUtils.isEmpty(modSo);
            if (noDex && noSo) {
                throw new Exception("patch file is not legal: dex: " + noDex + ", so: " + noSo);
            }
            // Hot loading needs the manifest to allow it, a non-debug build and runtime support;
            // otherwise the patch is cold, which is refused once JIT has happened. Example:
            // Support-Hot true on an unsupported runtime gives hotfix false, and if JIT has
            // already run the load fails.
            boolean hotfix = Boolean.parseBoolean(attributes.getValue("Support-Hot")) && !Build.DEBUG && HotPatcher.isSupported();
            if (!hotfix && ColdPatcher.isJitHappened()) {
                throw new Exception("cold fix and jit happened!");
            }
            // The crash handler is prepared before any patcher touches the runtime.
            SophixManager.getInstance().internal().prepareCrashHandler();
            if (zipFile.getEntry("classes.dex") != null) {
                Logger.debug(TAG, "start patch dex file");
                DexPatcher p = new DexPatcher(coldLoad, hotfix, callback, patchDir);
                p.patch(patchFile);
                // Only a PATCHED status counts as success; cached patch classes are cleared only
                // then.
                if (p.getStatus() == PatchStatus.PATCHED) {
                    Logger.debug(TAG, "loadPatch", "load new patch success.");
                    dexPatched = true;
                    SophixManager.getInstance().internal().clearPatchClasses();
                    Logger.debug(TAG, "finish patch dex file");
                } else {
                    Logger.debug(TAG, "did not patch dex file");
                }
            }
            if (zipFile.getEntry("resources.arsc") != null) {
                Logger.debug(TAG, "start patch res file");
                // Resources are applied only when dex was patched in this same call, so a patch
                // whose dex did not reach PATCHED leaves resources untouched.
                if (dexPatched) {
                    ResPatcher r = new ResPatcher();
                    r.patch(patchFile);
                    Logger.debug(TAG, "finish patch res file");
                } else {
                    Logger.warn(TAG, "patch", "skip patch res as dex not patched");
                }
            }
            if (!TextUtils.isEmpty(modSo)) {
                Logger.debug(TAG, "start patch so file");
                // SoPatcher is told dex is fine when the patch has no dex at all or its dex was
                // just patched.
                SoPatcher s = new SoPatcher(coldLoad, noDex || dexPatched, modSo, zipFile, libsDir);
                s.patch();
                if (s.getStatus() == PatchStatus.PATCHED) {
                    soPatched = true;
                }
                Logger.debug(TAG, "finish patch so file");
            }
            // If the patch has dex that did not reach PATCHED and no libraries were patched,
            // nothing is reported here; code 12 is sent only for a libraries-only patch whose
            // libraries were not patched.
            if (dexPatched || soPatched) {
                StatusReporter.report(callback, 1, "load new patch success.", patchVersion);
                // With patchVersion -1 no "200" request is sent.
                if (patchVersion != -1) {
                    SophixManager.getInstance().internal().requestPatch("200", patchVersion);
                }
            } else if (noDex) {
                StatusReporter.report(callback, 12, "please relaunch app to load new patch.", patchVersion);
            }
        } catch (Throwable e) {
            Logger.debug(TAG, "loadPatch", e);
            StatusReporter.report(callback, 13, e.getMessage() + ", load patch fail, please check stack trace of an exception: ", patchVersion);
            if (patchVersion != -1) {
                SophixManager.getInstance().internal().requestPatch("201", patchVersion);
            }
        } finally {
            // Closes the zip opened for the entry checks and SoPatcher on every path, including
            // early returns.
            FileUtils.closeQuietly(zipFile);
        }
    }

    /**
     * Read by later moveAndDecryptPatch calls only; jars already copied keep their current state.
     */
    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    /**
     * Refuses a new hot patch when a jar was already in patchDir and the stored happ_ishotfix flag
     * is true, unless Build.FORCE_RELOAD is set; the caller is then told to relaunch with code 12.
     * Example: patch/old.jar present, flag true, new jar with Support-Hot true gives code 12 and
     * no load.
     */
    synchronized void addPatch(String path, int patchVersion, PatchCallback callback, boolean coldPatch) {
        Logger.debug(TAG, "addPatch", "path", path, "patchVersion", patchVersion);
        // Checked before the move, because moveAndDecryptPatch copies the new jar into this same
        // directory, where it would otherwise be found.
        File jar = findPatchJar();
        boolean coldExist = jar != null && jar.exists();
        boolean isHotfix = PreferenceUtils.getBoolean(SophixManager.getInstance().internal().application, "happ_ishotfix", false);
        File patchFile = new File(path);
        File destPatch = new File(patchDir, patchFile.getName());
        if (!moveAndDecryptPatch(patchFile, destPatch, coldPatch, callback)) {
            Logger.error(TAG, "addPatch", "oops, fail to move patch");
            StatusReporter.report(callback, 20, "patch invaild, as patch not exist or is dir or not a jar compress file.");
            return;
        }
        boolean hotPatch = false;
        try {
            // A jar without a readable manifest is rejected with code 20, the same as a missing
            // file.
            Attributes attributes = getPatchManifest(destPatch);
            hotPatch = Boolean.parseBoolean(attributes.getValue("Support-Hot"));
        } catch (Throwable e) {
            Logger.debug(TAG, "addPatch", e);
            StatusReporter.report(callback, 20, "patch invaild, as patch not exist or is dir or not a jar compress file.");
            return;
        }
        if (!Build.FORCE_RELOAD && coldExist && hotPatch && isHotfix) {
            Logger.warn(TAG, "retry load new hotfix patch, but app exist old hotfix patch, please relaunch app");
            StatusReporter.report(callback, 12, "please relaunch app to load new patch.", patchVersion);
        } else {
            // coldLoad is always false here; the coldPatch flag only affects decryption in
            // moveAndDecryptPatch.
            loadPatch(destPatch, false, patchVersion, callback);
        }
    }

    /**
     * Accepts only an existing regular file whose name ends in .jar; anything else reports code 20
     * and returns false. With an AES key set, the decrypted output is renamed beside itself to the
     * source name plus "decrypt", for example a.jar becomes a.jardecrypt, and that file is what
     * gets copied to dest.
     */
    private boolean moveAndDecryptPatch(File src, File dest, boolean coldPatch, PatchCallback callback) {
        boolean suc = false;
        if (src.exists() && !src.isDirectory() && src.getName().endsWith(".jar")) {
            File result = src;
            if (!TextUtils.isEmpty(aesKey)) {
                Logger.debug(TAG, "moveAndDecryptPatch", "decrypt begin as exist aes key");
                result = FileUtils.decryptFileEcb(result, aesKey, coldPatch);
                if (result == null || !result.exists()) {
                    Logger.error(TAG, "moveAndDecryptPatch", "fail to decrypt patch");
                    return false;
                }
                Logger.debug(TAG, "moveAndDecryptPatch", result.getPath());
                File newFile = new File(result.getParent(), src.getName() + "decrypt");
                result.renameTo(newFile);
                result = newFile;
            }
            // Called before the copy, even when the copy then fails.
            SophixManager.getInstance().internal().cleanPatchesBeforeUpdate();
            try {
                FileUtils.copyFile(result, dest);
                File jar = findDownloadedJar();
                // A failed deletion only logs; the copy has succeeded, so true is still returned.
                if (jar != null && jar.exists() && !jar.delete()) {
                    Logger.warn(TAG, "moveAndDecryptPatch", "fail to delete downloaded file!");
                }
            } catch (IOException e) {
                Logger.error(TAG, "moveAndDecryptPatch", "fail to copy patch");
                return false;
            }
            suc = true;
        } else {
            StatusReporter.report(callback, 20, "patch invaild, as patch not exist or is dir or not a jar compress file.");
            Logger.error(TAG, "moveAndDecryptPatch", "src patch is invaild");
        }
        return suc;
    }

    /**
     * The sophixDir computed here is only logged; clearing acts on the fields set by initDirs.
     */
    public void cleanPatchDir(boolean cleanDownloadDir) {
        Application app = SophixManager.getInstance().internal().application;
        File sophixDir = new File(app.getFilesDir(), "sophix");
        Logger.debug(TAG, "cleanPatchDir", "clean patch dir", sophixDir.getAbsolutePath());
        FileUtils.clearDirectory(patchDir);
        FileUtils.clearDirectory(libsDir);
        if (cleanDownloadDir) {
            FileUtils.clearDirectory(this.downloadDir);
        }
    }
    /**
     * Reads the main attributes of the jar's META-INF/SOPHIX.MF entry. IOException passes through
     * unchanged, while any other exception is logged and replaced by a generic one saying the
     * entry does not exist.
     */
    private Attributes getPatchManifest(File file) throws Exception {
        InputStream is = null;
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(file);
            ZipEntry entry = jarFile.getJarEntry("META-INF/SOPHIX.MF");
            is = jarFile.getInputStream(entry);
            Manifest manifest = new Manifest(is);
            return manifest.getMainAttributes();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            Logger.debug(TAG, "getPatchMFItem", e);
            throw new Exception("no exist SOPHIX.MF, perhaps use old patch tool to build patch apply in new sdk");
        } finally {
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(jarFile);
        }
    }

    File findPatchJar() {
        return findJar(patchDir);
    }

    File findDownloadedJar() {
        return findJar(downloadDir);
    }

    /**
     * Returns the first .jar that listFiles reports, or null when the directory is absent or holds
     * none; listFiles guarantees no order, so with several jars the choice is arbitrary.
     */
    private File findJar(File dir) {
        File jar = null;
        if (dir.exists() && dir.isDirectory()) {
            File[] arr = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().endsWith(".jar");
                }
            });
            if (arr != null && arr.length > 0) {
                jar = arr[0];
            }
        }
        return jar;
    }
}
