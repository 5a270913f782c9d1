/*
 * Hosts UserCenterFragment without a title bar and routes each of its menu callbacks to its own
 * activity: orders, ranking, history, favourites, user info and settings. Logout closes everything
 * and restarts from LaunchActivity. Activity results are also passed to UMShareAPI.
 */
package com.renberia.app.module.user.activity;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.module.LaunchActivity;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.story.activity.StoryFavouriteActivity;
import com.renberia.app.module.story.activity.StoryHistoryActivity;
import com.renberia.app.module.story.activity.StoryRankActivity;
import com.umeng.socialize.UMShareAPI;

import core.base.tool.util.ActivityUtils;
import app.login.ui.UserCenterFragment;

//region 声明
public class UserCenterActivity extends AbstractContainerActivity<UserCenterFragment> implements UserCenterFragment.UserCenterListener {

    //region 生命周期
    @Override
    public boolean hasTitleBar() {
        return false;
    }
    //endregion

    //region UserCenterListener
    @Override
    public void onOrderClick() {
        ActivityUtils.startActivity(UserOrderActivity.class);
    }

    @Override
    public void onLogoutClick() {
        // The toast is shown before the screens close. finishAll runs before LaunchActivity
        // starts, so the launch screen is the only one left.
        ToastUtils.show("退出登录");
        ActivityUtils.finishAll();
        ActivityUtils.startActivity(LaunchActivity.class);
    }

    @Override
    public void onRankClick() {
        ActivityUtils.startActivity(StoryRankActivity.class);
    }

    @Override
    public void onHistoryClick() {
        ActivityUtils.startActivity(StoryHistoryActivity.class);
    }

    @Override
    public void onFavouriteClick() {
        ActivityUtils.startActivity(StoryFavouriteActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to UMShareAPI, which the Umeng share SDK uses to complete
        // flows it launched from this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUserInfoClick() {
        ActivityUtils.startActivity(UserInfoDetailActivity.class);
    }

    @Override
    public void onSettingClick() {
        ActivityUtils.startActivity(UserSettingActivity.class);
    }
    //endregion

    //region 创建FragmentBean
    @Override
    public FragmentBean<UserCenterFragment> createFragmentBean() {
        return new FragmentBean<>(null, UserCenterFragment.class.getName(), null);
    }
    //endregion
}
//endregion
