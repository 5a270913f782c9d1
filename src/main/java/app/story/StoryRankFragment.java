/*
 * Feeds StoryPagesFragment from the rank endpoint, passing page and size straight through.
 */
package app.story;

import com.renberia.app.R;

import java.util.List;

import app.account.AccountManager;
import app.account.ApiCallback;
import app.api.Page;
import core.base.tool.util.ResUtils;

/**
 * 排行榜。
 */
public class StoryRankFragment extends StoryPagesFragment {

    @Override
    public String getTitle() {
        return ResUtils.getString(R.string.story_rank_title);
    }

    @Override
    public void loadPage(int page, int size, ApiCallback<List<Page>> callback) {
        // items supplies the null-to-empty conversion that favourites and search also use.
        AccountManager.getInstance().fetchRank(page, size, items(callback));
    }
}
