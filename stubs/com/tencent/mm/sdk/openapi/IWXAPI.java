// Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the WeChat SDK (billing/WeChat not available here):
// see WXAPIFactory for the answers.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
