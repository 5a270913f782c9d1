/*
 * Sizes an ImageView so its height follows its width: the normal measure runs first, then, only
 * when the ratio attribute is positive, the measured height is replaced.
 */
package com.dravavio.widget.ratioimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renberia.app.R;

/**
 * ImageView whose height is its width times app:ratio (height / width) when a ratio is given.
 */
public class RatioImageView extends ImageView {

    private final float ratio;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Ratio);
        // A missing attribute reads as 0, which leaves measuring entirely to ImageView.
        ratio = array.getFloat(R.styleable.Ratio_ratio, 0f);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0) {
            // The cast truncates, e.g. width 300 and ratio 0.75 give height 225; the height spec
            // is ignored here.
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * ratio));
        }
    }
}
