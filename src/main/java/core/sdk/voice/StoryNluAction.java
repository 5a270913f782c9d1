/*
 * Turns a recognised line into a dialog request. The slots are copied, the story slot is taken out
 * as the story name, and the remaining slots plus the line are fetched through AccountManager.
 * Only the reply for the latest signature is dispatched; the reply to an older request, or any
 * reply after stopUnderstand, is dropped.
 */
package core.sdk.voice;

import android.text.TextUtils;

import com.dravavio.abstractaction.NLUAction;

import java.util.HashMap;
import java.util.Map;

import app.account.AccountManager;
import app.account.ApiCallback;
import app.api.ApiError;
import app.api.DialogResult;

/**
 * Understands a line by asking the backend for the story's next lines: the story comes in the
 * slot AnalyticsTracker.STORY_SLOT, the line goes as the "text" param, the other slots as params
 * beside it. Saying the story's own name opens it from the start.
 */
public class StoryNluAction extends NLUAction {

    private String current;

    @Override
    public void startUnderstandByText(String query, Map<String, String> slot, final String signature) {
        current = signature;
        // Working on a copy leaves the caller's slot map unchanged when the story slot is removed
        // below.
        Map<String, String> params = new HashMap<>(slot);
        String story = params.remove(AnalyticsTracker.STORY_SLOT);
        // The comparison uses the trimmed query, so the story name with spaces around it still
        // sends empty text. Any other query is sent unchanged and untrimmed. If the slots hold no
        // story, the query is always sent.
        params.put("text", TextUtils.equals(query.trim(), story) ? "" : query);
        AccountManager.getInstance().fetchDialogs(story, params, new ApiCallback<DialogResult>() {
            @Override
            public void onSuccess(DialogResult result) {
                // Example: request A is sent, then request B. When A's reply arrives, current
                // holds B's signature, so A is ignored.
                if (signature.equals(current)) {
                    current = null;
                    dispatchOnUnderstandResult(signature, result);
                }
            }

            @Override
            public void onError(ApiError error) {
                if (signature.equals(current)) {
                    current = null;
                    dispatchOnUnderstandError(signature, error);
                }
            }
        });
    }

    @Override
    public void stopUnderstand() {
        current = null;
    }
}
