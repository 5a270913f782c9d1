/*
 * Switches which tagged child of a frame is visible, one state at a time.
 */
package com.dravavio.widget.statelayout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 按状态显示子 View：子 View 的 android:tag 是它的状态（内容、错误、空，见 R.string.state_tag_*），
 * showState 只显示 tag 相同的子 View。没有 tag 的子 View 不受影响。
 */
public class StateLayout extends FrameLayout {

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showState(String stateTag) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() != null) {
                // Tags are compared by toString; TextUtils.equals never matches a null stateTag
                // with a tag string, so showState(null) hides every tagged child.
                child.setVisibility(TextUtils.equals(stateTag, child.getTag().toString()) ? VISIBLE : GONE);
            }
        }
    }
}
