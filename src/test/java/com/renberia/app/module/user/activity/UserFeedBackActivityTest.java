/*
 * Exercises the feedback form against the backend. setUp logs in as a fresh phone user and opens
 * the form, whose FeedbackSubmitFragment is read directly for its imageItems list. Pictures reach
 * the form by answering the gallery pick intent with a file URI. The tests cover a submit that
 * then appears in the feedback list, closing the only image, an unreadable pick, empty text, and
 * an upload that fails because its file was deleted.
 */
package com.renberia.app.module.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renberia.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import app.account.AccountManager;
import app.api.UserInfo;
import app.api.data.model.Scene;
import app.login.ui.FeedbackSubmitFragment;
import backend.BackendServer;
import testutil.Backend;
import testutil.Backend.Result;

@RunWith(RobolectricTestRunner.class)
public class UserFeedBackActivityTest {

    private final AccountManager manager = AccountManager.getInstance();
    private UserFeedBackActivity activity;
    private FeedbackSubmitFragment page;
    /**
     * Static, so the count carries over between test methods while the class stays loaded, giving
     * each setUp its own phone: 0 gives "13900000410" and 1 gives "13900000411".
     */
    private static int users;

    @Before
    public void setUp() throws Exception {
        BackendServer server = Backend.start();
        Result<Void> guest = new Result<Void>();
        // Each call awaits its Result and asserts a null error before the next step, so setUp
        // stops at the first call that fails. The code for loginWithCode is read from the server
        // only after sendCode has completed.
        manager.loginAsDefault(guest);
        assertNull(guest.await().error);
        String phone = "1390000041" + users++;
        Result<Void> sent = new Result<Void>();
        manager.sendCode(phone, sent);
        assertNull(sent.await().error);
        Result<UserInfo> login = new Result<UserInfo>();
        manager.loginWithCode(phone, server.lastCode(phone), login);
        assertNull(login.await().error);
        activity = Robolectric.buildActivity(UserFeedBackActivity.class).setup().get();
        // The fragment is taken from the container once setup is done, so tests can watch
        // imageItems change as picks load.
        page = (FeedbackSubmitFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        // The condition is checked before every idle, with a 5 ms sleep between passes, for up to
        // 10 seconds. The final call decides the assertion, so a condition met on the last pass
        // still passes.
        for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    private int feedbackCount() throws Exception {
        Result<Scene> scene = new Result<Scene>();
        // Only the first 100 entries are counted, which covers the few entries a fresh user writes
        // in one test.
        manager.fetchFeedbackPage(1, 100, scene);
        return scene.await().value.getContent().size();
    }

    private void fill(String text) {
        ((EditText) activity.findViewById(R.id.feedback_edit)).setText(text);
        ((EditText) ((ViewGroup) activity.findViewById(R.id.email_edit)).getChildAt(1)).setText("reader@example.com");
    }

    /** Taps the add tile and picks this file from the gallery of the user's pictures. */
    private void pick(File picture) {
        // The read-media permission is granted before the tap, so the add tile can go straight to
        // the gallery intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ViewGroup addTile = activity.findViewById(R.id.image_view_layout).findViewWithTag("Add");
        addTile.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The result arrives as if the gallery had returned this file's URI, so the file's content
        // decides whether loading succeeds.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** Picks a small picture. */
    private void pickImage() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8 by 8 ARGB PNG is written so that the picked file is a real, decodable image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(picture);
        // The loaded picture shows up in imageItems only later, so the test waits for exactly one
        // entry.
        idleUntil(() -> page.imageItems.size() == 1);
    }

    @Test
    public void feedbackWithOneImageIsSubmittedAndThenListed() throws Exception {
        int before = feedbackCount();
        pickImage();
        fill("图片加载很慢");
        activity.findViewById(R.id.feedback_btn).performClick();
        idleUntil(activity::isFinishing);
        assertEquals(before + 1, feedbackCount());

        UserFeedBackListActivity list = Robolectric.buildActivity(UserFeedBackListActivity.class).setup().get();
        RecyclerView recyclerView = list.findViewById(R.id.feedbackRecyclerView);
        // Waits for both the item count and a bound view holder at position 0, because the holder
        // exists only after layout.
        idleUntil(() -> recyclerView.getAdapter().getItemCount() == before + 1 && recyclerView.findViewHolderForAdapterPosition(0) != null);
        ViewGroup first = (ViewGroup) recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("图片加载很慢", ((TextView) first.findViewById(R.id.feedback_des)).getText().toString());
        assertEquals("互动小说", ((TextView) first.findViewById(R.id.feedback_title)).getText().toString());
    }

    @Test
    public void closingTheOnlyImageLeavesJustTheAddTile() throws Exception {
        pickImage();
        ViewGroup tiles = activity.findViewById(R.id.image_view_layout);
        // The close button sits inside the image tile at index 0, which comes before the add tile.
        tiles.getChildAt(0).findViewById(R.id.close_image).performClick();
        assertTrue(page.imageItems.isEmpty());
        assertEquals(1, tiles.getChildCount());
        assertEquals("Add", tiles.getChildAt(0).getTag());
    }

    @Test
    public void anUnreadablePickClosesTheLoadingDialog() throws Exception {
        pick(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png"));
        // The dialog is read right after the pick, before any idle. This proves it opens, and
        // later closes once reading the missing file fails.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        idleUntil(() -> !loading.isShowing());
        assertTrue(page.imageItems.isEmpty());
    }

    @Test
    public void emptyFeedbackTextSendsNothing() throws Exception {
        int before = feedbackCount();
        fill("");
        activity.findViewById(R.id.feedback_btn).performClick();
        // Idles for a fixed 300 ms instead of using idleUntil, because the expected outcome is
        // that nothing happens, so there is no condition to wait for.
        for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.isFinishing());
        assertEquals(before, feedbackCount());
    }

    @Test
    public void failedUploadClosesTheLoadingDialog() throws Exception {
        pickImage();
        // The picked item's file is deleted so the later upload cannot read it. delete must return
        // true for the test to mean anything.
        assertTrue(page.imageItems.get(0).getThird().delete());
        fill("上传会失败");
        activity.findViewById(R.id.feedback_btn).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        idleUntil(() -> !loading.isShowing());
        assertFalse(activity.isFinishing());
    }
}
