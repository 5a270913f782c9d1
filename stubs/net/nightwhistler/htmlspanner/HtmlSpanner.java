/*
 * Stand-in for the HtmlSpanner library (net.nightwhistler.htmlspanner), which no registry serves.
 * Only the member the app calls; it hands the HTML on to android.text.Html.
 */
package net.nightwhistler.htmlspanner;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

/**
 * Hands the markup to android.text.Html, whereas the real HtmlSpanner parses it with HtmlCleaner
 * and its own tag handlers.
 */
public class HtmlSpanner {

    public Spannable fromHtml(String html) {
        return new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY));
    }
}
