/*
 * Shows a full-width dialog anchored at the bottom, with five menu entries. The boolean "data"
 * argument picks the favourite entry's text and icon when the view is created. Every entry
 * forwards its click to one shared listener, which tells the entries apart by view id. The
 * listener is read at click time, so it can be set before or after the card is shown.
 */
package core.app.base.ui.chat;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.renberia.app.R;

/**
 * 对话页标题栏的菜单卡片：重新开始、反馈问题、全屏、收藏（参数 "data" 为已收藏时显示取消收藏）、设置。
 * 点击交给 setOnItemClickListener 的监听（按 View id 区分），close() 关闭卡片。
 */
public class TitleActionCard extends DialogFragment {

    /**
     * Each id here is looked up and given a click handler without a null check, so all of them
     * must exist in layout_title_action_card.
     */
    private static final int[] ITEM_IDS = {R.id.card_restart, R.id.card_report_the_problem,
            R.id.card_full_screen, R.id.card_favourite, R.id.card_setting};

    private View.OnClickListener onItemClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.TranslucentDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_title_action_card, container, false);
        // Missing arguments or a missing key both count as not favourite.
        boolean favourite = getArguments() != null && getArguments().getBoolean("data");
        TextView favouriteView = view.findViewById(R.id.card_favourite);
        favouriteView.setText(favourite ? R.string.card_favourite_remove : R.string.card_favourite_add);
        // The icon goes in the top slot (left, top, right, bottom), so it sits above the text.
        favouriteView.setCompoundDrawablesWithIntrinsicBounds(0, favourite ? R.mipmap.favourite : R.mipmap.no_favourite, 0, 0);
        for (int id : ITEM_IDS) {
            view.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a click does nothing and the card stays open.
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(v);
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is sized in onStart because the dialog window exists by then. Width fills the
        // screen, height wraps the content, and gravity pins it to the bottom.
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void close() {
        // Allowing state loss lets the card close even after the host has saved its state.
        dismissAllowingStateLoss();
    }
}
