/*
 * Takes a downloaded patch described by a PatchInfo, recovers its AES key and IV with the RSA
 * secret, unzips and decrypts it, and passes the result to the manager's loadPatch.
 * handleDownloadPatch reports a broken patch as code 10 and any decryption failure as code 11 to
 * both analytics and the callback. On success it records the version in preferences before
 * loading.
 */
package com.taobao.sophix.manager;

import android.text.TextUtils;
import android.util.Pair;

import com.taobao.sophix.SophixManager;
import com.taobao.sophix.aidl.PatchCallback;
import com.taobao.sophix.model.PatchInfo;
import com.taobao.sophix.util.Analytics;
import com.taobao.sophix.d.FileUtils;
import com.taobao.sophix.util.Logger;
import com.taobao.sophix.util.PreferenceUtils;

import java.io.File;

public class PatchParser {
    private static final String TAG = "PatchParser";
    private String appId;
    /**
     * Used only to decrypt patchInfo.encryptedKey into the AES key and IV pair.
     */
    private String rsaSecret;

    public PatchParser(String appId, String rsaSecret) {
        this.appId = appId;
        this.rsaSecret = rsaSecret;
    }
    /**
     * The version is stored under hpatch_version after every successful decrypt, but set as the
     * manager's patch version value only for PATCH_NORMAL.
     */
    public void handleDownloadPatch(final PatchCallback callback, String patchPath, PatchInfo patchInfo) {
        final int hotPatchVersion = patchInfo.patchVersion;
        if (!patchInfo.valid) {
            Logger.error(TAG, "handleDownloadPatch", "patch file is broken.");
            Analytics.getInstance().track("hotfix", "handle_rate", "handle patch fail", String.valueOf(10), "patch file is broken.");
            StatusReporter.report(callback, 10, "patch file is broken.", hotPatchVersion);
            return;
        }
        // A null or empty result covers every failure inside decryptPatch: the RSA step, unzipping
        // or AES decryption.
        String patchFileName = decryptPatch(patchPath, patchInfo);
        if (TextUtils.isEmpty(patchFileName)) {
            Logger.error(TAG, "handleDownloadPatch", "unzip patch file error, please check value of AndroidMenifest.xml RSASECRET or initialize param aesKey.");
            Analytics.getInstance().track("hotfix", "handle_rate", "handle patch fail", String.valueOf(11), "unzip patch file error, please check value of AndroidMenifest.xml RSASECRET or initialize param aesKey.");
            StatusReporter.report(callback, 11, "unzip patch file error, please check value of AndroidMenifest.xml RSASECRET or initialize param aesKey.", hotPatchVersion);
        } else {
            Analytics.getInstance().track("hotfix", "handle_rate", "handle patch success");
            if (SophixManager.getInstance().internal().getPatchType() == PatchManager.PatchType.PATCH_NORMAL) {
                SophixManager.getInstance().internal().setPatchVersionValue(hotPatchVersion);
            }
            PreferenceUtils.putInt(SophixManager.getInstance().internal().application, "hpatch_version", hotPatchVersion);
            SophixManager.getInstance().internal().loadPatch(patchFileName, hotPatchVersion, callback, true);
        }
    }

    /**
     * Returns the absolute path of the decrypted file moved into the manager's patch directory,
     * keeping the unzipped file's name, or null if the RSA step gives no pair, unzipping fails or
     * decryption returns null. Example: download/p.zip unzips beside itself to download/x, which
     * is decrypted and moved to the patch directory as x.
     */
    private String decryptPatch(String path, PatchInfo patchInfo) {
        Pair<String, String> pair = FileUtils.decryptRsaPair(patchInfo.encryptedKey, rsaSecret);
        if (pair != null) {
            String aes = pair.first;
            String aesIV = pair.second;
            File patchFile = new File(path);
            File unzipFile = FileUtils.unzipSingleFile(patchFile.getAbsolutePath(), patchFile.getParent());
            if (unzipFile == null) {
                return null;
            }
            Logger.debug(TAG, "begin aes pair decrypt", "side", "sophix server");
            File decrypted = FileUtils.decryptPatchFile(unzipFile, aes, aesIV);
            if (decrypted != null) {
                File destFile = new File(SophixManager.getInstance().internal().getPatchDir(), unzipFile.getName());
                decrypted.renameTo(destFile);
                return destFile.getAbsolutePath();
            }
        }
        return null;
    }
}
