/*
 * Hosts StoryListFragment in a small container activity and checks what the list fills with, what
 * a tap passes to the host and how a failed load recovers through its retry. setUp starts Backend
 * and logs in as default before each test, because the list loads through that session. Both tests
 * poll the main looper until the list or the error view is ready, with a ten-second limit, since
 * responses arrive off the main thread.
 */
package app.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.widget.universeview.UniverseView;
import com.renberia.app.App;
import com.renberia.app.R;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import app.account.AccountManager;
import app.account.ApiService;
import app.api.Page;
import app.config.AppConfig;
import app.sdk.ad.Story;
import app.sdk.widget.recycler.RecyclerAdapter;
import testutil.Backend;

@RunWith(RobolectricTestRunner.class)
public class StoryListFragmentTest {

    /** Hosts the home list (default label) as MainActivity will, and keeps the story tapped. */
    public static class HostActivity extends AbstractContainerActivity<StoryListFragment> implements StoryClickListener {
        /**
         * The Page last passed to onStoryChat; it stays null until a story item is tapped.
         */
        Page tapped;

        @Override
        public FragmentBean<StoryListFragment> createFragmentBean() {
            // The bean passes null arguments, so the fragment runs with its defaults.
            return new FragmentBean<>(null, StoryListFragment.class.getName(), null);
        }

        @Override
        public boolean hasTitleBar() {
            return false;
        }

        @Override
        public void onStoryChat(Page page) {
            tapped = page;
        }
    }

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.Result<Void> login = new Backend.Result<Void>();
        AccountManager.getInstance().loginAsDefault(login);
        // A non-null error means the login failed, and neither test can load a list without a
        // session.
        assertNull(login.await().error);
    }

    @After
    public void tearDown() {
        // App.userInfo is static, so clearing it keeps the current story set by one test from
        // leaking into the next.
        App.userInfo = null;
    }

    @Test
    public void fillsForItsLabelWithTheCurrentStoryFirstAndTheAdsAtTheirPositions() throws Exception {
        // Set before the activity is built, so the first fill already knows the current story and
        // puts it first.
        App.userInfo = new ApiService.Response(false, 1, "雾港侦探");
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        RecyclerView list = host.findViewById(R.id.storyRecyclerView);
        List<Object> items = ((RecyclerAdapter<Object>) list.getAdapter()).getData();
        // Polls until six items, the four stories and two ads expected below, or ten seconds pass;
        // each pass runs queued main-looper work and then sleeps 5 ms so background responses can
        // arrive.
        long end = System.currentTimeMillis() + 10000;
        while (items.size() < 6 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            // Pages are listed by story name; any other item is cast to Story and listed as ad@
            // followed by its position.
            names.add(item instanceof Page ? ((Page) item).getStoryName() : "ad@" + ((Story) item).getPosition());
        }
        // The current story leads, and each ad sits at the index equal to its own position: ad@2
        // at index 2 and ad@5 at index 5.
        assertEquals("[雾港侦探, 花仙爱上我, ad@2, 星际快递员, 古镇茶馆, ad@5]", names.toString());

        // The list has no child views until it is measured and laid out; a 1080 by 4000 px layout
        // gives item 0 a view to click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.getChildAt(0).performClick();
        assertEquals("雾港侦探", host.tapped.getStoryName());
        // After a good load refreshLoadView is shown; the failed-load test checks that it is not.
        assertTrue(host.findViewById(R.id.refreshLoadView).isShown());
    }

    @Test
    public void aFailedLoadShowsTheErrorAndItsRetryLoadsAgain() throws Exception {
        // Binding port 0 and closing the socket at once yields a port with nothing listening, so
        // requests sent there fail.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        AppConfig.getInstance().putString("/QiWu/Service/Port", String.valueOf(closed.getLocalPort()));
        // AccountManager.init runs after the new port is stored, so the load that follows goes to
        // the closed port.
        AccountManager.getInstance().init();
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        UniverseView errorView = host.findViewById(R.id.errorView);
        waitFor(errorView);
        assertFalse(host.findViewById(R.id.refreshLoadView).isShown());

        // Backend is started again before retry is pressed, so the second load succeeds.
        Backend.start();
        errorView.getPositiveView().performClick();
        RecyclerView list = host.findViewById(R.id.storyRecyclerView);
        waitFor(list);
        // Four or more items, rather than an exact list, is enough to show that the retry reloaded
        // the list.
        assertTrue(list.getAdapter().getItemCount() >= 4);
        assertFalse(errorView.isShown());
    }

    /**
     * Same poll as the fill test: idle the main looper, sleep 5 ms, until the view is shown or ten
     * seconds pass; the final assert turns a timeout into a failure.
     */
    private static void waitFor(View view) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!view.isShown() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(view.isShown());
    }
}
