/*
 * Wraps InputMethodManager to show and hide the keyboard for a field. It also infers the keyboard
 * height from the decor view's visible frame on every global layout and reports only changes.
 */
package com.dravavio.tool.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    /**
     * Hears the soft keyboard's height change.
     */
    public interface OnSoftInputChangedListener {
        void onSoftInputChanged(int keyboardHeight);
    }

    /**
     * Reports the keyboard height each time it changes, measured as the part of the window that
     * the keyboard covers.
     */
    public static void registerSoftInputChangedListener(Activity activity, final OnSoftInputChangedListener listener) {
        final View decor = activity.getWindow().getDecorView();
        // A one-element array so the lambda can update it; starting at -1 makes the first layout
        // always report.
        final int[] last = {-1};
        // The listener is never removed here, so it fires on every global layout for as long as
        // the decor's view tree lives.
        decor.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            decor.getWindowVisibleDisplayFrame(visible);
            // Example: a root height of 2400 and a visible bottom of 1500 give 900. A visible
            // bottom beyond the root height is clamped to 0.
            int height = Math.max(decor.getRootView().getHeight() - visible.bottom, 0);
            // Repeated layouts at the same height report nothing.
            if (height != last[0]) {
                last[0] = height;
                listener.onSoftInputChanged(height);
            }
        });
    }

    /**
     * Shows the soft keyboard for the field.
     */
    public static void showSoftInput(EditText editText) {
        // Focus comes first because the keyboard serves the focused view; SHOW_IMPLICIT marks the
        // request as not asked for explicitly by the user.
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the soft keyboard of the field.
     */
    public static void hideSoftInput(EditText editText) {
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Works through the field's window token, so it hides the keyboard of that whole window,
        // not only this field's.
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
