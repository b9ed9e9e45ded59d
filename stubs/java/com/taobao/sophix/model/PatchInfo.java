// Stand-in for the Sophix hot-fix SDK's description of a patch sent by the hotfix server.
package com.taobao.sophix.model;

public class PatchInfo {
    public int patchVersion;
    public boolean valid;
    public String encryptedKey; // base64 RSA ciphertext of "aesKey|iv"
}
