/*
 * Hosts UserAccountDetailFragment without a title bar. The account-deletion action opens
 * UserAccountDestroyActivity.
 */
package com.renberia.app.module.user.activity;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

import core.base.tool.util.ActivityUtils;
import app.login.ui.UserAccountDetailFragment;

//region 声明
public class UserAccountDetailActivity extends AbstractContainerActivity<UserAccountDetailFragment> implements UserAccountDetailFragment.AccountDetailListener {

    //region 生命周期
    @Override
    public boolean hasTitleBar() {
        return false;
    }
    //endregion

    //region AccountDetailListener
    @Override
    public void onAccountDestroyClick() {
        // Pushes the account-deletion screen on top. This detail screen stays in the back stack.
        ActivityUtils.startActivity(UserAccountDestroyActivity.class);
    }
    //endregion

    //region 创建FragmentBean
    @Override
    public FragmentBean<UserAccountDetailFragment> createFragmentBean() {
        return new FragmentBean<>(null, UserAccountDetailFragment.class.getName(), null);
    }
    //endregion
}
//endregion
