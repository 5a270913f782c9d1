/*
 * Walks the app's chain of screens by hand. Each Intent taken from the shadow application's
 * started-activity queue is turned back into an Activity class by name and built, so the walk
 * follows whatever the app itself starts. NATIVE graphics mode makes drawing produce real pixels,
 * and the qualifiers fix a 360 by 640 dp xhdpi screen, which is 720 by 1280 px. The image is
 * written to a relative path, so the run's working directory must already contain target.
 */
package com.renberia.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renberia.app.module.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testutil.Backend;

/**
 * Starts the program: the server stand-in, then the app from LaunchActivity as the launcher
 * starts it, with the permissions it asks for allowed. Follows the screens the app opens until it
 * rests, prints the screen reached with its texts and draws it to target/screen.png.
 * Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        // Granted before any activity exists, so the very first screen already finds them allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // setClass fills the component that the loop reads the class name from.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        Activity screen = null;
        // Each screen the app starts is opened in turn, until none is started for two seconds
        // after the launch splash ad has closed. The clock runs, so the splash's seconds pass.
        while (intent != null) {
            // The class is loaded by the intent's component name; asSubclass throws
            // ClassCastException if that class is not an Activity.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Cleared so the inner loop can tell whether the new screen has started another one.
            intent = null;
            // Each pass advances the main looper clock by 10 ms and sleeps 10 ms of real time; the
            // loop ends on a newly started intent or when the deadline passes.
            for (long end = System.currentTimeMillis() + 2000; intent == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                View splash = screen.findViewById(R.id.splash_container);
                // While the splash container holds a child, the deadline is pushed two seconds
                // ahead on every pass, so the countdown only starts once it is empty.
                if (splash instanceof ViewGroup && ((ViewGroup) splash).getChildCount() > 0) {
                    end = System.currentTimeMillis() + 2000;
                }
            }
        }

        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        List<View> windows = new ArrayList<>();
        windows.add(screen.getWindow().getDecorView());
        // The isShowing check leaves out dialogs that were shown and then closed again.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        for (View window : windows) {
            printTexts(window);
        }

        // Index 0 is always the activity's decor view, added before any dialog, so its size sets
        // the bitmap's; a zero width or height would make createBitmap throw.
        View decor = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (View dialog : windows.subList(1, windows.size())) {
            // Dims everything drawn so far before each dialog, so with several dialogs the earlier
            // layers darken further.
            canvas.drawColor(0x99000000);
            canvas.save();
            // Centers the dialog. For example, on a 720 px wide screen a 600 px wide dialog shifts
            // 60 px right. save and restore undo the shift before the next dialog.
            canvas.translate((decor.getWidth() - dialog.getWidth()) / 2f, (decor.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn to target/screen.png");
    }

    /**
     * Depth-first walk that prints non-empty TextView texts, EditTexts and Buttons included; a
     * view that is not VISIBLE is skipped together with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
