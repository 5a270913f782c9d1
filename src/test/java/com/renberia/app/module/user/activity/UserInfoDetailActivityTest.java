/*
 * Checks the basic-info screen. Its rows must show the logged-in user's id, nickname and phone. A
 * nickname edit made through ModifyNickNameActivity must reach both the open screen and a fresh
 * user-info read. A user with no phone is offered binding until a phone appears. Rows are read
 * through UserScreens.content.
 */
package com.renberia.app.module.user.activity;

import static com.renberia.app.module.user.activity.UserScreens.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.renberia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.AccountManager;
import app.api.UserInfo;
import core.base.tool.util.JsonUtil;
import testutil.Backend.Result;

@RunWith(RobolectricTestRunner.class)
public class UserInfoDetailActivityTest {

    private UserInfoDetailActivity open() {
        UserInfoDetailActivity activity = Robolectric.buildActivity(UserInfoDetailActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheUserAndANicknameChangeIsSavedAndShown() throws Exception {
        UserInfo user = UserScreens.login("13900000003");
        UserInfoDetailActivity activity = open();
        assertEquals("基本信息", ((TextView) activity.findViewById(R.id.titleBarTitle)).getText().toString());
        assertEquals(user.getId(), content(activity.findViewById(R.id.user_id)));
        assertEquals(user.getNickname(), content(activity.findViewById(R.id.use_nick_name)));
        assertEquals("13900000003", content(activity.findViewById(R.id.bind_phone_num)));

        activity.findViewById(R.id.use_nick_name).performClick();
        // The intent is taken from the application's started list and used to build the nickname
        // screen, so that screen gets exactly the extras the detail screen sent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ModifyNickNameActivity.class.getName(), started.getComponent().getClassName());
        ModifyNickNameActivity modify = Robolectric.buildActivity(ModifyNickNameActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) modify.findViewById(R.id.nickNameEdit)).setText("花园主人");
        modify.findViewById(R.id.nickNameSave).performClick();
        UserScreens.waitUntil(modify::isFinishing);
        // The detail screen is still open and must show the new nickname without being rebuilt.
        UserScreens.waitUntil(() -> "花园主人".equals(content(activity.findViewById(R.id.use_nick_name))));

        Result<UserInfo> fresh = new Result<UserInfo>();
        // A fresh read through refreshUserInfo must return the new nickname too, which checks more
        // than what the screen shows.
        AccountManager.getInstance().refreshUserInfo(fresh);
        assertEquals("花园主人", fresh.await().value.getNickname());
    }

    @Test
    public void withoutAPhoneTheRowOffersBindingAndOpensBindPhone() throws Exception {
        UserInfo user = UserScreens.login("13900000004");
        // The JSON carries only the id and the nickname, so the parsed UserInfo has no phone. It
        // is saved under the user's id before the screen opens, so the row reads this phoneless
        // copy.
        UserInfo phoneless = JsonUtil.fromJson("{\"id\":\"" + user.getId() + "\",\"nickname\":\"" + user.getNickname() + "\"}", UserInfo.class);
        AccountManager.getInstance().getStore().saveUser(user.getId(), phoneless);
        UserInfoDetailActivity activity = open();
        assertEquals("立即绑定", content(activity.findViewById(R.id.bind_phone_num)));
        activity.findViewById(R.id.bind_phone_num).performClick();
        assertEquals(BindPhoneActivity.class.getName(), nextStarted());

        // Once bound, the row shows the number and a tap opens nothing.
        AccountManager.getInstance().getStore().saveUser(user.getId(), user);
        // The screen that is already open learns of the change through notifyUserInfoListeners,
        // and the idle runs whatever that posts before the row is read.
        AccountManager.getInstance().notifyUserInfoListeners(user);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13900000004", content(activity.findViewById(R.id.bind_phone_num)));
        activity.findViewById(R.id.bind_phone_num).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
