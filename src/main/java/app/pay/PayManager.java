/*
 * Starts a payment through either Alipay or WeChat Pay and reports the outcome to a PayCallback as
 * exactly one onSuccess or onError. pay chooses the channel from a label string. The Alipay path
 * runs the blocking SDK call on a worker thread and posts the callback to the main thread. The
 * WeChat path parks the callback in the static payCallbacks map under a fresh request id, then
 * opens a transparent activity. That activity's lifecycle sends the request, reads the stored
 * "WX_RESULT1" code on resume, and resolves the callback.
 */
package app.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alipay.sdk.app.PayTask;
import com.dravavio.tool.utils.UtilsTransActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.api.ApiError;
import app.config.AppConfig;
import core.base.tool.util.ActivityUtils;
import core.base.tool.util.PreferenceStore;
import core.base.tool.util.Log2;
import app.upgrade.core.PayResult;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {

    private static PayManager instance;

    /**
     * Holds pending WeChat callbacks keyed by a per-request UUID. Every resolution goes through
     * remove after a containsKey check, so a callback fires at most once through this class even
     * when several lifecycle branches run.
     */
    public static Map<String, PayCallback> payCallbacks = new HashMap<>();

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    private void payByAlipay(final String payInfo, final PayCallback callback) {
        // Bound to the main looper, so onSuccess and onError run on the UI thread even though the
        // result arrives on the worker thread below.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(ActivityUtils.getTopActivity());
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(payInfo, true);
                // Wraps the raw result map; only its status string decides which callback runs,
                // and the memo and result are just logged.
                PayResult payResult = new PayResult(result);

                Log2.info("支付宝支付 " + payResult.getResult());
                String resultStatus = payResult.getResultStatus();

                Message message = new Message();
                message.obj = payResult.getResult();
                handler.sendMessage(message);

                // resultStatus 为“9000”则代表支付成功
                Log2.info(resultStatus);
                Log2.info(payResult.getMemo());
                // TextUtils.equals tolerates null, so a missing status simply takes the error
                // branch, which passes the raw status as the last ApiError argument.
                if (TextUtils.equals(resultStatus, "9000")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new ApiError("支付宝支付失败", "-2", "Ali", resultStatus));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Static, and only queues the request: the callback is not called here but later from the
     * transparent activity's onCreated or onResumed.
     */
    private static void payByWeChat(final String payInfo, final PayCallback callback) {
        final String requestId = UUID.randomUUID().toString();
        payCallbacks.put(requestId, callback);
        UtilsTransActivity.start(new UtilsTransActivity.TransActivityDelegate() {
            // Stays false until the first onResumed, which comes right after onCreated, so a later
            // resume means the user came back to this screen.
            public boolean isOpen = false;

            @Override
            public void onCreated(@NonNull final UtilsTransActivity activity, @Nullable Bundle savedInstanceState) {
                super.onCreated(activity, savedInstanceState);
                // Resets the shared code to 999 so a value left by an earlier payment is not read
                // as this one's result; 999 matches none of the result branches in onResumed.
                PreferenceStore.getInstance().put("WX_RESULT1", 999);
                try {
                    String appId = AppConfig.getInstance().getString("/Pay/WeChatPay/AppId");
                    IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, false);
                    // Without WeChat installed, the callback gets error code "4" and the activity
                    // closes before any request is built or sent.
                    if (!api.isWXAppInstalled()) {
                        if (payCallbacks.containsKey(requestId)) {
                            payCallbacks.remove(requestId).onError(new ApiError("不支持微信支付", "-2", "Wx", "4"));
                        }
                        activity.finish();
                        return;
                    }
                    api.registerApp(appId);
                    Log2.info("支付信息 " + payInfo);
                    // payInfo must be a JSON object with an "xml" object holding appid, partnerid,
                    // prepayid, noncestr, timestamp, package and sign. Malformed JSON or any
                    // missing key throws JSONException and lands in the catch below.
                    JSONObject wxPayInfo = new JSONObject(payInfo).getJSONObject("xml");
                    PayReq payReq = new PayReq();
                    payReq.appId = wxPayInfo.getString("appid");
                    payReq.partnerId = wxPayInfo.getString("partnerid");
                    payReq.prepayId = wxPayInfo.getString("prepayid");
                    payReq.nonceStr = wxPayInfo.getString("noncestr");
                    payReq.timeStamp = wxPayInfo.getString("timestamp");
                    payReq.packageValue = wxPayInfo.getString("package");
                    payReq.sign = wxPayInfo.getString("sign");
                    payReq.extData = "watch data";
                    api.sendReq(payReq);
                    Log2.info("微信请求发送");
                } catch(JSONException e) {
                    e.printStackTrace();
                    // A parse failure reports code "-1" and closes the activity, so no request
                    // reaches WeChat.
                    if (payCallbacks.containsKey(requestId)) {
                        payCallbacks.remove(requestId).onError(new ApiError("微信支付失败", "-2", "Wx", "-1"));
                    }
                    activity.finish();
                }

            }

            @Override
            public void onResumed(@NonNull UtilsTransActivity activity) {
                super.onResumed(activity);
                // Worked cases: a stored 0 gives onSuccess; -1 or -2 gives onError with that code
                // as text; 999, still the reset value, resolves nothing here.
                int resultCode = PreferenceStore.getInstance().getInt("WX_RESULT1", 999);
                Log2.info("界面可见");
                if (resultCode == -2 || resultCode == -1) {
                    if (payCallbacks.containsKey(requestId)) {
                        Log2.info("支付失败" + requestId + " resultCode " + resultCode);
                        payCallbacks.remove(requestId).onError(new ApiError("微信支付失败", "-2", "Wx", "" + resultCode));
                    }
                    activity.finish();
                } else if (resultCode == 0) {
                    if (payCallbacks.containsKey(requestId)) {
                        payCallbacks.remove(requestId).onSuccess();
                    }
                    activity.finish();
                }

                // 再次可见且仍未收到结果时视为放弃支付
                if (isOpen) {
                    if (payCallbacks.containsKey(requestId)) {
                        payCallbacks.remove(requestId).onError(new ApiError("放弃支付", "-2", "Wx", "" + resultCode));
                    }
                    activity.finish();
                }
                isOpen = true;
            }


        });
    }

    /**
     * 发起支付
     */
    public void pay(String payWay, String payInfo, final PayCallback callback) {
        // payWay must not be null, because a switch on a null String throws NullPointerException.
        // Any label other than the two below does nothing, and the callback is never invoked.
        switch (payWay) {
            case "支付宝支付":
                payByAlipay(payInfo, callback);
                break;
            case "微信支付":
                payByWeChat(payInfo, callback);
                break;
            default:
                break;
        }
    }

    /**
     * Implementations receive exactly one of these calls per successful dispatch through pay; for
     * the Alipay path it arrives on the main thread.
     */
    public interface PayCallback extends Serializable {

        void onSuccess();
        void onError(ApiError error);
    }

}
