/*
 * Parses an Alipay auth response map into three string fields once, in the constructor. The
 * getters only return them, and any field that is not found stays null.
 */
package com.TalsaVel.LDC.content.coach;

import android.text.TextUtils;

import java.util.Map;

/**
 * Reads the map returned by an Alipay auth call: "resultStatus" and "result", where result holds
 * pairs such as auth_code="..."&result_code="200". With removeBrackets the quotes around the
 * values are dropped.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map leaves all three fields null; an empty or missing "result" leaves only
        // resultStatus set.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Example: auth_code="A1"&result_code="200" splits into two pairs, and with removeBrackets
        // authCode becomes A1 and resultCode becomes 200. Pairs with other keys are skipped, and a
        // repeated key keeps its last value.
        for (String pair : result.split("&")) {
            if (pair.startsWith("auth_code=")) {
                authCode = getValue("auth_code=", pair, removeBrackets);
            } else if (pair.startsWith("result_code=")) {
                resultCode = getValue("result_code=", pair, removeBrackets);
            }
        }
    }

    private String getValue(String header, String pair, boolean removeBrackets) {
        String value = pair.substring(header.length());
        // The length check keeps a lone quote from being stripped, because substring(1, 0) would
        // throw.
        if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
