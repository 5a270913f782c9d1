/*
 * Shows a grid of stories mixed with ads. On each page show for which shouldLoad returns true,
 * loadStories asks StoryRepository for ads of the first label. Whatever the ad outcome, it then
 * requests stories for all labels on the UI thread and sends an analytics tag. loadStoriesByLabels
 * replaces the adapter data, moves the user's current work to the top, and insertAds places the
 * stored ads at their own positions. The static UpgradeState.loading flag is set when a load
 * begins and cleared when the list request ends or the page hides.
 */
package app.story;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.ad.ManualRenderAdHelper;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.dravavio.widget.statelayout.StateLayout;
import com.dravavio.widget.universeview.UniverseView;
import com.renberia.app.App;
import com.renberia.app.R;

import app.ad.trigger.AdTriggerManager;
import app.screen.GridSpanHelper;
import app.upgrade.core.BookEventLogger;
import app.client.main.core.UpgradeState;

import app.sdk.ad.Story;
import app.sdk.ad.StoryRepository;
import app.api.ApiError;
import app.api.Page;
import app.account.AccountManager;
import app.account.ApiCallback;
import app.account.ApiService;
import core.sdk.voice.AnalyticsTracker;
import app.config.AppConfig;
import app.sdk.util.image.ImageLoader;
import core.base.tool.util.AppContextHolder;
import core.base.tool.util.ListUtils;
import core.base.tool.util.Log2;
import core.base.tool.util.ResUtils;
import core.base.tool.util.ThreadUtils;
import app.sdk.widget.recycler.RecyclerAdapter;
import app.sdk.widget.recycler.ViewHolder;
import app.widget.refresh.OnRefreshLoadListener;
import app.base.BaseActivity2;
import app.base.ViewId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class StoryListFragment extends BaseActivity2 {

    @ViewId(id = R.id.refreshLoadView)
    private RefreshLoadView refreshLoadView;

    @ViewId(id = R.id.storyRecyclerView)
    private RecyclerView storyRecyclerView;

    @ViewId(id = R.id.stateLayout)
    private StateLayout stateLayout;

    @ViewId(id = R.id.errorView)
    private UniverseView errorView;

    /**
     * Holds Page items and Story ads side by side. Item type alone picks the layout and the
     * binding path.
     */
    private RecyclerAdapter<Object> storyAdapter;

    /**
     * Only the first label is used for the ad request, while every label is sent to the list
     * request.
     */
    private List<String> labels;

    /**
     * Created in onInitView, passed to the repository, and used by bindAd.
     */
    public ManualRenderAdHelper adHelper;

    /**
     * The ads from the last repository result. This list is replaced on success, cleared on empty,
     * and read by insertAds after each list load.
     */
    private List<Story> stories = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.layout_story_list;
    }

    @Override
    public void onReadArguments(Bundle arguments) {
        super.onReadArguments(arguments);
        if(arguments.containsKey("Labels")){
            // Arrays.asList returns a fixed-size list backed by the array, so this list cannot
            // grow.
            labels = Arrays.asList(arguments.getStringArray("Labels"));
            return;
        }
        // Without a "Labels" argument, a single default label is used.
        labels = new ArrayList<>();
        labels.add("推荐");
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        UpgradeState.loading = true;
        adHelper = new ManualRenderAdHelper(this);
        // The column count comes from GridSpanHelper, which returns at least 2.
        this.storyRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), GridSpanHelper.gridSpanCount()));
        this.storyAdapter = new RecyclerAdapter<Object>(R.layout.item_story) {
            @Override
            public Object getLayoutId(int viewType) {
                // View type 0 is a story card; any other type uses the ad layout.
                return viewType == 0 ? R.layout.item_story : R.layout.item_storyad;
            }
            @Override
            public int getItemViewType(int position) {
                // Every non-Page item becomes type 1, so bindAd's cast to Story relies on only
                // Pages and Storys being in the data.
                return !(getData().get(position) instanceof Page) ? 1 : 0;
            }
            @Override
            public void convert(final ViewHolder holder, Object item, int position) {
                if(holder.getViewType() == 0){
                    final Page page = (Page) item;
                    // Page items bind cover, name and description. The click goes to the
                    // StoryClickListener returned by findListener.
                    ImageLoader.loadWithPlaceholder(getContext(), page.getCoverUrl(), R.mipmap.pic_story_default, holder.imageView(R.id.imageView));
                    holder.getTextView(R.id.nameView).setText(page.getStoryName());
                    holder.getTextView(R.id.text_desc).setText(page.getDesc());
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            findListener(StoryClickListener.class).onStoryChat(page);
                        }
                    });
                    ((RecyclerAdapter<String>) holder.recyclerView(R.id.tagRecyclerView).getAdapter()).setData(page.getLabels() == null ? new ArrayList<String>() : page.getLabels());
                }else {
                    Log2.log("onItemViewConvert获取类型是" + item.getClass().getName());
                    bindAd(holder, item, position);
                }
            }
            private void bindAd(ViewHolder holder, Object item, int position) {
                // This cast is safe only because getItemViewType sends non-Page items here.
                Story story = (Story) item;
                String logo = story.getCoverUrl();
                // A null or empty logo hides the image. The other branch sets VISIBLE explicitly
                // because holders are recycled.
                if (TextUtils.isEmpty(logo)) {
                    holder.imageView(R.id.img_logo).setVisibility(View.GONE);
                } else {
                    holder.imageView(R.id.img_logo).setVisibility(View.VISIBLE);
                    ImageLoader.loadWithPlaceholder(getContext(),logo, R.mipmap.pic_story_default, holder.imageView(R.id.img_logo));
                }
                holder.getTextView(R.id.ad_title).setText(story.getTitle());
                holder.getTextView(R.id.text_desc).setText(story.getDesc());
                // All three media areas are reset to GONE first, so a recycled holder does not
                // keep a previous ad's layout. The type then reveals at most one of them.
                holder.imageView(R.id.img_poster).setVisibility(View.GONE);
                holder.view(R.id.gdt_media_view).setVisibility(View.GONE);
                holder.view(R.id.native_3img_ad_container).setVisibility(View.GONE);
                List<View> clickableViews = new ArrayList<>();
                List<ImageView> imageViews = new ArrayList<>();

                // Types 1 and 4 show the single poster, and type 3 shows the three-image
                // container. Any other type leaves both view lists empty.
                if(story.getType() == 1 || story.getType() == 4){
                    holder.imageView(R.id.img_poster).setVisibility(View.VISIBLE);
                    imageViews.add(holder.imageView(R.id.img_poster));
                    clickableViews.add(holder.imageView(R.id.img_poster));
                }else if(story.getType() == 3){
                    holder.view(R.id.native_3img_ad_container).setVisibility(View.VISIBLE);
                    imageViews.add(holder.view(R.id.native_ad_container).findViewById(R.id.img_1));
                    imageViews.add(holder.view(R.id.native_ad_container).findViewById(R.id.img_2));
                    imageViews.add(holder.view(R.id.native_ad_container).findViewById(R.id.img_3));
                    clickableViews.add(holder.view(R.id.native_3img_ad_container));
                }
                // The helper receives the application context, the ad id, the ad root, and the
                // views collected above.
                adHelper.bindAd(AppContextHolder.getContext(),story.getAdId(),(ViewGroup)holder.view(R.id.native_ad_container),clickableViews,imageViews);
            }
            @Override
            public void onViewHolderCreated(ViewHolder holder) {
                super.onViewHolderCreated(holder);
                // Only story holders get the horizontal tag list. It is built once per holder,
                // which lets convert cast its adapter.
                if(holder.getViewType() == 0){
                    holder.recyclerView(R.id.tagRecyclerView).setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                    holder.recyclerView(R.id.tagRecyclerView).setAdapter(new RecyclerAdapter<String>(R.layout.item_story_label) {
                        @Override
                        public void convert(ViewHolder holder, String item, int position) {
                            holder.getTextView(R.id.titleView).setText(item);
                        }
                    });
                }
            }
        };
        this.storyRecyclerView.setAdapter(storyAdapter);
        this.refreshLoadView.setOnRefreshLoadListener(new OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads ads and stories, and the result flag is ignored.
                loadStories(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                    }
                });
            }

            @Override
            public void onLoadMore() {
                // Load-more stops its indicator at once, then only sets the loading flag and logs
                // the event. No further page is fetched here.
                refreshLoadView.finishLoadMore();
                beginLoading();
            }
        });
        // The page starts in the content state before any data arrives.
        this.stateLayout.showState(ResUtils.getString(R.string.state_tag_content));
        this.errorView.getPositiveView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is detached during a retry to ignore repeated taps, and it is
                // reattached from the callback. On a repository error the callback fires twice,
                // false then true, and both calls reattach the same listener.
                if(errorView.getVisibility() == View.VISIBLE){
                    errorView.getPositiveView().setOnClickListener(null);
                    loadStories(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            bindPositiveView();
                        }
                    });
                }

            }
            private void bindPositiveView(){
                // Here this is the anonymous click listener itself, so the original handler is
                // restored.
                errorView.getPositiveView().setOnClickListener(this);
            }
        });
    }

    @Override
    public void onPageHide() {
        super.onPageHide();
        // Hiding the page clears the shared loading flag even if a request is still running.
        UpgradeState.loading = false;
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        // A fresh load runs on show only when shouldLoad returns true.
        if(shouldLoad()){
            loadStories(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {}
            });
        }
    }
    private void beginLoading(){
        UpgradeState.loading = true;
        // Besides logging, this only marks loading; the list callbacks clear the flag again.
        BookEventLogger.logLoadNextPage();
    }

    // 按各广告自带的位置插入列表
    private void insertAds() {
        // With no stories loaded, ads are never shown on their own.
        if (storyAdapter.getData().size() > 0) {
            for (Story story : stories) {
                // An ad is inserted only if its position is at most the current size, so position
                // == size appends at the end. Inserts run in list order and each shifts the rest.
                // Example: with 5 pages, ads at 2, 4 and 8 give the ad at 4 a count that includes
                // the first ad, and the ad at 8 is skipped because the size is 7.
                if (storyAdapter.getData().size() >= story.getPosition()) {
                    storyAdapter.insertItem(story.getPosition(), story);
                }
            }
            // Returns to the top after inserting, because the data was replaced.
            storyRecyclerView.getLayoutManager().scrollToPosition(0);
        }
    }

    /**
     * Fetches ads for the first label only. Then, on the main thread, it loads the stories of all
     * labels, sends the analytics tag and reports to callback: true after success or empty, false
     * and then true after an error.
     */
    private void loadStories(final Consumer<Boolean> callback) {
        UpgradeState.loading = true;
        StoryRepository.getInstance().loadStories(AppContextHolder.getContext(),labels.get(0),adHelper,new StoryRepository.StoryCallback<List<Story>>() {
            private String getTag() {
                // Defaults to the general tag. A "UserSex" argument picks a gendered tag once and
                // is then removed, so later loads on this page send the default tag.
                String tag = "推荐作品";
                Bundle arguments = getArguments();
                if (arguments != null && arguments.containsKey("UserSex")) {
                    ApiService.RequestBody sex = ApiService.RequestBody.valueOf(arguments.getString("UserSex"));
                    arguments.remove("UserSex");
                    if (sex == ApiService.RequestBody.男) {
                        tag = "推荐男性向作品";
                    } else if (sex == ApiService.RequestBody.女) {
                        tag = "推荐女性向作品";
                    }
                }
                return tag;
            }
            @Override
            public void onEmpty() {
                // Clearing the ads stops insertAds from re-adding stale ones when the list
                // arrives.
                stories.clear();
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestStories();
                        callback.accept(true);
                    }
                });
            }
            @Override
            public void onSuccess(List<Story> stories) {
                // The parameter shadows the field, so the field is qualified. It is replaced by
                // the repository's list.
                StoryListFragment.this.stories = stories;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestStories();
                        callback.accept(true);
                    }
                });
            }
            @Override
            public void onError(String message) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On error the error state is shown and false is reported. onEmpty then
                        // clears the ads, still requests the stories, and reports true.
                        stateLayout.showState(ResUtils.getString(R.string.state_tag_error));
                        callback.accept(false);
                        onEmpty();
                    }
                });
            }
            private void requestStories() {
                // Stories for all labels are requested regardless of the ad result.
                loadStoriesByLabels(labels);
                final String tag = getTag();
                Log2.log(tag);
                // When "/App/IsMute" is true (default false), the tag is sent silently. Each
                // result event goes to AdTriggerManager's handler, and the interceptor returns
                // InterceptResult(true). Otherwise the tag goes through plain sendText.
                if(AppConfig.getInstance().getBoolean("/App/IsMute",false)){
                    AnalyticsTracker.getInstance().sendTextSilently(tag, new AnalyticsTracker.ResultInterceptor() {
                        @Override
                        public AnalyticsTracker.InterceptResult intercept(AnalyticsTracker.ResultType event, Map<AnalyticsTracker.ResultType, Object> params) {
                            AdTriggerManager.triggerHandler.handle(event,params);
                            return new AnalyticsTracker.InterceptResult(true);
                        }
                    }, new AnalyticsTracker.SendOptions());
                }else {
                    AnalyticsTracker.getInstance().sendText(tag);
                }
            }
        });

    }
    @SuppressWarnings("unchecked")
    public void loadStoriesByLabels(List<String> labels){
        AccountManager.getInstance().fetchAudioList(labels, new ApiCallback<List<Page>>() {
            @Override
            public void onSuccess(final List<Page> pages) {
                // The flag is cleared on the callback's thread before any view work is posted.
                UpgradeState.loading = false;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 当前作品置顶
                        if(App.userInfo != null){
                            // The filter result is used as the single matching page or null. The
                            // user's current work name is compared against each page's story name.
                            Page currentWork = ListUtils.filter(pages, new ListUtils.Predicate<Page>() {
                                @Override
                                public boolean test(Page item) {
                                    return App.userInfo.workName.equals(item.getStoryName());
                                }
                            });
                            if(currentWork != null){
                                // Removing and then adding at 0 moves the match to the top, which
                                // needs a mutable list.
                                pages.remove(currentWork);
                                pages.add(0, currentWork);
                            }
                        }
                        // Stops whichever indicator, refresh or load-more, is running.
                        if(refreshLoadView.isRefreshing()){
                            refreshLoadView.finishRefresh();
                        }
                        if(refreshLoadView.isLoading()){
                            refreshLoadView.finishLoadMore();
                        }
                        stateLayout.showState(ResUtils.getString(R.string.state_tag_content));
                        // An empty result keeps the previous data on screen and inserts no ads.
                        if(!pages.isEmpty()){
                            // setData replaces everything, including earlier ads, so insertAds
                            // adds the current ads again.
                            storyAdapter.setData(pages);
                            insertAds();
                        }
                    }
                });
            }
            @Override
            public void onError(ApiError error) {
                UpgradeState.loading = false;
                // On failure the error message is shown, the error state is set, and the
                // indicators are stopped, while the adapter keeps its current data.
                ToastUtils.show(error.getMessage());
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stateLayout.showState(ResUtils.getString(R.string.state_tag_error));
                        if(refreshLoadView.isRefreshing()){
                            refreshLoadView.finishRefresh();
                        }
                        if(refreshLoadView.isLoading()){
                            refreshLoadView.finishLoadMore();
                        }
                    }
                });
            }
        });
    }
}
