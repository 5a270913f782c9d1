/*
 * Checks the user center screen. It must show the logged-in nickname, and every entry row must
 * start its own screen. Logout must finish the screen, start the launch flow, and clear both the
 * current account and the stored access token. Each test first logs in with its own phone number
 * through UserScreens.
 */
package com.renberia.app.module.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.renberia.app.R;
import com.renberia.app.module.LaunchActivity;
import com.renberia.app.module.story.activity.StoryFavouriteActivity;
import com.renberia.app.module.story.activity.StoryHistoryActivity;
import com.renberia.app.module.story.activity.StoryRankActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import app.account.AccountManager;
import app.api.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    /**
     * Builds the screen and idles the main looper once, so work posted during setup has run before
     * any view is read.
     */
    private UserCenterActivity open() {
        UserCenterActivity activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call sees only starts not
        // yet checked. When nothing was started it returns null and this line throws.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheUserAndOpensEachEntry() throws Exception {
        UserInfo user = UserScreens.login("13900000005");
        UserCenterActivity activity = open();
        assertEquals(user.getNickname(), ((TextView) activity.findViewById(R.id.userCenterName)).getText().toString());

        // A LinkedHashMap keeps the clicks in insertion order. The keys are view ids, so two rows
        // that both open UserInfoDetailActivity do not clash.
        Map<Integer, Class<?>> entries = new LinkedHashMap<>();
        entries.put(R.id.userCenterHeader, UserInfoDetailActivity.class);
        entries.put(R.id.userCenterOrders, UserOrderActivity.class);
        entries.put(R.id.userCenterRank, StoryRankActivity.class);
        entries.put(R.id.userCenterHistory, StoryHistoryActivity.class);
        entries.put(R.id.userCenterFavourite, StoryFavouriteActivity.class);
        entries.put(R.id.userCenterUserInfo, UserInfoDetailActivity.class);
        entries.put(R.id.userCenterSetting, UserSettingActivity.class);
        for (Map.Entry<Integer, Class<?>> entry : entries.entrySet()) {
            // Each click is checked right away against the next started intent, so a row that
            // starts nothing makes nextStarted throw at that row.
            activity.findViewById(entry.getKey()).performClick();
            assertEquals(entry.getValue().getName(), nextStarted());
        }
    }

    @Test
    public void logoutReturnsToTheLaunchFlowWithTheAccountCleared() throws Exception {
        UserScreens.login("13900000006");
        AccountManager manager = AccountManager.getInstance();
        // The id is read before logout because the current account is null afterwards. The token
        // check needs the id of the account that was logged out.
        String accountId = manager.getCurrentAccountId();
        UserCenterActivity activity = open();
        activity.findViewById(R.id.userCenterLogout).performClick();
        UserScreens.waitUntil(activity::isFinishing);
        assertEquals(LaunchActivity.class.getName(), nextStarted());
        assertNull(manager.getCurrentAccount());
        assertNull(manager.getStore().getAccessToken(accountId));
    }
}
