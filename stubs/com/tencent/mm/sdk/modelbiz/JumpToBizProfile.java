// Stand-in for com.tencent.mm.sdk.modelbiz.JumpToBizProfile of the WeChat SDK (WeChat not available
// here): a request to open an official account's profile; the stand-in IWXAPI takes it and shows nothing.
package com.tencent.mm.sdk.modelbiz;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class JumpToBizProfile {

    public static class Req extends BaseReq {
        public String toUserName;
        public String extMsg;
        public int profileType;
    }
}
