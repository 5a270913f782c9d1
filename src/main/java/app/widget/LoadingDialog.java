/*
 * Builds its whole layout in code, so no layout file is involved: a centred vertical column on the
 * dialog background, with a ProgressBar above a TextView. setMessage fills the text, and
 * showLoading shows the dialog.
 */
package app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renberia.app.R;

/**
 * 加载中对话框：转圈和一行说明，点外面不关闭。
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.TranslucentDialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(R.drawable.bg_dialog);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.widget_padding);
        // The padding is twice widget_padding on every side; for example, a 12px dimension gives
        // 24px.
        layout.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextAppearance(R.style.WidgetText);
        layout.addView(messageView);
        setContentView(layout);
        // Only touches outside are ignored; the dialog stays cancelable in other ways, such as the
        // back key.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Returns the dialog itself so that setMessage(...).showLoading() can be chained.
     */
    public LoadingDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public void showLoading() {
        show();
    }
}
