// Stand-in for the WeChat open SDK's factory (libammsdk, old package names), which no registry serves.
// WeChat is not installed on this host and nothing is paid; only a test's own call may set wxInstalled.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    public static boolean wxInstalled;
    public static PayReq lastReq; // the last request handed to "WeChat", for a test to read

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return wxInstalled;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return wxInstalled;
            }

            @Override
            public boolean sendReq(PayReq req) {
                if (!wxInstalled) {
                    return false;
                }
                lastReq = req;
                return true;
            }
        };
    }
}
