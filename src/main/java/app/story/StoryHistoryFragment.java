/*
 * Feeds StoryPagesFragment from the chat history endpoint, turning each ChatItem into a Page.
 */
package app.story;

import com.renberia.app.R;

import java.util.ArrayList;
import java.util.List;

import app.account.AccountManager;
import app.account.ApiCallback;
import app.api.ApiError;
import app.api.ChatItem;
import app.api.Page;
import core.base.tool.util.ResUtils;

/**
 * 历史记录：聊过的故事，最近的在前，各带最后一句话。
 */
public class StoryHistoryFragment extends StoryPagesFragment {

    @Override
    public String getTitle() {
        return ResUtils.getString(R.string.story_history_title);
    }

    // The server pages the record by 20 (PAGE_SIZE), so size is not sent
    @Override
    public void loadPage(int page, int size, final ApiCallback<List<Page>> callback) {
        // The first argument always goes as null.
        AccountManager.getInstance().fetchHistoryPage(null, page, new ApiCallback<List<ChatItem>>() {
            @Override
            public void onSuccess(List<ChatItem> result) {
                List<Page> pages = new ArrayList<>();
                for (ChatItem item : result) {
                    // Each Page gets the item's work name and its content, with every "<br>"
                    // replaced by a space so the markers don't show as text.
                    pages.add(new Page(item.getWorkName(), item.getContent().replace("<br>", " ")));
                }
                callback.onSuccess(pages);
            }

            @Override
            public void onError(ApiError error) {
                // Errors pass through unchanged to StoryPagesFragment's callback.
                callback.onError(error);
            }
        });
    }
}
