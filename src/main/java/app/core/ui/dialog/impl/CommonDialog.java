/*
 * Extends a plain Dialog with a chosen theme. Its Listener is how DialogBuilder passes button
 * clicks, with the dialog itself so the handler can dismiss it.
 */
package app.core.ui.dialog.impl;

import android.app.Dialog;
import android.content.Context;

/**
 * 提示对话框（由 DialogBuilder 创建）：一段说明，确定与取消两个按钮。
 */
public class CommonDialog extends Dialog {

    /** A button of the dialog was clicked. */
    public interface Listener {
        void onClick(CommonDialog dialog);
    }

    public CommonDialog(Context context, int themeRes) {
        super(context, themeRes);
    }
}
