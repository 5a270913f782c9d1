/*
 * Runs the paged story search for the term it was opened with, and shows that term as its title.
 */
package app.story;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.account.AccountManager;
import app.account.ApiCallback;
import app.api.Page;

/**
 * 搜索结果：名字或简介里有搜索词的故事。
 */
public class StorySearchListFragment extends StoryPagesFragment {

    public static final String KEY = "Key";

    private String key;

    @Override
    public void onReadArguments(Bundle arguments) {
        super.onReadArguments(arguments);
        // A missing argument leaves key null, and that null then goes to the title and to every
        // search request.
        key = arguments.getString(KEY);
    }

    @Override
    public String getTitle() {
        return key;
    }

    @Override
    public void loadPage(int page, int size, ApiCallback<List<Page>> callback) {
        AccountManager.getInstance().searchItemsWithSort(page, size, key, new ArrayList<String>(), items(callback));
    }
}
