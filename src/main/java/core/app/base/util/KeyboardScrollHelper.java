/*
 * Infers the soft keyboard height from the window's visible frame. On each change it splits the
 * needed rise between translating the chat area up and growing the bottom spacer. The callback
 * chooses the mode per change and says how much top content may slide away; without a callback,
 * setMode's value is used with no top offset. Views must be set before the first keyboard change.
 * attach releases earlier tracking first, and shift and spacer record what is currently applied so
 * later measurements can subtract it.
 */
package core.app.base.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出时让输入栏留在键盘上方（窗口不随键盘缩放时用）。
 * 占位 View（posView）在聊天区底部，高度跟着键盘变，列表随之变矮；ROOT 模式下先把整个聊天区上移，
 * 让顶部那一块（getTopOffset，如剧情图或广告）移出去，余下的再由占位补。
 * attach(activity).setViews(...).setCallback(...).apply() 开始跟踪，release() 停止并复原。
 */
public class KeyboardScrollHelper {

    public enum Mode {
        ROOT
    }

    public interface Callback {
        /** The mode for this keyboard change; null lets the list shrink alone. */
        Mode getTargetMode(boolean isShow);

        void onKeyboardToggled(boolean isShow);

        /** Height of what sits above the list and may slide away in ROOT mode. */
        int getTopOffset();
    }

    private Mode mode;
    private Activity activity;
    private View rootView;
    private View listView;
    private View posView;
    private View inputView;
    private Callback callback;
    /**
     * This is the last height seen; the listener only acts when the height changes, so repeated
     * layouts with the keyboard unchanged are ignored.
     */
    private int keyboardHeight;
    private int shift;
    private int spacer;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /** The mode used while no callback chooses one. */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public KeyboardScrollHelper attach(Activity activity) {
        release();
        this.activity = activity;
        return this;
    }

    /** The chat area to move, its list, the spacer at its bottom and the input bar. */
    public KeyboardScrollHelper setViews(View rootView, View listView, View posView, View inputView) {
        this.rootView = rootView;
        this.listView = listView;
        this.posView = posView;
        this.inputView = inputView;
        return this;
    }

    public KeyboardScrollHelper setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public KeyboardScrollHelper apply() {
        final View decor = activity.getWindow().getDecorView();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                decor.getWindowVisibleDisplayFrame(visible);
                // Keyboard height is the root height minus the visible frame's bottom, never
                // negative. For example, root 2400 with visible bottom 1500 gives 900.
                int height = Math.max(decor.getRootView().getHeight() - visible.bottom, 0);
                if (height != keyboardHeight) {
                    keyboardHeight = height;
                    onKeyboardHeight(height);
                }
            }
        };
        decor.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return this;
    }

    public void release() {
        // The listener is removed only if apply had installed one for the current activity.
        if (activity != null && layoutListener != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        if (shift > 0 || spacer > 0) {
            // The views are restored only when something was actually applied, so release works
            // before any keyboard change.
            place(0, 0);
        }
        layoutListener = null;
        activity = null;
        keyboardHeight = 0;
    }

    private void onKeyboardHeight(int height) {
        boolean isShow = height > 0;
        // A callback's choice overrides the mode from setMode.
        Mode target = callback != null ? callback.getTargetMode(isShow) : mode;
        int rise = 0;
        if (isShow) {
            // 输入栏下面本来就有的空间（如底部标签栏）不用再让
            int[] location = new int[2];
            inputView.getLocationOnScreen(location);
            // The gap is the screen space below the input bar, minus what this helper added
            // itself, since shift and spacer already moved the bar up. Example: root 2400, bar
            // bottom at 2200, nothing applied gives a gap of 200; a 900 keyboard then needs a rise
            // of 700.
            int gap = activity.getWindow().getDecorView().getRootView().getHeight()
                    - (location[1] + inputView.getHeight()) - shift - spacer;
            // A negative gap counts as zero, and the rise never goes below zero.
            rise = Math.max(height - Math.max(gap, 0), 0);
        }
        int newShift = 0;
        if (target == Mode.ROOT) {
            int top = callback != null ? Math.max(callback.getTopOffset(), 0) : 0;
            // In ROOT mode the shift is capped by the top offset: a rise of 700 with top 300 gives
            // shift 300 and spacer 400. In other modes the shift is 0 and the spacer takes all
            // 700. On hide, both are 0.
            newShift = Math.min(rise, top);
        }
        place(newShift, rise - newShift);
        if (callback != null) {
            // The callback is told only after the views have been placed.
            callback.onKeyboardToggled(isShow);
        }
    }

    /** Moves the chat area up by shift and gives the spacer the given height. */
    private void place(int shift, int spacer) {
        this.shift = shift;
        this.spacer = spacer;
        // Translation moves only the drawing of the chat area. The spacer's height changes layout,
        // which is what makes the list shorter.
        rootView.setTranslationY(-shift);
        ViewGroup.LayoutParams params = posView.getLayoutParams();
        params.height = spacer;
        posView.setLayoutParams(params);
    }
}
