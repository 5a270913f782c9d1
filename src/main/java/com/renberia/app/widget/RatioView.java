/*
 * Sizes a FrameLayout from its own width. The ratio attribute is read once at construction. When
 * it is positive, onMeasure swaps in an exact height spec before normal FrameLayout measuring
 * runs.
 */
package com.renberia.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.renberia.app.R;

/**
 * FrameLayout whose height is its width times app:ratio (height / width) when a ratio is given.
 */
public class RatioView extends FrameLayout {

    private final float ratio;

    public RatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Ratio);
        // A missing attribute reads as 0, which turns the ratio logic off and leaves measuring
        // untouched.
        ratio = array.getFloat(R.styleable.Ratio_ratio, 0f);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // The width is taken from the spec whatever its mode. For example, 300px at ratio 0.5
            // gives an EXACTLY height of 150, and the int cast drops any fraction.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (width * ratio), View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
