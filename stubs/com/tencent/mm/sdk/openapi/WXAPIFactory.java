// Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the WeChat SDK (billing/WeChat not available
// here). The IWXAPI it makes answers unpaid: WeChat counts as installed; a pay request (PayReq) is
// answered, as WeChat answers, by starting the app's <package>.wxapi.WXPayEntryActivity with the
// result, and that result is always "the user cancelled" (ERR_USER_CANCEL), so no payment is ever
// made. handleIntent hands that result to the activity's IWXAPIEventHandler. Any other request (such
// as JumpToBizProfile, which would open a WeChat screen) returns true with nothing more.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static final String ERR_CODE = "errCode";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof PayReq) {
                    Intent result = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                    context.startActivity(result);
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
