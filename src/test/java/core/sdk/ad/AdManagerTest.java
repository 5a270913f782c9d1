/*
 * Exercises AdManager and the ads it returns against the local server: splash loading, showing and
 * timed closing, the splash shown when a screen returns after time in the background, per-story ad
 * configuration with its info-stream card, and a web ad page's reward bridge. Each test logs in as
 * the default user, clears AdManager, and gives it a FragmentActivity whose content is a bare
 * FrameLayout. Every callback appends a short string to told, and waitFor idles the main looper
 * until enough entries arrived, so assertions compare the exact order of events.
 */
package core.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.dravavio.ad.qiwuAd.widget.QiWuExpress;
import com.kwad.sdk.core.webview.kwai.KsWebBridge;
import com.renberia.app.module.user.activity.UserSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.account.AccountManager;
import app.api.ApiError;
import app.core.advert.model.SplashAd;
import app.manager.ActivityControl;
import core.sdk.advert.model.AdConfig;
import core.sdk.advert.model.AdResult;
import testutil.Backend;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private FragmentActivity activity;
    private FrameLayout container;
    /**
     * Event log written by every callback of one test; JUnit makes a new test object per test
     * method, so it starts empty each time.
     */
    private final List<String> told = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.Result<Void> login = new Backend.Result<Void>();
        AccountManager.getInstance().loginAsDefault(login);
        // Ad calls below run as this user; the test stops here if the login callback reported an
        // error.
        assertNull(login.await().error);
        // Cleared before each test so that what an earlier test loaded through getInstance() does
        // not decide this one's results.
        AdManager.getInstance().clear();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /**
     * Polls for up to 10 s, idling the main looper every 5 ms, until told holds at least count
     * entries; the failure message lists what did arrive. Counts are cumulative within a test, so
     * waitFor(2) after waitFor(1) waits for one more event.
     */
    private void waitFor(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (told.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("told only " + told, told.size() >= count);
    }

    /**
     * onHasAd stores the ad before logging "hasAd", so once waitFor sees that event the splash
     * field is already set.
     */
    private final AdManager.AdCallback<SplashAd> splashCallback = new AdManager.AdCallback<SplashAd>() {
        @Override
        public void onNoAd() {
            told.add("noAd");
        }

        @Override
        public void onHasAd(SplashAd ad) {
            splash = ad;
            told.add("hasAd");
        }
    };
    private SplashAd splash;

    /**
     * Requests the named story's ad configuration and waits for the first event only. The
     * one-element array lets the anonymous callback hand back a result; it stays null when
     * onFailure ran instead, which storyWithoutAdsFails relies on.
     */
    private AdConfig loadStory(String storyName) throws InterruptedException {
        final AdConfig[] config = new AdConfig[1];
        AdManager.getInstance().loadAdConfig(activity, storyName, new AdManager.ResultCallback<AdConfig>() {
            @Override
            public void onFailure() {
                told.add("failure");
            }

            @Override
            public void onSuccess(AdConfig result) {
                config[0] = result;
                told.add("config");
            }
        });
        waitFor(1);
        return config[0];
    }

    /**
     * Builds a callback that keeps the last AdResult in seen[0] and logs "style", "info" or "error
     * " plus the message, so tests can check both order and content.
     */
    private AdConfig.Callback infoCallback(final AdResult[] seen) {
        return new AdConfig.Callback() {
            @Override
            public void updateStyle() {
                told.add("style");
            }

            @Override
            public void adError(AdResult adResult, ApiError error) {
                told.add("error " + error.getMessage());
            }

            @Override
            public void updateAdInfo(AdResult adResult) {
                seen[0] = adResult;
                told.add("info");
            }
        };
    }

    @Test
    public void standInSplashShowsThenClosesWhenItsTimeIsUp() throws Exception {
        AdManager.getInstance().loadSplashAd(splashCallback);
        waitFor(1);
        // The splash view is placed in container; the child counts checked later (1 while shown, 0
        // after closing) depend on this.
        splash.showIn(container, null, null);
        splash.show(activity, "launch", new SplashAd.Listener() {
            @Override
            public void onShown(Object extra) {
                told.add("shown " + extra);
            }

            @Override
            public void onClose() {
                told.add("closed");
            }

            @Override
            public void onError(Object extra, ApiError err) {
                told.add("error");
            }
        });
        // Two events in all: the earlier "hasAd" plus "shown launch", the tag given to show coming
        // back as onShown's extra.
        waitFor(2);
        assertEquals("[hasAd, shown launch]", told.toString());
        assertEquals(1, container.getChildCount());
        assertFalse(splash.isClosed());
        // Advances the looper's virtual clock by 5 s, running every task due in that span, so the
        // splash's delayed close fires without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[hasAd, shown launch, closed]", told.toString());
        assertTrue(splash.isClosed());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aScreenResumedAfterTheBackgroundTimeShowsTheSplashUntilItCloses() throws Exception {
        // The screen is taken through its full start-up and then paused and stopped, which puts
        // the app in the background.
        ActivityController<UserSettingActivity> screen = Robolectric.buildActivity(UserSettingActivity.class).setup();
        ViewGroup content = screen.get().findViewById(android.R.id.content);
        screen.pause().stop();
        // screens other tests left resumed in this JVM are not in this app's foreground
        Field resumed = ActivityControl.class.getDeclaredField("resumed");
        resumed.setAccessible(true);
        ((Set<?>) resumed.get(ActivityControl.Companion.getInstance())).clear();
        // 31 s of virtual background time must exceed what the app waits before showing a splash
        // on return; with less, the loop below fails with "no splash".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        screen.start().resume();
        long end = System.currentTimeMillis() + 10000;
        // Waits until the content view has a second child that itself has children, that is an
        // overlay added after the screen's own layout and filled with the ad's view; fails after
        // 10 s.
        while (content.getChildCount() < 2 || ((ViewGroup) content.getChildAt(1)).getChildCount() == 0) {
            assertTrue("no splash", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Three more seconds of virtual time let the splash close, leaving only the screen's own
        // layout in content.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void storyAdsFollowServerAndInfoStreamShowsOwnCardWithoutEmptyTitle() throws Exception {
        // The expected priority, load type, id and positions are what the server returns for this
        // story.
        AdConfig config = loadStory("花仙爱上我");
        assertEquals(40, config.getPriority());
        assertEquals(1, config.getLoadType());
        assertEquals("story-ad-1", config.getConfigId());
        assertTrue(config.hasInfoStream);
        assertTrue(config.hasInterstitial);
        assertEquals("open-work-after", config.interstitialPosition);

        AdResult[] seen = new AdResult[1];
        config.showInfoStream(activity, null, null, container, new FrameLayout(activity), infoCallback(seen));
        // Three events: "config" from loadStory, then "style" and "info" from showing the info
        // stream.
        waitFor(3);
        assertEquals("[config, style, info]", told.toString());
        QiWuExpress card = (QiWuExpress) container.getChildAt(0);
        // An empty title is hidden instead of being shown blank, while the description stays
        // visible with its text.
        assertEquals(View.GONE, card.titleView.getVisibility());
        assertEquals(View.VISIBLE, card.descView.getVisibility());
        assertEquals("聊得开心？书城里还有更多故事", card.descView.getText().toString());
        assertEquals("https://example.com/stories", seen[0].getUrl());
        assertEquals(0, seen[0].getStrategy());
        // getRefreshMillis returns text, so the value is compared as the string "60000".
        assertEquals("60000", seen[0].getRefreshMillis());
    }

    @Test
    public void storyWithoutAdsFails() throws Exception {
        // onFailure ran, so config[0] was never set and loadStory returns null.
        assertNull(loadStory("古镇茶馆"));
        assertEquals("[failure]", told.toString());
    }

    @Test
    public void webAdPageAskingForItsRewardGetsItOnceShown() throws Exception {
        AdConfig config = loadStory("雾港侦探");
        AdResult[] seen = new AdResult[1];
        config.showInfoStream(activity, null, null, container, new FrameLayout(activity), infoCallback(seen));
        // For this story the info stream's first child is a WebView rather than a QiWuExpress
        // card.
        WebView page = (WebView) container.getChildAt(0);
        KsWebBridge bridge = (KsWebBridge) shadowOf(page).getJavascriptInterface(KsWebBridge.NAME);
        // The reward is asked for before the page has finished loading; the next assertion shows
        // that no answer is sent to the page yet.
        bridge.callHandler("giveRewardInAdvance", "{}", "onReward");
        assertNull(shadowOf(page).getLastEvaluatedJavascript());

        // Finishing the page through its own WebViewClient releases the held request; after
        // idling, the page receives a call to the named callback "onReward" with result 1 and
        // rewarded true.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://example.com/ads/card.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onReward({\"result\":1,\"data\":{\"rewarded\":true}})", shadowOf(page).getLastEvaluatedJavascript());
        assertEquals("https://example.com/ads/card.html", seen[0].getUrl());
    }
}
