/*
 * Checks the order list and both pay buttons of an unpaid order against the backend. The list
 * holds two orders: the unpaid one at position 0 and the paid one at position 1. Both payment
 * routes must end in an error toast. A second test calls PayManager directly with pay info that is
 * not JSON and expects the error callback.
 */
package com.renberia.app.module.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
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

import java.util.ArrayList;
import java.util.List;

import app.api.ApiError;
import app.pay.PayManager;
import testutil.Screens;

@RunWith(RobolectricTestRunner.class)
public class UserOrderActivityTest {

    @Test
    public void listsOrdersAndEitherWayOfPayingEndsUnpaid() throws Exception {
        UserScreens.login("13900000001");
        UserOrderActivity activity = Robolectric.buildActivity(UserOrderActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.orderRecyclerView);
        // The wait counts child views of the RecyclerView, so it ends only once both rows are laid
        // out, not merely loaded.
        UserScreens.waitUntil(() -> list.getChildCount() == 2);

        View paid = list.getChildAt(1);
        assertEquals("已支付", ((TextView) paid.findViewById(R.id.orderStatus)).getText().toString());
        // A paid order hides its pay layout entirely, as GONE rather than INVISIBLE.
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
        // The transparent activity is built from the intent the tap started. The idle runs its
        // queued work before the toast and the finishing state are checked.
        UtilsTransActivity trans = Robolectric.buildActivity(UtilsTransActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不支持微信支付", ShadowToast.getTextOfLatestToast());
        assertTrue(trans.isFinishing());
    }

    @Test
    public void weChatPayInfoThatIsNotJsonEndsInAnError() throws Exception {
        Screens.reset();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a package under this name makes the pay path find the app installed. It
        // therefore goes on to parse the pay info instead of ending at the not-installed toast
        // seen in the first test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        List<ApiError> errors = new ArrayList<>();
        PayManager.getInstance().pay("微信支付", "not json", new PayManager.PayCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(ApiError error) {
                errors.add(error);
            }
        });
        UtilsTransActivity trans = Robolectric.buildActivity(UtilsTransActivity.class, Screens.started()).setup().get();
        // No idle runs between setup and this check, so onError must already have been called
        // during the activity's setup; get(0) throws if it was not.
        assertEquals("微信支付失败", errors.get(0).getMessage());
        assertTrue(trans.isFinishing());
    }
}
