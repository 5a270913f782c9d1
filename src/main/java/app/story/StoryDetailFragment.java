/*
 * Shows one work's detail page. The work name comes from the arguments, and onInitView wires two
 * buttons and requests the detail from AccountManager. On success, showDetail fills the views on
 * the UI thread and keeps the result in detail. The favourite button then reads and updates that
 * shared object. The start button opens ChatActivity with the same name and does not need the
 * detail to be loaded.
 */
package app.story;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.widget.ratioimageview.RatioImageView;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.renberia.app.R;
import com.renberia.app.module.chat.ChatActivity;
import com.renberia.app.widget.TitleBar;

import app.api.Subscription;
import app.account.AccountManager;
import app.account.ApiCallback;
import app.api.ApiError;
import app.sdk.util.image.ImageLoader;
import core.base.tool.util.ActivityUtils;
import core.base.tool.util.BundleBuilder;
import core.base.tool.util.DateUtils;
import core.base.tool.util.Log2;
import core.base.tool.util.ThreadUtils;
import app.sdk.widget.recycler.RecyclerAdapter;
import app.sdk.widget.recycler.ViewHolder;
import app.base.BaseActivity2;
import app.base.ViewId;
import app.client.main.widget.SpaceItemDecoration;

/**
 * Detail page for the work named by the "StoryName" argument. detail stays null until
 * getWorkDetail succeeds and showDetail runs.
 */
public class StoryDetailFragment extends BaseActivity2 {

    @ViewId(id = R.id.detail_work_name)
    public TextView workNameView;

    @ViewId(id = R.id.author_name)
    public TextView authorNameView;

    @ViewId(id = R.id.detail_time)
    public TextView timeView;

    @ViewId(id = R.id.detail_des)
    public TextView descView;

    @ViewId(id = R.id.detail_start)
    public TextView startButton;

    @ViewId(id = R.id.detail_work_icon)
    public RatioImageView iconView;

    @ViewId(id = R.id.favorite_btn)
    public ImageView favoriteButton;

    @ViewId(id = R.id.tipRecyclerView)
    public RecyclerView tipRecyclerView;

    /**
     * Holds "" only until onReadArguments runs. Bundle.getString returns null for a missing key,
     * so this can become null.
     */
    public String storyName = "";

    /**
     * Shared between showDetail, which sets it, and the favourite callbacks, which flip its flag.
     * The icon and this flag are only changed together, so they stay in step.
     */
    public Subscription detail;


    @Override
    public int getLayoutId() {
        return R.layout.layout_story_detail;
    }

    @Override
    public void onReadArguments(Bundle arguments) {
        super.onReadArguments(arguments);
        this.storyName = arguments.getString(ChatActivity.STORY_NAME_KEY);
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorQiWuSdkPrimary));
        titleBar.setNavigationIcon(R.mipmap.ic_white_back);
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the page.
                close();
            }
        });
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        this.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes storyName under the same key this page read it from. This works even
                // while the detail has not arrived.
                ActivityUtils.startActivity(BundleBuilder.create().put(ChatActivity.STORY_NAME_KEY, storyName).build(), ChatActivity.class);
            }
        });
        this.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detail == null) {
                    // Not loaded (yet): there is nothing to favourite.
                    return;
                }
                // The action is chosen from the stored flag, not from the icon, so both always
                // match the last successful server call.
                if(detail.isFavourite()){
                    AccountManager.getInstance().removeFavourite(detail.getWorkName(), new ApiCallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // View and state updates are posted to the UI thread because Android
                            // views must only be touched on the main thread.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The flag is flipped only after the server confirms. A failed
                                    // request leaves the flag and icon unchanged, so tapping again
                                    // repeats the same request.
                                    detail.setFavourite(false);
                                    favoriteButton.setImageResource(R.mipmap.no_favourite);
                                }
                            });
                        }

                        @Override
                        public void onError(ApiError error) {
                            // On failure only a toast is shown, and the favourite state is
                            // unchanged.
                            ToastUtils.show("取消收藏失败");
                        }
                    });
                }else {
                    // Mirror of the removal branch: the flag and the filled icon are set only in
                    // onSuccess.
                    AccountManager.getInstance().addFavourite(detail.getWorkName(), new ApiCallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    detail.setFavourite(true);
                                    favoriteButton.setImageResource(R.mipmap.favourite);
                                }
                            });
                        }

                        @Override
                        public void onError(ApiError error) {
                            ToastUtils.show("收藏失败");
                        }
                    });
                }

            }
        });
        // Runs on every onInitView. On error only a toast appears, detail stays null, and the
        // favourite button keeps doing nothing.
        AccountManager.getInstance().getWorkDetail(storyName, new ApiCallback<Subscription>() {
            @Override
            public void onSuccess(final Subscription subscription) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // showDetail touches views, so it runs on the main thread.
                        showDetail(subscription);
                    }
                });
            }
            @Override
            public void onError(ApiError error) {
                ToastUtils.show("获取详情失败");
            }
        });
    }

    public void showDetail(Subscription subscription) {
        // Must come first, because the lines below read detail rather than the parameter. Moving
        // it later would dereference null on the first load.
        this.detail = subscription;
        this.workNameView.setText(subscription.getWorkName());
        this.authorNameView.setText(detail.getAuthor());
        this.timeView.setText(DateUtils.format(detail.getTime(), "yyyy-MM-dd"));
        SpannableString spanString = new SpannableString("简介：" + detail.getDesc());
        // Span indexes 0–3 cover exactly the three characters of the "简介：" prefix, so only the
        // label is bold. Changing the prefix length requires changing 3.
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.descView.setText(spanString);
        Log2.log("详情页图片 "+subscription.getCoverUrl());
        // The default story picture shows while the cover loads or if it fails.
        ImageLoader.loadWithPlaceholder(getContext(),subscription.getCoverUrl(), R.mipmap.pic_story_default, this.iconView);
        // The initial icon comes from the server's flag, and the click handler later keeps it in
        // step.
        if(detail.isFavourite()){
            this.favoriteButton.setImageResource(R.mipmap.favourite);
        }else {
            this.favoriteButton.setImageResource(R.mipmap.no_favourite);
        }

        // Label chips: the first three get one colour, and every later chip is grey.
        RecyclerAdapter<String> tipAdapter = new RecyclerAdapter<String>(R.layout.item_detail_story_labels) {

            @Override
            public void convert(ViewHolder holder, String item, int position) {
                TextView textView = holder.getTextView(R.id.detail_tag_label);
                // Positions 0, 1 and 2 are blue #004F83. For example, a fourth label at position 3
                // falls to the grey #B0B0B0.
                if (position < 3) {
                    textView.setTextColor(Color.parseColor("#004F83"));
                } else {
                    textView.setTextColor(Color.parseColor("#B0B0B0"));
                }
                textView.setText(item);
            }

            @Override
            public int getItemViewType(int position) {
                // There is one view type, so every chip uses item_detail_story_labels.
                return 0;
            }
        };
        tipAdapter.setData(detail.getLabels());
        // Flexbox lays chips in a row and wraps them onto new lines when the width runs out. The
        // overrides only log moves or call super.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext()) {
            @Override
            public void onItemsMoved(@NonNull RecyclerView recyclerView, int from, int to, int itemCount) {
                super.onItemsMoved(recyclerView, from, to, itemCount);
                Log2.log("移动"+from+"   "+to);
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
            }
        };
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        // The decoration colour matches the grey used for chips past the third.
        tipRecyclerView.addItemDecoration(new SpaceItemDecoration(getContext(),1,2, Color.parseColor("#B0B0B0")));
        tipRecyclerView.setLayoutManager(layoutManager);
        // The layout manager is set before the adapter, so the first layout pass already uses the
        // flex rules.
        tipRecyclerView.setAdapter(tipAdapter);
    }
}
