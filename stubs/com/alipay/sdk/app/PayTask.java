/* Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): the payment and auth call that hands an
 * order to the Alipay app and its gateway. Neither can be reached from here, so payV2 answers unpaid:
 * resultStatus "6002" (network error) with a memo saying so. Only a test's own call to setNextResult
 * can make the next payV2 give another answer. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> nextResult;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        synchronized (PayTask.class) {
            if (nextResult != null) {
                Map<String, String> result = nextResult;
                nextResult = null;
                return result;
            }
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6002");
        result.put("result", "");
        result.put("memo", "Alipay can't be reached here");
        return result;
    }

    /** For tests only: the answer the next payV2 call returns (used once). */
    public static synchronized void setNextResult(Map<String, String> result) {
        nextResult = result;
    }
}
