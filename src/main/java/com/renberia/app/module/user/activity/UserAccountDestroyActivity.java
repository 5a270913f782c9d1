/*
 * Hosts UserAccountDestroyFragment without a title bar. When the fragment loads the deletion
 * notice, the notice is shown as text in AgreementActivity.
 */
package com.renberia.app.module.user.activity;

import android.os.Bundle;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.other.activity.AgreementActivity;

import core.base.tool.util.ActivityUtils;
import core.base.tool.util.BundleBuilder;
import app.login.ui.UserAccountDestroyFragment;

//region 声明
public class UserAccountDestroyActivity extends AbstractContainerActivity<UserAccountDestroyFragment> implements UserAccountDestroyFragment.AccountDestroyListener {

    //region 属性
    public Bundle args;
    //endregion

    //region 生命周期
    @Override
    public boolean hasTitleBar() {
        return false;
    }
    //endregion

    //region AccountDestroyListener
    @Override
    public void onDestroyNoticeLoaded(String url) {
        // The fixed notice title goes under Title. Content is the url prefixed by two newline
        // characters, so the text begins two lines down, and ResType is txt.
        ActivityUtils.startActivity(
                BundleBuilder
                        .create()
                        .put("Title", "晓悟互动小说账号注销须知")
                        .put("Content", "\n\n" + url)
                        .put("ResType", "txt")
                        .build(),
                AgreementActivity.class
        );
    }
    //endregion

    //region 创建FragmentBean
    @Override
    public FragmentBean<UserAccountDestroyFragment> createFragmentBean() {
        // Passes the args field to the fragment. Nothing in this class assigns it, so it carries
        // whatever was set on the field from outside.
        return new FragmentBean<>(null, UserAccountDestroyFragment.class.getName(), args);
    }
    //endregion
}
//endregion
