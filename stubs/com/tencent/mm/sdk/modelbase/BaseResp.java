// Stand-in for com.tencent.mm.sdk.modelbase.BaseResp of the WeChat SDK (billing/WeChat not available
// here): WeChat's answer to a request, as IWXAPI.handleIntent hands it on; errCode says how it ended.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }
}
