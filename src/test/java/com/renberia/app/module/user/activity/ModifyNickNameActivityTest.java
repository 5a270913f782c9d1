/*
 * Checks that the nickname screen opens holding the current nickname, and that it refuses a
 * nickname made only of spaces. On refusal it shows the "昵称不能为空" toast, stays open and leaves the
 * account's nickname unchanged.
 */
package com.renberia.app.module.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.renberia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.account.AccountManager;
import app.api.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class ModifyNickNameActivityTest {

    @Test
    public void anEmptyNicknameIsRefused() throws Exception {
        UserInfo user = UserScreens.login("13900000002");
        ModifyNickNameActivity activity = Robolectric.buildActivity(ModifyNickNameActivity.class).setup().get();
        // The wait runs any work queued on the main looper during setup before the field is read.
        UserScreens.waitUntil(() -> activity.findViewById(R.id.nickNameEdit) != null);
        EditText edit = activity.findViewById(R.id.nickNameEdit);
        assertEquals(user.getNickname(), edit.getText().toString());

        // Two spaces rather than an empty string, so the refusal must also cover text that is
        // blank only once trimmed.
        edit.setText("  ");
        activity.findViewById(R.id.nickNameSave).performClick();
        UserScreens.waitUntil(() -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(user.getNickname(), AccountManager.getInstance().getCurrentAccount().getNickname());
    }
}
