/*
 * Hosts SystemPermissionFragment without a title bar. Its one callback opens the account-deletion
 * screen.
 */
package com.renberia.app.module.user.activity;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

import core.base.tool.util.ActivityUtils;
import app.login.ui.SystemPermissionFragment;

//region 声明
public class SystemPermissionActivity extends AbstractContainerActivity<SystemPermissionFragment> implements SystemPermissionFragment.SystemPermissionListener {

    //region 生命周期
    @Override
    public boolean hasTitleBar() {
        return false;
    }
    //endregion

    //region SystemPermissionListener
    @Override
    public void onAccountDestroyClick() {
        // Starts UserAccountDestroyActivity on top. This screen stays open beneath it.
        ActivityUtils.startActivity(UserAccountDestroyActivity.class);
    }
    //endregion

    //region 创建FragmentBean
    @Override
    public FragmentBean<SystemPermissionFragment> createFragmentBean() {
        return new FragmentBean<>(null, SystemPermissionFragment.class.getName(), null);
    }
    //endregion
}
//endregion
