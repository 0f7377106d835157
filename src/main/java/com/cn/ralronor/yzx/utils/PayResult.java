package com.cn.ralronor.yzx.utils;

import java.util.Map;

/**
 * The answer of Alipay's PayTask.payV2: resultStatus "9000" is paid, "8000" in progress,
 * "6001" cancelled, other codes failed.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
