/*
 * One builder grows as pieces are appended. start marks where the last piece began, and each style
 * call spans from there to the current end.
 */
package com.dravavio.tool.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

/**
 * Builds styled text piece by piece: append adds a piece, setForegroundColor colours and
 * setClickSpan makes clickable the piece last appended, create gives the text.
 */
public class SpanUtils {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Index where the latest piece begins; before any append it is 0 and the text is empty, so a
     * style then covers nothing.
     */
    private int start = 0;

    public SpanUtils append(CharSequence text) {
        // Taken before appending, so it is the first index of the new piece; for example, "a" then
        // "bc" gives start 1 and a span of 1 to 3.
        start = builder.length();
        builder.append(text);
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        // EXCLUSIVE_EXCLUSIVE keeps the colour from spreading onto text appended later.
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * Taps reach the span only if the TextView has a movement method such as LinkMovementMethod.
     */
    public SpanUtils setClickSpan(final int color, final boolean underline, final View.OnClickListener listener) {
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                // Replaces the default link colour and underline with the values given.
                paint.setColor(color);
                paint.setUnderlineText(underline);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder create() {
        // Returns the live builder, not a copy, so later calls still change text already handed
        // out.
        return builder;
    }
}
