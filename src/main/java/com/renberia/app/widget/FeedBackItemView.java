/*
 * Builds a labelled single-line input row in code from android:text and android:hint and exposes
 * the typed text as a String.
 */
package com.renberia.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renberia.app.R;

/**
 * 反馈页的一行联系方式：左边名称（android:text），右边输入框（提示为 android:hint）。
 */
public class FeedBackItemView extends LinearLayout {

    private final EditText editText;

    public FeedBackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Indices follow this array's order, 0 for text and 1 for hint; both are read before
        // recycle, and a missing attribute yields null, leaving the label or hint empty.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.hint});
        TextView labelView = new TextView(context);
        labelView.setText(array.getText(0));
        labelView.setTextAppearance(R.style.WidgetText);
        addView(labelView);
        editText = new EditText(context);
        editText.setHint(array.getText(1));
        editText.setSingleLine(true);
        array.recycle();
        // Zero width with weight 1 gives the field all the width left after the label.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /** The text typed in. */
    public String getEditText() {
        return editText.getText().toString();
    }
}
