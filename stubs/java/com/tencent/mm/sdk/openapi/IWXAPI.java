// Stand-in for the WeChat open SDK (libammsdk, old package names), which no registry serves: the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /**
     * sendReq here takes only a PayReq, where WeChat's IWXAPI takes any BaseReq.
     */
    boolean sendReq(PayReq req);
}
