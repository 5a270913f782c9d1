/*
 * Stacks a close icon on an image and routes taps on either through one listener. The listener
 * receives this view's tag as read at tap time, plus the tapped child, so callers can tell image
 * from close by the child's id. The setImage overload used decides whether the close icon shows.
 */
package com.renberia.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renberia.app.R;

/**
 * 一张图片，右上角带关闭图标（id close_image）。点图片或关闭图标都回调 ClickListener，
 * 带上本 View 的 tag 和被点的 View。位图图片显示关闭图标，资源图片（如“添加”格）不显示。
 */
public class ImageAdnClose extends FrameLayout {

    public interface ClickListener {
        void onClick(Object key, View view);
    }

    private final ImageView imageView;
    private final ImageView closeView;
    private ClickListener clickListener;

    public ImageAdnClose(Context context) {
        super(context);
        imageView = new ImageView(context);
        // CENTER_CROP fills the frame and crops the overflow instead of letterboxing.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        closeView = new ImageView(context);
        closeView.setId(R.id.close_image);
        closeView.setImageResource(R.mipmap.ic_close);
        int size = getResources().getDimensionPixelSize(R.dimen.close_icon_size);
        addView(closeView, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
        // One forwarder serves both children; a tap with no listener set is ignored, and getTag()
        // is read per tap, so a tag set after construction is the one reported.
        View.OnClickListener forward = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(getTag(), v);
                }
            }
        };
        imageView.setOnClickListener(forward);
        closeView.setOnClickListener(forward);
    }

    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        closeView.setVisibility(VISIBLE);
    }

    public void setImage(int res) {
        imageView.setImageResource(res);
        closeView.setVisibility(GONE);
    }

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }
}
