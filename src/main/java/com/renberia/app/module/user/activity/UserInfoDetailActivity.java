/*
 * Hosts the user info fragment in the container screen without a container title bar, and answers
 * the fragment's UserInfoActions callbacks by starting screens on its behalf.
 */
package com.renberia.app.module.user.activity;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

import app.login.ui.UserInfoFragment;
import core.base.tool.util.ActivityUtils;

/**
 * 个人信息：承载 UserInfoFragment（它的布局带自己的标题栏），并替它打开修改昵称和绑定手机。
 */
public class UserInfoDetailActivity extends AbstractContainerActivity<UserInfoFragment> implements UserInfoFragment.UserInfoActions {

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public FragmentBean<UserInfoFragment> createFragmentBean() {
        return new FragmentBean<>(null, UserInfoFragment.class.getName(), null);
    }

    @Override
    public void editNickName() {
        // Started with no extras, so the nickname screen gets no data from here.
        ActivityUtils.startActivity(ModifyNickNameActivity.class);
    }

    @Override
    public void bindPhone() {
        // Also started with no extras.
        ActivityUtils.startActivity(BindPhoneActivity.class);
    }

    // The page offers no avatar change or logout; logout is in the user centre.
    @Override
    public void changeAvatar() {
    }

    @Override
    public void logout() {
    }
}
