/*
 * Supplies the title and the page source for StoryPagesFragment from the collection endpoint.
 */
package app.story;

import com.renberia.app.R;

import java.util.List;

import app.account.AccountManager;
import app.account.ApiCallback;
import app.api.Page;
import core.base.tool.util.ResUtils;

/**
 * 我的收藏，最近收藏的在前。
 */
public class StoryFavouriteFragment extends StoryPagesFragment {

    @Override
    public String getTitle() {
        return ResUtils.getString(R.string.story_favourite_title);
    }

    @Override
    public void loadPage(int page, int size, ApiCallback<List<Page>> callback) {
        // items turns the VoiceList reply into its item list, or an empty list when the items are
        // null.
        AccountManager.getInstance().fetchCollectionPage(page, size, items(callback));
    }
}
