/*
 * Hosts StoryDetailFragment without a title bar and passes the launch Bundle through unchanged.
 * LoginEntranceActivity opens it with a StoryName extra.
 */
package com.renberia.app.module.story.activity;

import android.os.Bundle;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

import app.story.StoryDetailFragment;

//region 声明
public class StoryDetailActivity extends AbstractContainerActivity<StoryDetailFragment> {

    //region 属性
    public Bundle args;
    //endregion

    //region 生命周期
    @Override
    public void onInitArguments(Bundle arguments) {
        super.onInitArguments(arguments);
        // Kept so that createFragmentBean, which runs later during onInitView, can hand this
        // Bundle to the fragment.
        args = arguments;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }
    //endregion

    //region 创建FragmentBean
    @Override
    public FragmentBean<StoryDetailFragment> createFragmentBean() {
        return new FragmentBean<>(null, StoryDetailFragment.class.getName(), args);
    }
    //endregion

}
//endregion
