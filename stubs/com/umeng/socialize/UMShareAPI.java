package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for Umeng's share SDK (UMShareAPI). The app only hands it activity results; no share
 * or social sign-in is ever started through it, so no result is awaited and each one is logged
 * and left.
 */
public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UMShareAPI", "no share pending for result " + requestCode + "/" + resultCode);
    }
}
