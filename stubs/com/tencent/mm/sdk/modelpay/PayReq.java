// Stand-in for com.tencent.mm.sdk.modelpay.PayReq of the WeChat SDK (billing not available here):
// a WeChat Pay request; the stand-in IWXAPI answers it unpaid (the user cancelled), so nothing is paid.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
