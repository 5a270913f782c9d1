/*
 * Builds a plain vertical list of text rows in onCreate from the ad's DislikeInfo: one row per
 * filter word, then one row for the personalization prompt if there is one. A click on a row
 * dismisses the dialog first and then hands the chosen item to the matching listener. If that
 * listener was never set, the click only closes the dialog.
 */
package lib.sdk.ads.express;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;

/**
 * The app's own dislike dialog for an express ad: one row per dislike reason, and the "why this
 * ad" row when the ad has one. Choosing a row tells its listener and closes the dialog.
 */
public class DislikeDialog extends TTDislikeDialogAbstract {

    public interface FilterWordListener {
        void onSelected(FilterWord filterWord);
    }

    public interface PersonalizationListener {
        void onPromptSelected(PersonalizationPrompt personalizationPrompt);
    }

    /**
     * Read only in onCreate, so the rows show the DislikeInfo given at construction.
     */
    private final DislikeInfo dislikeInfo;
    private FilterWordListener filterWordListener;
    private PersonalizationListener personalizationListener;

    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
    }

    public void setFilterWordListener(FilterWordListener listener) {
        filterWordListener = listener;
    }

    public void setPersonalizationListener(PersonalizationListener listener) {
        personalizationListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (final FilterWord word : dislikeInfo.getFilterWords()) {
            list.addView(row(word.getName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (filterWordListener != null) {
                        filterWordListener.onSelected(word);
                    }
                }
            }));
        }
        // The prompt row comes after all filter-word rows and is left out when the ad has no
        // prompt.
        final PersonalizationPrompt prompt = dislikeInfo.getPersonalizationPrompt();
        if (prompt != null) {
            list.addView(row(prompt.getName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (personalizationListener != null) {
                        personalizationListener.onPromptSelected(prompt);
                    }
                }
            }));
        }
        // The list built in code is the dialog's whole content; no layout resource is used.
        setContentView(list);
    }

    /**
     * Every row gets the same padding and dark grey text; only its text and click action differ.
     */
    private TextView row(String text, View.OnClickListener onClick) {
        TextView row = new TextView(getContext());
        // Converts 14 dp to pixels. At density 2.0 this gives 28 px; at 1.5 it gives 21. The cast
        // drops any fraction.
        int pad = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setTextColor(Color.parseColor("#333333"));
        row.setText(text);
        row.setOnClickListener(onClick);
        return row;
    }
}
