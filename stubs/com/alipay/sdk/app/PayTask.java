// Stand-in for com.alipay.sdk.app.PayTask of the Alipay SDK (billing not available here). It answers
// unpaid: payV2 returns at once with resultStatus "6001" (the user cancelled), an empty result and a memo.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
