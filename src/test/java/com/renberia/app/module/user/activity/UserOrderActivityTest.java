package com.renberia.app.module.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.tool.utils.UtilsTransActivity;
import com.renberia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserOrderActivityTest {

    @Test
    public void listsOrdersAndEitherWayOfPayingEndsUnpaid() throws Exception {
        UserScreens.login("13900000001");
        UserOrderActivity activity = Robolectric.buildActivity(UserOrderActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.orderRecyclerView);
        UserScreens.waitUntil(() -> list.getChildCount() == 2);

        View paid = list.getChildAt(1);
        assertEquals("已支付", ((TextView) paid.findViewById(R.id.orderStatus)).getText().toString());
        assertEquals(View.GONE, paid.findViewById(R.id.orderPayLayout).getVisibility());
        View unpaid = list.getChildAt(0);
        assertEquals("会员月卡", ((TextView) unpaid.findViewById(R.id.orderTitle)).getText().toString());
        assertEquals("待支付", ((TextView) unpaid.findViewById(R.id.orderStatus)).getText().toString());

        // Alipay answers "user cancelled": the error callback tells the user.
        unpaid.findViewById(R.id.orderPayAlipay).performClick();
        UserScreens.waitUntil(() -> "支付宝支付失败".equals(ShadowToast.getTextOfLatestToast()));

        // WeChat Pay goes through the transparent activity, which finds no WeChat installed.
        unpaid.findViewById(R.id.orderPayWechat).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        UtilsTransActivity trans = Robolectric.buildActivity(UtilsTransActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不支持微信支付", ShadowToast.getTextOfLatestToast());
        assertTrue(trans.isFinishing());
    }
}
