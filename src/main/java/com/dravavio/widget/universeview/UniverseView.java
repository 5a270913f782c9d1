/*
 * Builds a centred vertical error block in code: a message line from android:text, falling back to
 * a string resource when the attribute is absent, above a padded, button-styled retry text. The
 * view sets no click handling itself; callers attach it through getPositiveView.
 */
package com.dravavio.widget.universeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renberia.app.R;

/**
 * 出错提示：一行说明（android:text，默认“加载失败”）和一个重试按钮（getPositiveView）。
 */
public class UniverseView extends LinearLayout {

    private final TextView positiveView;

    public UniverseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView messageView = new TextView(context);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence message = array.getText(0);
        array.recycle();
        // getText returns null when the attribute is not set, which selects the default message.
        messageView.setText(message != null ? message : context.getString(R.string.universe_message));
        messageView.setTextAppearance(R.style.WidgetText);
        addView(messageView);
        positiveView = new TextView(context);
        positiveView.setText(R.string.universe_positive);
        positiveView.setTextAppearance(R.style.WidgetButtonText);
        positiveView.setBackgroundResource(R.drawable.bg_widget_button);
        int padding = getResources().getDimensionPixelSize(R.dimen.widget_padding);
        // Horizontal padding is twice the vertical, e.g. widget_padding 8 px gives 16 px left and
        // right and 8 px top and bottom; the same padding is the gap above the button.
        positiveView.setPadding(padding * 2, padding, padding * 2, padding);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = padding;
        addView(positiveView, params);
    }

    public View getPositiveView() {
        return positiveView;
    }
}
