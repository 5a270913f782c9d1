/*
 * Collects dialog settings through chained setters and builds a CommonDialog from them. prepare
 * creates the dialog from the layout and style, so setLayout and setStyle must come before it.
 * show calls prepare when needed, then applies cancelable, the message, the buttons and the window
 * size on each call. A button click calls its listener with the dialog, or dismisses the dialog
 * when no listener is set.
 */
package app.core.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravavio.tool.utils.ScreenUtils;
import com.renberia.app.R;

import app.core.ui.dialog.impl.CommonDialog;

/**
 * 建一个提示对话框：布局（含 dialogMessage、dialogPositive、dialogNegative）、样式、宽度，
 * 说明文字，两个按钮的文字与回调。只设了文字或回调的按钮才显示；没有回调的按钮点了就关闭对话框。
 */
public class DialogBuilder {

    private final Context context;
    private int layoutRes = R.layout.layout_normaldialog;
    private int styleRes = R.style.TranslucentDialog;
    /**
     * Starts as wrap-content; setWidth or applyDefaultSize replaces it with pixels.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int gravity = Gravity.CENTER;
    private boolean cancelable = true;
    private String message;
    private String positiveText;
    private String negativeText;
    private CommonDialog.Listener positiveListener;
    private CommonDialog.Listener negativeListener;
    private CommonDialog dialog;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder setLayout(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public DialogBuilder setStyle(int styleRes) {
        this.styleRes = styleRes;
        return this;
    }

    public DialogBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    /** Width 80 % of the screen. */
    public DialogBuilder applyDefaultSize() {
        // For example, a 1080 px wide screen gives (int) 864.0 = 864 px.
        return setWidth((int) (ScreenUtils.getScreenWidth() * 0.8F));
    }

    /**
     * Resets gravity to CENTER, the value it also starts with.
     */
    public DialogBuilder applyDefaultGravity() {
        this.gravity = Gravity.CENTER;
        return this;
    }

    /** Creates the dialog from the layout and style set so far. */
    public DialogBuilder prepare() {
        // Each call makes a new dialog and replaces any made earlier; show uses the last one.
        dialog = new CommonDialog(context, styleRes);
        dialog.setContentView(layoutRes);
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setPositiveText(String text) {
        this.positiveText = text;
        return this;
    }

    public DialogBuilder setPositiveListener(CommonDialog.Listener listener) {
        this.positiveListener = listener;
        return this;
    }

    public DialogBuilder setNegativeText(String text) {
        this.negativeText = text;
        return this;
    }

    public DialogBuilder setNegativeListener(CommonDialog.Listener listener) {
        this.negativeListener = listener;
        return this;
    }

    public CommonDialog show() {
        // Builds lazily, so show works without an explicit prepare. A later setLayout or setStyle
        // does not rebuild a dialog that is already prepared.
        if (dialog == null) {
            prepare();
        }
        dialog.setCancelable(cancelable);
        ((TextView) dialog.findViewById(R.id.dialogMessage)).setText(message);
        bindButton((TextView) dialog.findViewById(R.id.dialogPositive), positiveText, positiveListener);
        bindButton((TextView) dialog.findViewById(R.id.dialogNegative), negativeText, negativeListener);
        // Window attributes are set before show, so the dialog opens at the chosen width,
        // wrap-content height and gravity.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = gravity;
        dialog.getWindow().setAttributes(params);
        dialog.show();
        return dialog;
    }

    private void bindButton(TextView button, String text, final CommonDialog.Listener listener) {
        // For example, a dialog given only setPositiveText shows the positive button and hides the
        // negative one.
        button.setVisibility(text != null || listener != null ? View.VISIBLE : View.GONE);
        if (text != null) {
            button.setText(text);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reads the builder's dialog field when clicked, so the listener gets the
                    // dialog that is current at click time.
                    listener.onClick(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });
    }
}
