package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask. There is no Alipay here to pay with, so a payment never
 * goes through: signed order info comes back as cancelled by the user ("6001"), order info
 * without a sign as refused ("4000"). The answer has the SDK's keys: resultStatus, result, memo.
 */
public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Ignores showLoading and returns at once, unlike Alipay's payV2, which blocks through the
     * payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        boolean signed = orderInfo != null && orderInfo.contains("sign=");
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", signed ? "6001" : "4000");
        answer.put("result", "");
        answer.put("memo", signed ? "用户中途取消" : "订单信息有误");
        return answer;
    }
}
