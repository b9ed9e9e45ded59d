// Stand-in for the Sophix hot-fix SDK's hotfix-server client. The hotfix server can't be reached and nothing in
// the app queries it: this keeps the secrets it is given and does no network; each query only logs so.
package com.taobao.sophix.manager;

import com.taobao.sophix.aidl.PatchCallback;
import com.taobao.sophix.util.Logger;

public class ServerConfig {
    private String rsaSecret;
    private String appSecret;
    private String aesKey;

    public void setRsaSecret(String rsaSecret) {
        this.rsaSecret = rsaSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    public void sendRequest(String statusCode, int patchVersion) {
        Logger.warn("ServerConfig", "sendRequest", "hotfix server not reachable, not reported", statusCode, patchVersion);
    }

    public void queryNewPatch(PatchCallback callback) {
        Logger.warn("ServerConfig", "queryNewPatch", "hotfix server not reachable, no query sent");
    }

    public void queryByQr(String key, PatchCallback callback) {
        Logger.warn("ServerConfig", "queryByQr", "hotfix server not reachable, no query sent", key);
    }
}
