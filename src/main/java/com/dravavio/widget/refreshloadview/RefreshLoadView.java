/*
 * Wraps scrollable content and turns two gestures into listener calls: a downward drag past
 * pullDistance while the first child sits at its top starts a refresh, and a downward scroll of a
 * RecyclerView child that reaches its end starts a load-more. Both go through one guard, so at
 * most one of refresh or load-more is running, neither starts in pure scroll mode or without a
 * listener, and each stays on until the caller ends it with the matching finish method, which also
 * hides its indicator.
 */
package com.dravavio.widget.refreshloadview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.widget.refresh.OnRefreshLoadListener;

/**
 * 包住一个可滚动的子 View（通常是 RecyclerView）：在顶部下拉超过一段距离时刷新，
 * 滚到底部时加载更多；结束时调用 finishRefresh / finishLoadMore。
 * 纯滚动模式下两者都不触发。
 */
public class RefreshLoadView extends FrameLayout {

    private OnRefreshLoadListener listener;
    private boolean refreshing;
    private boolean loading;
    private boolean pureScrollMode;
    private float downY;
    private final int pullDistance;
    private ProgressBar refreshIndicator;
    private ProgressBar loadIndicator;

    public RefreshLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Six touch slops, e.g. a slop of 8 px needs a drag of more than 48 px below the down
        // point.
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 6;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content is the first child; the two indicators are added after it.
        refreshIndicator = addIndicator(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        loadIndicator = addIndicator(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private ProgressBar addIndicator(int gravity) {
        ProgressBar indicator = new ProgressBar(getContext());
        indicator.setVisibility(GONE);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return indicator;
    }

    /**
     * The indicators exist only after onFinishInflate, so a finish call before that leaves nothing
     * to hide and is ignored.
     */
    private void show(ProgressBar indicator, boolean on) {
        if (indicator != null) {
            indicator.setVisibility(on ? VISIBLE : GONE);
        }
    }

    public void setOnRefreshLoadListener(OnRefreshLoadListener listener) {
        this.listener = listener;
    }

    public void setPureScrollModeOn(boolean on) {
        this.pureScrollMode = on;
    }

    /** Is a refresh running? */
    public boolean isRefreshing() {
        return refreshing;
    }

    /** Is a load-more running? */
    public boolean isLoading() {
        return loading;
    }

    public void finishRefresh() {
        refreshing = false;
        show(refreshIndicator, false);
    }

    public void finishLoadMore() {
        loading = false;
        show(loadIndicator, false);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Runs for every child added, including the two indicators, but only RecyclerView children
        // get the scroll listener.
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // dy > 0 means scrolling toward the end, and canScrollVertically(1) false
                    // means the list can go no further down.
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - downY > pullDistance
                && getChildCount() > 0 && !getChildAt(0).canScrollVertically(-1)) {
            // Every MOVE past the threshold reaches startRefresh again; its refreshing flag is
            // what keeps one drag from firing more than once.
            startRefresh();
        }
        // The touch is never intercepted here, so the content keeps receiving the gesture while
        // the refresh starts.
        return super.onInterceptTouchEvent(event);
    }

    private void startRefresh() {
        // When the guard fails nothing changes, so a drag with no listener set turns on no
        // indicator and sets no flag.
        if (!pureScrollMode && !refreshing && !loading && listener != null) {
            refreshing = true;
            show(refreshIndicator, true);
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!pureScrollMode && !refreshing && !loading && listener != null) {
            loading = true;
            show(loadIndicator, true);
            listener.onLoadMore();
        }
    }
}
