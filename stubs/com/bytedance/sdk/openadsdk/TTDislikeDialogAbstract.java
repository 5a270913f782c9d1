/*
 * Stand-in for Pangle's base of an app-drawn dislike dialog: an ad with one shows it instead of
 * its own dislike choice.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;

public abstract class TTDislikeDialogAbstract extends Dialog {

    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }
}
