/*
 * Base screen for paged story lists. Subclasses supply getTitle and loadPage, and this class owns
 * the list, the refresh/load-more view and the page counter. onInitView wires up the adapter and
 * listeners, onPageShow loads page 1 when shouldLoad allows, and load merges each answered page
 * into the adapter. Taps go to the host found by findListener(StoryClickListener.class).
 */
package app.story;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.renberia.app.R;
import com.renberia.app.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import app.account.ApiCallback;
import app.api.ApiError;
import app.api.Page;
import app.api.VoiceList;
import app.base.BaseActivity2;
import app.base.ViewId;
import app.sdk.util.image.ImageLoader;
import app.sdk.widget.recycler.RecyclerAdapter;
import app.sdk.widget.recycler.ViewHolder;
import app.widget.refresh.OnRefreshLoadListener;

/**
 * 排行、历史、收藏和搜索结果共用的故事列表：标题栏，一页页加载（下拉从第一页重来，拉到底加载下一页），
 * 点中的故事交给宿主的 StoryClickListener。
 */
public abstract class StoryPagesFragment extends BaseActivity2 {

    static final int PAGE_SIZE = 20;

    @ViewId(id = R.id.refreshLoadView)
    private RefreshLoadView refreshLoadView;

    @ViewId(id = R.id.storyRecyclerView)
    private RecyclerView storyRecyclerView;

    @ViewId(id = R.id.emptyView)
    private TextView emptyView;

    private RecyclerAdapter<Page> adapter;

    // The last page shown
    private int page;

    public abstract String getTitle();

    /** Fetches page number page (from 1) of at most size stories. */
    public abstract void loadPage(int page, int size, ApiCallback<List<Page>> callback);

    @Override
    public int getLayoutId() {
        return R.layout.layout_story_pages;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleDes(getTitle());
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
        storyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecyclerAdapter<Page>(R.layout.item_story_page) {
            @Override
            public void convert(ViewHolder holder, Page item, int position) {
                // Each bind starts the cover load again, and ImageLoader's view tag keeps a
                // recycled row from showing the previous story's cover.
                ImageLoader.loadWithPlaceholder(getContext(), item.getCoverUrl(), R.mipmap.pic_story_default, holder.imageView(R.id.imageView));
                holder.getTextView(R.id.nameView).setText(item.getStoryName());
                holder.getTextView(R.id.text_desc).setText(item.getDesc());
            }
        };
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, int position) {
                // The tapped Page is taken from the adapter's current list at the position read at
                // click time.
                findListener(StoryClickListener.class).onStoryChat(adapter.getData().get(position));
            }
        });
        storyRecyclerView.setAdapter(adapter);
        refreshLoadView.setOnRefreshLoadListener(new OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
                // Pulling down reloads from page 1, which replaces the whole list.
                load(1);
            }

            @Override
            public void onLoadMore() {
                // Asks for the page after the last one shown. page starts at 0, so a load-more
                // before any load asks for page 1.
                load(page + 1);
            }
        });
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        if (shouldLoad()) {
            load(1);
        }
    }

    private void load(final int number) {
        loadPage(number, PAGE_SIZE, new ApiCallback<List<Page>>() {
            @Override
            public void onSuccess(List<Page> pages) {
                // Both indicators are stopped, whichever gesture started the load.
                refreshLoadView.finishRefresh();
                refreshLoadView.finishLoadMore();
                // Page 1 starts from an empty list, and later pages start from a copy of what is
                // shown. For example, 20 shown plus 20 new gives setData of 40, which redraws the
                // whole list.
                List<Page> all = new ArrayList<>(number == 1 ? new ArrayList<Page>() : adapter.getData());
                all.addAll(pages);
                adapter.setData(all);
                // An empty page past the first leaves the next load-more asking for it again
                page = pages.isEmpty() && number > 1 ? page : number;
                // The empty view shows only when the merged list is empty, so an empty later page
                // leaves it hidden.
                emptyView.setVisibility(all.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(ApiError error) {
                // On failure the list and the page counter stay as they were, so the next
                // load-more asks for the same page again.
                refreshLoadView.finishRefresh();
                refreshLoadView.finishLoadMore();
                ToastUtils.show(error.getMessage());
            }
        });
    }

    /** Hands a page of the story search/rank/favourites on as its list of stories. */
    static ApiCallback<VoiceList> items(final ApiCallback<List<Page>> callback) {
        return new ApiCallback<VoiceList>() {
            @Override
            public void onSuccess(VoiceList result) {
                // A null item list becomes an empty one, so load sees an empty page instead of
                // null.
                callback.onSuccess(result.getItems() == null ? new ArrayList<Page>() : result.getItems());
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        };
    }
}
