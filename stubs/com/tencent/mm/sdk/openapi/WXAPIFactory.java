// Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the WeChat SDK (billing/WeChat not available
// here). The IWXAPI it makes answers unpaid: WeChat is not installed (isWXAppInstalled() is false) and
// no request is sent (sendReq returns false), so no payment is ever made.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
