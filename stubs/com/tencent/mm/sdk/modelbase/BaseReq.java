// Stand-in for com.tencent.mm.sdk.modelbase.BaseReq of the WeChat SDK (billing/WeChat not available
// here): the common type of the requests passed to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
