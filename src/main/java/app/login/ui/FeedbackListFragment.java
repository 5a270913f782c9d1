/*
 * Shows the signed-in user's submitted feedback as a paged list with pull-to-refresh and
 * load-more. refreshPage fetches page 1 through AccountManager and replaces the adapter data.
 * loadNextPage asks for page + 1 and appends the result only when that page exists. Both report
 * back through a Consumer, so the caller can stop the matching RefreshLoadView indicator or update
 * the empty view. The page field is the shared cursor: a refresh resets it to 1, and each accepted
 * load-more raises it by one.
 */
package app.login.ui;

import android.os.Bundle;
import android.view.View;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.dravavio.widget.statelayout.StateLayout;
import com.dravavio.widget.universeview.UniverseView;
import com.renberia.app.R;
import com.renberia.app.module.user.activity.UserFeedBackDesActivity;
import com.renberia.app.widget.TitleBar;

import app.account.AccountManager;
import app.account.ApiCallback;
import app.base.BaseActivity2;
import app.base.ViewId;
import core.base.tool.util.ActivityUtils;
import core.base.tool.util.BundleBuilder;
import core.base.tool.util.ResUtils;
import core.base.tool.util.ThreadUtils;
import app.api.ApiError;
import app.api.data.model.Scene;
import app.screen.GridSpanHelper;
import app.sdk.widget.recycler.RecyclerAdapter;
import app.sdk.widget.recycler.ViewHolder;
import app.widget.refresh.OnRefreshLoadListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FeedbackListFragment extends BaseActivity2 {

    @ViewId(id = R.id.refreshLoadView)
    private RefreshLoadView refreshLoadView;
    @ViewId(id = R.id.feedbackRecyclerView)
    private RecyclerView recyclerView;
    @ViewId(id = R.id.emptyDataLayout)
    private View emptyView;
    @ViewId(id = R.id.stateLayout)
    private StateLayout stateLayout;
    @ViewId(id = R.id.errorView)
    private UniverseView errorView;

    private RecyclerAdapter<Scene.Item> adapter;
    public SimpleDateFormat dateFormat;
    /**
     * Last page held in the adapter; it is 0 until the first successful refresh sets it to 1, and
     * loadNextPage reads it to choose the next request.
     */
    private int page = 0;

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleDes("我的建议");
        titleBar.setTitleAppearance(R.style.TitleBarTitleText);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        titleBar.getNavigationView().setOnClickListener(v -> {
            FeedbackListFragment.this.close();
        });
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        // One formatter serves every row; getCreateTime goes into Date, so it is read as
        // milliseconds since the epoch and shown as yyyy-MM-dd HH:mm:ss.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ResUtils.getDrawable(R.drawable.spacing_small));
        recyclerView.addItemDecoration(dividerItemDecoration);
        adapter = new RecyclerAdapter<Scene.Item>(R.layout.item_user_feedback) {
            @Override
            public void convert(ViewHolder holder, Scene.Item feedBack, int position) {
                // 设置数据显示
                holder.getTextView(R.id.feedback_title).setText(feedBack.getTitle());
                holder.getTextView(R.id.feedback_des).setText(feedBack.getDescription());
                holder.getTextView(R.id.feedback_time).setText(dateFormat.format(new Date(feedBack.getCreateTime())));

                holder.view(R.id.card_click).setOnClickListener(v -> {
                   // Opens the detail screen and passes this row's feedback id under
                   // UserFeedBackDesFragment.ID_KEY.
                   ActivityUtils.startActivity(BundleBuilder.create().put(UserFeedBackDesFragment.ID_KEY, feedBack.getId()).build(), UserFeedBackDesActivity.class);
                });
            }
        };
        recyclerView.setAdapter(adapter);
        refreshLoadView.setOnRefreshLoadListener(new OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
                refreshPage(new Consumer<Scene>() {
                    @Override
                    public void accept(Scene scene) {
                        // Runs the empty check before stopping the indicator; on error scene is
                        // null, which hides the empty view.
                        updateEmptyView(scene);
                        refreshLoadView.finishRefresh();
                    }
                });
            }

            @Override
            public void onLoadMore() {
                loadNextPage(new Consumer<Scene>() {
                    @Override
                    public void accept(Scene scene) {
                        // Load-more never touches the empty view; the indicator is stopped whether
                        // the page was appended, lay past the end, or failed with a null scene.
                        refreshLoadView.finishLoadMore();
                    }
                });
            }
        });
        // Starts in the content state; a failed refresh switches to the error state, and the next
        // successful refresh switches back.
        stateLayout.showState(this.getResources().getString(R.string.state_tag_content));
        errorView.setOnClickListener(v -> {
            refreshPage(new Consumer<Scene>() {
                @Override
                public void accept(Scene scene) {
                    updateEmptyView(scene);
                }
            });
        });
    }

    private void loadNextPage(Consumer<Scene> callback) {
        // Computed before the request and captured by the callback, so the check below compares
        // the page that was actually asked for; page 2 gives nextPage 3.
        int nextPage = page + 1;
        AccountManager.getInstance().fetchFeedbackPage(nextPage,
                GridSpanHelper.wideSpanCount(), new ApiCallback<Scene>() {
            @Override
            public void onError(ApiError apiError) {
                // Leaves page and data unchanged, so the next load-more asks for the same page
                // again.
                callback.accept(null);
            }

            @Override
            public void onSuccess(Scene scene) {
                // 只有当前请求的页数不大于总页数时才加载
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with page 2 and getTotalPages() 2, nextPage 3 fails the test,
                        // so nothing is appended and page stays 2; the callback still runs so the
                        // indicator stops.
                        if (nextPage <= scene.getTotalPages()) {
                            page++;
                            adapter.addData(scene.getContent());
                        }
                        callback.accept(scene);
                    }
                });
            }
        });
    }

    private void refreshPage(Consumer<Scene> callback) {
        AccountManager.getInstance().fetchFeedbackPage(1,
                GridSpanHelper.wideSpanCount(), new ApiCallback<Scene>() {
                    @Override
                    public void onError(ApiError apiError) {
                        // Only a failed refresh switches to the error state, and tapping the error
                        // view retries; the null passed on makes updateEmptyView hide the empty
                        // view.
                        stateLayout.showState(ResUtils.getString(R.string.state_tag_error));
                        callback.accept(null);
                    }

                    @Override
                    public void onSuccess(Scene scene) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stateLayout.showState(ResUtils.getString(R.string.state_tag_content));
                                // Set before the callback so updateEmptyView sees page 1 when it
                                // decides whether an empty first page shows the empty view.
                                page = 1;
                                adapter.setData(scene.getContent());
                                callback.accept(scene);
                            }
                        });
                    }
                });
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        // Reloads page 1 every time the page is shown, which drops any pages that load-more added.
        refreshPage(new Consumer<Scene>() {
            @Override
            public void accept(Scene scene) {
                updateEmptyView(scene);
            }
        });
    }

    private void updateEmptyView(Scene data) {
        // 第一页就没数据，则显示空白数据视图
        if (data != null && data.getContent() != null &&
                data.getContent().isEmpty() && page == 1) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_my_feedback;
    }
}
