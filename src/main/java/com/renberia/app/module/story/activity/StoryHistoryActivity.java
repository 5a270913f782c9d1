/*
 * Hosts StoryHistoryFragment without a title bar. Choosing a story in the history list sends the
 * user to a fresh ChatActivity for that story.
 */
package com.renberia.app.module.story.activity;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.chat.ChatActivity;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

import app.api.Page;
import core.base.tool.util.ActivityUtils;
import core.base.tool.util.BundleBuilder;
import app.story.StoryClickListener;
import app.story.StoryHistoryFragment;

//region 声明
public class StoryHistoryActivity extends AbstractContainerActivity<StoryHistoryFragment> implements StoryClickListener {

    //region 生命周期

    @Override
    public boolean hasTitleBar() {
        return false;
    }
    //endregion

    //region StoryClickListener
    @Override
    public void onStoryChat(Page page) {
        // Finishing ChatActivity before starting it again means only one chat screen remains open.
        // The new one receives the selected page's story name under StoryName.
        ActivityUtils.finishActivity(ChatActivity.class);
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
    public FragmentBean<StoryHistoryFragment> createFragmentBean() {
        // The history fragment gets no arguments.
        return new FragmentBean<>(null, StoryHistoryFragment.class.getName(), null);
    }
    //endregion

}
//endregion
