/*
 * Opens AgreementActivity with a title, a small HTML snippet as content and a ResType, then reads
 * the content view back. With "txt" the markup shows as raw text; with "html" or no type it is
 * rendered, so only the text remains. The second test checks that confirming finishes with
 * RESULT_OK and that the title bar's back button finishes with RESULT_CANCELED.
 */
package com.renberia.app.module.other.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.renberia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import core.base.tool.util.BundleBuilder;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    private static final String CONTENT = "<b>用户协议</b>";

    private AgreementActivity open(String resType) {
        Intent intent = new Intent().putExtras(BundleBuilder.create().put("Title", "协议").put("Content", CONTENT).put("ResType", resType).build());
        ActivityController<AgreementActivity> controller = Robolectric.buildActivity(AgreementActivity.class, intent).setup();
        // Idles the main looper so work the activity posted during setup has run before its views
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private String content(Activity activity) {
        return ((TextView) activity.findViewById(R.id.contentView)).getText().toString();
    }

    @Test
    public void showsTxtAsItIsAndHtmlOrNoTypeAsMarkup() {
        assertEquals(CONTENT, content(open("txt")));
        // The bold tag is rendered away, leaving only the tag's inner text.
        assertEquals("用户协议", content(open("html")));
        assertEquals("用户协议", content(open(null)));
        assertEquals("协议", ((TextView) open("txt").findViewById(R.id.titleBarTitle)).getText().toString());
    }

    @Test
    public void confirmFinishesWithResultAndBackLeaves() {
        AgreementActivity confirmed = open("txt");
        confirmed.findViewById(R.id.confirmView).performClick();
        assertTrue(confirmed.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirmed).getResultCode());

        AgreementActivity back = open("txt");
        back.findViewById(R.id.titleBarNavigation).performClick();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }
}
