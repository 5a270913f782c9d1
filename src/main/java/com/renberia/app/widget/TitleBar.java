/*
 * Drives a title bar whose child views come from its inflated layout. onFinishInflate looks them
 * up by id, so every setter needs inflation to have finished first. The navigation, author, work
 * name and work icon calls also make their view visible. The title and appearance setters leave
 * visibility alone. Right-hand buttons are built in code and all go through addToActions, which
 * replaces any earlier button with the same key.
 */
package com.renberia.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renberia.app.R;

/**
 * 标题栏（布局 include_title_bar）：返回图标、标题、作品图标、作品名与作者、右侧的操作按钮。
 * 未设置的部分不显示。
 */
public class TitleBar extends LinearLayout {

    /**
     * These are all set in onFinishInflate and stay null before it.
     */
    private ImageView navigationView;
    private ImageView workIconView;
    private TextView workNameView;
    private TextView authorNameView;
    private TextView titleView;
    private LinearLayout actionLayout;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        navigationView = findViewById(R.id.titleBarNavigation);
        workIconView = findViewById(R.id.titleBarWorkIcon);
        workNameView = findViewById(R.id.titleBarWorkName);
        authorNameView = findViewById(R.id.titleBarAuthorName);
        titleView = findViewById(R.id.titleBarTitle);
        actionLayout = findViewById(R.id.titleBarActions);
    }

    public void setNavigationIcon(int iconRes) {
        navigationView.setImageResource(iconRes);
        navigationView.setVisibility(VISIBLE);
    }

    public View getNavigationView() {
        return navigationView;
    }

    /**
     * The title view's visibility is never changed here; the layout decides it.
     */
    public void setTitleDes(String title) {
        titleView.setText(title);
    }

    public void setTitleAppearance(int styleRes) {
        titleView.setTextAppearance(styleRes);
    }

    public void setAuthorNameDes(String author) {
        authorNameView.setText(author);
        authorNameView.setVisibility(VISIBLE);
    }

    public void setAuthorNameDesAppearance(int styleRes) {
        authorNameView.setTextAppearance(styleRes);
    }

    /**
     * The click listener is attached to the name text, so tapping the work name triggers it.
     */
    public void setWorkName(String workName, View.OnClickListener listener) {
        workNameView.setText(workName);
        workNameView.setVisibility(VISIBLE);
        workNameView.setOnClickListener(listener);
    }

    public void setWorkNameAppearance(int styleRes) {
        workNameView.setTextAppearance(styleRes);
    }

    /**
     * Asking for the icon view is itself what shows it, so even a caller that only wants the
     * reference makes it visible.
     */
    public ImageView getWorkIconView() {
        workIconView.setVisibility(VISIBLE);
        return workIconView;
    }

    /** Adds an icon button on the right, tagged with the key. */
    public void addAction(int iconRes, String key, View.OnClickListener listener) {
        ImageView action = new ImageView(getContext());
        // CENTER draws the icon at its own size rather than scaling it to the bar height.
        action.setScaleType(ImageView.ScaleType.CENTER);
        action.setImageResource(iconRes);
        addToActions(action, key, listener);
    }

    /** Adds a text button on the right, tagged with the key. */
    public void addMenuItem(String title, String key, View.OnClickListener listener) {
        TextView item = new TextView(getContext());
        item.setGravity(Gravity.CENTER);
        // Text buttons always use the fixed TitleBarMenuText style; there is no per-item
        // appearance.
        item.setTextAppearance(R.style.TitleBarMenuText);
        item.setText(title);
        addToActions(item, key, listener);
    }

    private void addToActions(View view, String key, View.OnClickListener listener) {
        // Keys are compared against existing view tags. Adding a key twice therefore replaces the
        // old button instead of duplicating it, and the new one goes at the end of the action
        // layout.
        View old = actionLayout.findViewWithTag(key);
        if (old != null) {
            actionLayout.removeView(old);
        }
        int padding = getResources().getDimensionPixelSize(R.dimen.title_bar_padding);
        // Only horizontal padding is set; the button's height comes from MATCH_PARENT in the
        // layout params below.
        view.setPadding(padding, 0, padding, 0);
        view.setTag(key);
        view.setOnClickListener(listener);
        // Width wraps the icon or text, and height fills the action layout so every button is as
        // tall as the bar.
        actionLayout.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }
}
