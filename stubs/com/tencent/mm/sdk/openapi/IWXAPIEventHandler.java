// Stand-in for com.tencent.mm.sdk.openapi.IWXAPIEventHandler of the WeChat SDK (WeChat not available
// here): what IWXAPI.handleIntent hands WeChat's answer to (the app's wxapi.WXPayEntryActivity).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
