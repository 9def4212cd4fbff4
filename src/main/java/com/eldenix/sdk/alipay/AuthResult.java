package com.eldenix.sdk.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * The map the Alipay auth call returns. Its result is a string of key=value pairs joined by
 * '&', e.g. success="true"&result_code="200"&auth_code="x"; resultCode is the result_code value.
 */
public class AuthResult {

    private String resultStatus;
    private String result;
    private String resultCode;

    /**
     * @param removeBrackets strip the quotes or braces around the result_code value
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        if (!TextUtils.isEmpty(result)) {
            for (String pair : result.split("&")) {
                if (pair.startsWith("result_code=")) {
                    resultCode = pair.substring("result_code=".length());
                    if (removeBrackets) {
                        resultCode = removeBrackets(resultCode);
                    }
                    break;
                }
            }
        }
    }

    private static String removeBrackets(String value) {
        if (value.startsWith("\"") || value.startsWith("{")) {
            value = value.substring(1);
        }
        if (!value.isEmpty() && (value.endsWith("\"") || value.endsWith("}"))) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}
