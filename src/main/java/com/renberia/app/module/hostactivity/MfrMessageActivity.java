/*
 * Opens when a vendor-channel push notification is tapped, through Umeng's notify-click entry
 * activity. It shows the launch layout and forwards the notification's body extra to
 * LaunchActivity under the key Data.
 */
package com.renberia.app.module.hostactivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renberia.app.R;
import com.renberia.app.module.LaunchActivity;
import com.umeng.message.UmengNotifyClickActivity;

import core.base.tool.util.ActivityUtils;
import core.base.tool.util.BundleBuilder;

/*
    def：结合 厂商推送 的消息打开路由页面
 */
public class MfrMessageActivity extends UmengNotifyClickActivity {
    private static final String TAG = "MfrMessageActivity";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.layout_launch);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            Log.d(TAG, "bundle: " + bundle);
        }

        // If the intent has no body extra, body is null and is forwarded as null.
        String body = intent.getStringExtra("body");
        Log.d(TAG, "body: " + body);
        // The body is captured by the anonymous Runnable, which starts LaunchActivity on the UI
        // thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.startActivity(BundleBuilder.create().put("Data", body).build(), LaunchActivity.class);
            }
        });
    }

}
