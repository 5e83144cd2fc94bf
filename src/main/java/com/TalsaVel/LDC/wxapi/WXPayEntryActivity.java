package com.TalsaVel.LDC.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.TalsaVel.LDC.content.coach.OrderPayResult;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat starts this activity with the result of a payment CoachOrderDetail asked for. It shows the
 * result in OrderPayResult ("isSuccess" is true only for ERR_OK) and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app's AppId, as LinkCustomer gives it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(this, OrderPayResult.class);
        intent.putExtra("isSuccess", resp.errCode == BaseResp.ErrCode.ERR_OK);
        startActivity(intent);
        finish();
    }
}
