// Stand-in for the Sophix hot-fix SDK's request to the hotfix server.
package com.taobao.sophix.request;

public class PatchRequest {
    public String id;
    public String utdid;
    public String deviceInfo;
    public String appVersion;
    public int resultCode;
}
