/*
 * Hosts UserFeedBackDesFragment without a title bar and forwards the launch Bundle to it
 * unchanged.
 */
package com.renberia.app.module.user.activity;

import android.os.Bundle;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

import app.login.ui.UserFeedBackDesFragment;

//region 声明
public class UserFeedBackDesActivity extends AbstractContainerActivity<UserFeedBackDesFragment> {

    //region 属性
    public Bundle args;
    //endregion

    //region 生命周期
    @Override
    public void onInitArguments(Bundle arguments) {
        super.onInitArguments(arguments);
        // Held for createFragmentBean, which runs during onInitView and passes this Bundle to the
        // fragment.
        args = arguments;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }
    //endregion

    //region 创建FragmentBean
    @Override
    public FragmentBean<UserFeedBackDesFragment> createFragmentBean() {
        return new FragmentBean<>(null, UserFeedBackDesFragment.class.getName(), args);
    }
    //endregion

}
//endregion
