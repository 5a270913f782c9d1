/*
 * Hosts FeedbackSubmitFragment without a title bar. It also implements StoryClickListener and
 * opens a chat for a chosen story.
 */
package com.renberia.app.module.user.activity;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.chat.ChatActivity;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

import app.api.Page;
import core.base.tool.util.ActivityUtils;
import core.base.tool.util.BundleBuilder;
import app.story.StoryClickListener;
import app.login.ui.FeedbackSubmitFragment;

//region 声明
public class UserFeedBackActivity extends AbstractContainerActivity<FeedbackSubmitFragment> implements StoryClickListener {

    //region 生命周期
    @Override
    public boolean hasTitleBar() {
        return false;
    }
    //endregion

    //region StoryClickListener
    @Override
    public void onStoryChat(Page page) {
        // Unlike the story list screens, this does not finish an existing ChatActivity first, so a
        // second chat can open on top of one already running.
        ActivityUtils.startActivity(
                BundleBuilder
                        .create()
                        .put("StoryName", page.getStoryName())
                        .build(),
                ChatActivity.class
        );
    }
    //endregion

    //region 创建FragmentBean
    @Override
    public FragmentBean<FeedbackSubmitFragment> createFragmentBean() {
        // The feedback fragment gets no arguments.
        return new FragmentBean<>(null, FeedbackSubmitFragment.class.getName(), null);
    }
    //endregion

}
//endregion
