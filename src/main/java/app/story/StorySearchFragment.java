/*
 * Reads a search term from the edit box and opens StorySearchListActivity with it. Both the search
 * button and the keyboard's search action go through search, which rejects blank input with a
 * toast. The term travels in a bundle under StorySearchListFragment.KEY, where the results list
 * reads it back.
 */
package app.story;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;
import com.renberia.app.module.story.activity.StorySearchListActivity;
import com.renberia.app.widget.TitleBar;

import app.base.BaseActivity2;
import app.base.ViewId;
import core.base.tool.util.ActivityUtils;
import core.base.tool.util.BundleBuilder;
import core.base.tool.util.ResUtils;

/**
 * 搜索框：按下搜索（或键盘上的搜索键）用输入的词打开搜索结果；空的不搜。
 */
public class StorySearchFragment extends BaseActivity2 {

    @ViewId(id = R.id.searchEditView)
    private EditText searchEditView;

    @ViewId(id = R.id.searchView)
    private TextView searchView;

    @Override
    public int getLayoutId() {
        return R.layout.layout_story_search;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleDes(ResUtils.getString(R.string.story_search_title));
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
        searchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Other editor actions return false so the system handles them as usual. Returning
                // true for search consumes the action.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                search();
                return true;
            }
        });
    }

    private void search() {
        // The text is trimmed first, so input of only spaces counts as empty and "  cat " is sent
        // as "cat".
        String key = searchEditView.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            ToastUtils.show(ResUtils.getString(R.string.story_search_empty));
            return;
        }
        hideKeyboard();
        // The results screen reads the term through the same constant in its onReadArguments, so
        // the two stay matched.
        ActivityUtils.startActivity(BundleBuilder.create().put(StorySearchListFragment.KEY, key).build(), StorySearchListActivity.class);
    }
}
