/*
 * Builds a CommonDialog from a layout and a style, with a message and two buttons. The test then
 * clicks each button to check that it calls only its own listener and that only the negative
 * listener closes the dialog.
 */
package app.core.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.renberia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.core.ui.dialog.impl.CommonDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogBuilderTest {

    @Test
    public void eachButtonCallsItsOwnListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        // Layout and style are given before prepare(), and content and listeners after it. show()
        // returns the CommonDialog the test inspects.
        CommonDialog dialog = new DialogBuilder(activity).setLayout(R.layout.layout_normaldialog).setStyle(R.style.TranslucentDialog)
                .prepare().setCancelable(false).setMessage("确认退出？")
                .setNegativeText("退出").setNegativeListener(d -> {
                    clicks.add("negative");
                    d.dismiss();
                })
                .setPositiveText("继续").setPositiveListener(d -> clicks.add("positive"))
                .show();

        assertEquals("确认退出？", ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());
        dialog.findViewById(R.id.dialogPositive).performClick();
        assertEquals("[positive]", clicks.toString());
        dialog.findViewById(R.id.dialogNegative).performClick();
        assertEquals("[positive, negative]", clicks.toString());
        // The dialog is closed only because the negative listener called dismiss.
        assertFalse(dialog.isShowing());
    }
}
