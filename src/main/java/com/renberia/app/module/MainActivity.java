/*
 * Hosts two fragments in one container and switches between them by hiding one and showing the
 * other, so both keep their state while the user changes tabs. The fragments are found by the tags
 * in chatBean and storyBean, which is how the first setup, a recreated screen and showTab reach
 * the same instances. As a StoryClickListener it opens the chat screen for a chosen story.
 */
package com.renberia.app.module;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.R;
import com.renberia.app.base.BaseActivity;
import com.renberia.app.module.chat.ChatActivity;
import com.renberia.app.module.chat.HomeChatFragment;
import com.renberia.app.module.story.activity.StorySearchActivity;
import com.renberia.app.module.user.activity.UserCenterActivity;

import app.api.Page;
import app.base.ViewId;
import app.story.StoryClickListener;
import app.story.StoryListFragment;
import core.base.tool.fragment.FragmentUtils;
import core.base.tool.util.ActivityUtils;
import core.base.tool.util.BundleBuilder;
import core.base.tool.util.ResUtils;

/**
 * The hub once the first story is behind the user: the home chat and the story list as two
 * tabs, with search and the user centre one tap away. The launch extras (e.g. "UserSex") go to
 * the story list.
 */
public class MainActivity extends BaseActivity implements StoryClickListener {

    @ViewId(id = R.id.homeChatTab)
    private TextView chatTab;
    @ViewId(id = R.id.storyListTab)
    private TextView storyTab;
    @ViewId(id = R.id.searchView)
    private View searchView;
    @ViewId(id = R.id.userCenterView)
    private View userCenterView;

    /**
     * Fixed tag "HomeChat" with no arguments; the tag is the key for both adding and finding the
     * fragment.
     */
    private final FragmentBean<HomeChatFragment> chatBean = new FragmentBean<>("HomeChat", HomeChatFragment.class.getName(), null);
    private FragmentBean<StoryListFragment> storyBean;

    @Override
    public int getLayoutId() {
        return R.layout.layout_main;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        // getIntent is only meaningful once the activity is created, so this bean is built here
        // rather than with the field.
        storyBean = new FragmentBean<>("StoryList", StoryListFragment.class.getName(), getIntent().getExtras());
        // After recreation the fragment manager restores both fragments itself, so they are added
        // only when the chat fragment is absent, which avoids duplicates.
        if (FragmentUtils.findFragment(getContainerFragmentManager(), chatBean) == null) {
            FragmentUtils.add(getContainerFragmentManager(), FragmentUtils.createFragment(chatBean), R.id.mainContainer, chatBean.getTag(), false, false);
            FragmentUtils.add(getContainerFragmentManager(), FragmentUtils.createFragment(storyBean), R.id.mainContainer, storyBean.getTag(), true, false);
        }
        chatTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        storyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(StorySearchActivity.class);
            }
        });
        userCenterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(UserCenterActivity.class);
            }
        });
        // The starting colours mark the chat tab as selected.
        styleTabs(true);
    }

    private void showTab(boolean chat) {
        Fragment chatFragment = FragmentUtils.findFragment(getContainerFragmentManager(), chatBean);
        Fragment storyFragment = FragmentUtils.findFragment(getContainerFragmentManager(), storyBean);
        // Hiding rather than removing keeps each fragment's views and state; e.g. showTab(false)
        // hides the chat fragment and shows the story list.
        getContainerFragmentManager().beginTransaction()
                .hide(chat ? storyFragment : chatFragment)
                .show(chat ? chatFragment : storyFragment)
                .commit();
        styleTabs(chat);
    }

    private void styleTabs(boolean chat) {
        chatTab.setTextColor(ResUtils.getColor(chat ? R.color.colorPrimary : R.color.text_normal));
        storyTab.setTextColor(ResUtils.getColor(chat ? R.color.text_normal : R.color.colorPrimary));
    }

    @Override
    public void onStoryChat(Page page) {
        // One chat screen at a time, as the story screens do.
        ActivityUtils.finishActivity(ChatActivity.class);
        // The story name is the only extra passed, under the "StoryName" key.
        ActivityUtils.startActivity(BundleBuilder.create().put("StoryName", page.getStoryName()).build(), ChatActivity.class);
    }
}
