/*
 * Hosts StorySearchFragment without a title bar and passes it no arguments.
 */
package com.renberia.app.module.story.activity;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

import app.story.StorySearchFragment;

//region 声明
public class StorySearchActivity extends AbstractContainerActivity<StorySearchFragment> {

    //region 生命周期
    @Override
    public boolean hasTitleBar() {
        return false;
    }
    //endregion

    //region 创建FragmentBean
    @Override
    public FragmentBean<StorySearchFragment> createFragmentBean() {
        // A null argument Bundle means the fragment starts with no input from the caller.
        return new FragmentBean<>(null, StorySearchFragment.class.getName(), null);
    }
    //endregion

}
//endregion
