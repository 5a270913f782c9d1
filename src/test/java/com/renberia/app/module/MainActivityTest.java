/*
 * Starts from LaunchActivity with a guest session, a stored agreement and the key behaviour marked
 * complete, and checks that the launch opens MainActivity. It then checks that the tab switch and
 * the buttons there lead to the right screens. setUp starts Backend, resets Screens and grants the
 * launch permissions before each test, and tearDown calls stopDialogue on AnalyticsTracker's
 * shared instance after it. Each click is followed at once by Screens.started, so every check
 * reads the screen that this click opened.
 */
package com.renberia.app.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renberia.app.R;
import com.renberia.app.module.chat.ChatActivity;
import com.renberia.app.module.chat.HomeChatFragment;
import com.renberia.app.module.story.activity.StorySearchActivity;
import com.renberia.app.module.user.activity.UserCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.AccountManager;
import app.api.Page;
import app.config.AppConfig;
import app.sdk.widget.recycler.RecyclerAdapter;
import app.story.StoryListFragment;
import core.sdk.voice.AnalyticsTracker;
import testutil.Backend;
import testutil.Screens;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Screens.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        AnalyticsTracker.getInstance().stopDialogue();
    }

    /**
     * Returns the first fragment of the given type among those attached to the fragment manager,
     * or null when there is none, in which case the callers' isHidden checks would throw.
     */
    private static Fragment tab(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void onceTheKeyBehaviourIsCompleteTheLaunchOpensTheHub() throws Exception {
        Backend.Result<Void> guest = new Backend.Result<>();
        AccountManager.getInstance().loginAsDefault(guest);
        assertNull(guest.await().error);
        Backend.Result<Void> refresh = new Backend.Result<>();
        AccountManager.getInstance().refreshToken(refresh);
        assertNull(refresh.await().error);
        AppConfig.getInstance().putString("/App/IsAgreement", "true");
        // With IsCompleteKeyBehavior also stored, the launch must lead to MainActivity rather than
        // straight into a story.
        AppConfig.getInstance().putString("/App/IsCompleteKeyBehavior", "true");

        Robolectric.buildActivity(LaunchActivity.class).setup();
        MainActivity main = Screens.open(MainActivity.class, Screens.started());
        // Both tabs are attached at once, and switching between them only hides one and shows the
        // other.
        assertFalse(tab(main, HomeChatFragment.class).isHidden());
        assertTrue(tab(main, StoryListFragment.class).isHidden());

        main.findViewById(R.id.storyListTab).performClick();
        // Idles so that the tab switch's fragment transaction has run before the visibility
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab(main, HomeChatFragment.class).isHidden());
        assertFalse(tab(main, StoryListFragment.class).isHidden());
        RecyclerView stories = main.findViewById(R.id.storyRecyclerView);
        // Waits until the list has laid out at least one child, so that child 0 exists to be
        // clicked.
        Screens.waitFor("the stories", () -> stories.getChildCount() > 0);
        stories.getChildAt(0).performClick();
        Intent chat = Screens.started();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens the story held in adapter item 0, which child 0 shows while the list is
        // still scrolled to the top.
        assertEquals(((Page) ((RecyclerAdapter<?>) stories.getAdapter()).getData().get(0)).getStoryName(), chat.getStringExtra("StoryName"));

        main.findViewById(R.id.searchView).performClick();
        assertEquals(StorySearchActivity.class.getName(), Screens.started().getComponent().getClassName());
        main.findViewById(R.id.userCenterView).performClick();
        assertEquals(UserCenterActivity.class.getName(), Screens.started().getComponent().getClassName());
    }
}
