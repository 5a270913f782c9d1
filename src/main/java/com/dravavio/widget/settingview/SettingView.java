/*
 * Builds a horizontal settings row in code: a title from android:text that takes all spare width,
 * then a content image, a content text and an action icon pushed to the right end. The content
 * image starts hidden and is revealed by the first call to getContentImageView, which
 * setContentImageResource also goes through; the other setters only fill their views.
 */
package com.dravavio.widget.settingview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renberia.app.R;

/**
 * 设置项一行：左边标题（android:text），右边内容图片、内容文字和操作图标。
 */
public class SettingView extends LinearLayout {

    private final ImageView contentImageView;
    private final TextView contentView;
    private final ImageView actionImageView;

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.widget_padding);
        setPadding(padding, padding, padding, padding);
        // Only android:text is requested, so index 0 is that attribute; a missing value leaves the
        // title empty.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        TextView titleView = new TextView(context);
        titleView.setText(array.getText(0));
        array.recycle();
        titleView.setTextAppearance(R.style.WidgetText);
        // Width 0 with weight 1 lets the title absorb leftover space, so the three right-hand
        // views sit against the end padding.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        int imageSize = getResources().getDimensionPixelSize(R.dimen.widget_image_size);
        contentImageView = new ImageView(context);
        contentImageView.setVisibility(GONE);
        addView(contentImageView, new LayoutParams(imageSize, imageSize));
        contentView = new TextView(context);
        contentView.setTextAppearance(R.style.WidgetHintText);
        addView(contentView);
        actionImageView = new ImageView(context);
        addView(actionImageView);
    }

    /**
     * Showing the image is a side effect of getting it, so a caller that only wants the reference
     * still makes it visible; no method hides it again.
     */
    public ImageView getContentImageView() {
        contentImageView.setVisibility(VISIBLE);
        return contentImageView;
    }

    public void setContentImageResource(int res) {
        getContentImageView().setImageResource(res);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setActionImageDrawable(Drawable drawable) {
        actionImageView.setImageDrawable(drawable);
    }

    public void setActionImageResource(int res) {
        actionImageView.setImageResource(res);
    }
}
