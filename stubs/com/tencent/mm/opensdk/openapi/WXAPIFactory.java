package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;

import core.base.tool.util.Log2;

/**
 * Stand-in for the WeChat open SDK's WXAPIFactory. The API it makes asks the package manager
 * whether WeChat is installed (it is not, where this stand-in is used), and has no WeChat to hand
 * a request on to, so registerApp and sendReq answer false and a payment never goes through.
 */
public class WXAPIFactory {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * checkSignature is ignored in this stub, while WeChat's SDK uses it to decide whether to
     * verify the installed WeChat's signature.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean registerApp(String id) {
                return !TextUtils.isEmpty(id) && id.equals(appId) && isWXAppInstalled();
            }

            @Override
            public boolean sendReq(PayReq req) {
                Log2.info("WeChat stand-in: no WeChat to send the request " + req.prepayId + " to");
                return false;
            }
        };
    }
}
