/*
 * A FrameLayout that shows one Notice as a feed ad card. init inflates the card at full screen
 * width and keeps references to its title, description and image views. bindAd fills these views
 * from a Notice, opens the notice URL on click, and reports render success and exposure to the
 * listener after layout.
 */
package com.dravavio.ad.qiwuAd.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravavio.ad.R;
import com.dravavio.tool.utils.ScreenUtils;

import lib.sdk.ads.feed.AdCallbacks;
import app.api.data.model.Notice;
import app.sdk.util.image.ImageLoader;

public class QiWuExpress extends FrameLayout {
    public View adCard;
    public TextView titleView;
    public TextView descView;
    public ImageView mediaImage;
    public int screenWidth;
    public AdCallbacks.Listener listener;
    public int expressHeight;

    public QiWuExpress(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public QiWuExpress(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public QiWuExpress(@NonNull Context context, AdCallbacks.Listener listener) {
        super(context);
        init(context, listener);
    }

    private void init(Context context, AdCallbacks.Listener listener) {
        this.listener = listener;
        screenWidth = ScreenUtils.getScreenWidth();
        // Width is fixed to the screen width and height wraps the content, so the height reported
        // later depends on which texts are shown.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        // Inflating with a null parent drops the layout root's own size attributes. The card then
        // takes the full-width, wrap-content params passed to addView.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.qiwu_ad_info_stream_express, null), layoutParams);
        adCard = findViewById(R.id.ad_card);
        titleView = findViewById(R.id.ad_title);
        descView = findViewById(R.id.ad_des);
        mediaImage = findViewById(R.id.media_image);
    }

    public void bindAd(final Context context, final Notice notice, final AdCallbacks.Listener listener) {
        // An empty or null title or description sets that view to GONE so it takes no space. Both
        // branches set visibility, so binding again restores a view an earlier notice hid.
        if (TextUtils.isEmpty(notice.getTitle())) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(notice.getTitle());
        }
        if (TextUtils.isEmpty(notice.getDescription())) {
            descView.setVisibility(GONE);
        } else {
            descView.setVisibility(VISIBLE);
            descView.setText(notice.getDescription());
        }
        ImageLoader.load(context, notice.getImageUrl(), mediaImage);
        ((ViewGroup) titleView.getParent()).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Uri.parse accepts any string. If no activity can handle the URI, startActivity
                // throws ActivityNotFoundException and onADClicked is not reached.
                intent.setData(Uri.parse(notice.getUrl()));
                context.startActivity(intent);
                listener.onADClicked();
            }
        });
        // report the measured size once the view has been laid out
        descView.post(new Runnable() {
            @Override
            public void run() {
                // Each bindAd call reports render success and exposure together, once, with the
                // width and height the view has when the posted runnable runs.
                listener.onRenderSuccess(QiWuExpress.this, QiWuExpress.this.getWidth(), QiWuExpress.this.getHeight());
                listener.onADExposure();
            }
        });

    }
}
