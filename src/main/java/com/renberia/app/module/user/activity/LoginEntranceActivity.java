/*
 * Entry screen for login, hosting LoginEntranceFragment without a title bar. If a session key
 * already exists at creation, it goes straight to StartupNavigator.start(true), as do the
 * second-login and account-required callbacks. After a login succeeds, it fetches settings and
 * then the user profile, stores them globally, and starts a story, chat or main screen in a new
 * task. If the settings have no content type or token, or the settings request fails, it opens
 * ChooseSexActivity instead.
 */
package com.renberia.app.module.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.App;
import com.renberia.app.module.ChooseSexActivity;
import com.renberia.app.module.MainActivity;
import com.renberia.app.module.chat.ChatActivity;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.other.activity.AgreementActivity;
import com.renberia.app.module.story.activity.StoryDetailActivity;

import app.api.ApiError;
import app.api.AuthSession;
import app.config.AppConfig;
import core.base.tool.util.ActivityUtils;
import core.base.tool.util.BundleBuilder;
import core.base.tool.util.Log2;
import app.account.AccountManager;
import app.account.ApiCallback;
import app.account.ApiService;
import app.login.ui.LoginEntranceFragment;
import app.upgrade.core.StartupNavigator;

//region 声明
public class LoginEntranceActivity extends AbstractContainerActivity<LoginEntranceFragment> implements LoginEntranceFragment.LoginEntranceListener {

    //region 属性
    public boolean navigated = false;
    //endregion

    //region 私有 方法
    private void scheduleDelayedTask() {
        getContentView().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 60L);

    }
    //endregion

    //region 生命周期
    @Override
    public void onInitArguments(Bundle arguments) {
        super.onInitArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the stack trace of an unthrown Exception, so the path that opened this screen is
        // recorded.
        Log2.log("打开登录选择界面", Log.getStackTraceString(new Exception()));
        // A non-empty session key means the user is already signed in, so navigation starts right
        // away without waiting for any fragment action.
        if (!TextUtils.isEmpty(AccountManager.getInstance().getSessionKey())) {
            StartupNavigator.start(true);
        }
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        Log2.log("界面被销毁");
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
    }
    //endregion

    //region LoginEntranceListener
    @Override
    public void onSecondLoginClick() {
        StartupNavigator.start(true);
    }

    @Override
    public void onUserAgreementLoaded(String url) {
        // Shows the user agreement (用户协议) from url as plain text in AgreementActivity.
        ActivityUtils.startActivity(
                BundleBuilder
                        .create()
                        .put("Title", "用户协议")
                        .put("Content", url)
                        .put("ResType", "txt")
                        .build(),
                AgreementActivity.class
        );
    }

    @Override
    public void onPrivacyLoaded(String url) {
        // Shows the privacy policy (隐私协议) from url as plain text in AgreementActivity.
        ActivityUtils.startActivity(
                BundleBuilder
                        .create()
                        .put("Title", "隐私协议")
                        .put("Content", url)
                        .put("ResType", "txt")
                        .build(),
                AgreementActivity.class
        );
    }

    @Override
    public void onLoginSuccess() {
        // Two chained requests. The profile is fetched only after the settings return, because the
        // next screen depends on values from both.
        AccountManager.getInstance().fetchSettings(new ApiCallback<AuthSession>() {
            @Override
            public void onSuccess(final AuthSession session) {
                // Both the content type and the token must be present. If either is null, the user
                // is sent to ChooseSexActivity instead of loading the profile.
                if (session.getContentType() != null && session.getToken() != null) {
                    AccountManager.getInstance().fetchUserProfile(new ApiCallback<ApiService.Response>() {
                        @Override
                        public void onSuccess(ApiService.Response result) {
                            // App.userInfo is a static field that the rest of the app can read.
                            App.userInfo = result;
                            // Stores "true" under /App/IsMute when the session's content type is
                            // the 文本 constant, otherwise "false". valueOf throws
                            // IllegalArgumentException if the string names no ContentType
                            // constant.
                            AppConfig.getInstance().putString(
                                    "/App/IsMute",
                                    (ApiService.ContentType.valueOf(session.getContentType()) == ApiService.ContentType.文本 ? Boolean.TRUE : Boolean.FALSE).toString()
                            );
                            Intent intent = new Intent();
                            // Until /App/IsCompleteKeyBehavior is true, the user goes straight to
                            // a story. showDescriptionPage chooses StoryDetailActivity over
                            // ChatActivity, and workName travels as StoryName. Once the flag is
                            // true, MainActivity opens.
                            if (!AppConfig.getInstance().getBoolean("/App/IsCompleteKeyBehavior", false)) {
                                intent.setClass(getContext(), result.showDescriptionPage ? StoryDetailActivity.class : ChatActivity.class);
                                intent.putExtras(
                                        BundleBuilder
                                                .create()
                                                .put("StoryName", result.workName)
                                                .build()
                                );
                            } else {
                                intent.setClass(getContext(), MainActivity.class);
                            }
                            // CLEAR_TASK together with NEW_TASK starts the chosen screen as the
                            // root of a fresh task, removing this login screen and every screen
                            // under it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            ActivityUtils.startActivity(intent);
                        }

                        @Override
                        public void onError(ApiError error) {
                            // A profile error falls back to a Response built from fixed constants.
                            // The same success path then runs, so the user still lands on a
                            // screen.
                            onSuccess(new ApiService.Response(true, 20, "花仙爱上我"));
                        }
                    });
                } else {
                    ActivityUtils.startActivity(ChooseSexActivity.class);
                }
            }

            @Override
            public void onError(ApiError error) {
                // A failed settings request takes the same route as missing content type or token.
                ActivityUtils.startActivity(ChooseSexActivity.class);
            }
        });
    }

    @Override
    public void onAccountRequired() {
        StartupNavigator.start(true);
    }
    //endregion

    //region 创建FragmentBean
    @Override
    public FragmentBean<LoginEntranceFragment> createFragmentBean() {
        return new FragmentBean<>(null, LoginEntranceFragment.class.getName(), null);
    }
    //endregion
}
//endregion
