/*
 * Hosts LoginFragment without a title bar. It reads a TransActivityDelegate from the launch
 * Bundle, opens the user agreement and privacy policy in AgreementActivity when asked, and on
 * login success finishes and passes the delegate to UtilsTransActivity.start.
 */
package com.renberia.app.module.user.activity;

import android.os.Bundle;
import android.util.Log;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.utils.UtilsTransActivity;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.other.activity.AgreementActivity;

import core.base.tool.util.ActivityUtils;
import core.base.tool.util.BundleBuilder;
import core.base.tool.util.Log2;
import app.login.ui.LoginFragment;

//region 声明
public class LoginActivity extends AbstractContainerActivity<LoginFragment> implements LoginFragment.LoginListener {

    //region 属性
    public static final String EXTRA_DATA = "Data";
    public static final String EXTRA_IS_FINISH = "IsFinish";
    public UtilsTransActivity.TransActivityDelegate userData;
    public boolean isFinishOnDone = true;
    //endregion

    //region 生命周期
    @Override
    public void onInitArguments(Bundle arguments) {
        super.onInitArguments(arguments);
        // arguments must be non-null. A Bundle without Data yields null, and a value that is not a
        // TransActivityDelegate throws ClassCastException.
        userData = (UtilsTransActivity.TransActivityDelegate) arguments.get(EXTRA_DATA);
        // When the IsFinish key is absent, getBoolean gives false, replacing the field's initial
        // true.
        isFinishOnDone = arguments.getBoolean(EXTRA_IS_FINISH);
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        // The new Exception is never thrown. Only its stack trace is logged, which records the
        // call path that opened the login screen.
        Log2.log("打开登录界面", Log.getStackTraceString(new Exception()));
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
    }

    @Override
    public void onUserAgreementClick(String url) {
        // Opens AgreementActivity titled 用户协议 ("User agreement"), with the received url as Content
        // and ResType txt. AgreementActivity hands this Bundle straight to its fragment.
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
    public void onPrivacyClick(String url) {
        // Same as the user-agreement route, but titled 隐私协议 ("Privacy policy").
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
    //endregion

    //region 创建FragmentBean
    @Override
    public FragmentBean<LoginFragment> createFragmentBean() {
        return new FragmentBean<>(null, LoginFragment.class.getName(), null);
    }
    //endregion

    //region LoginListener
    @Override
    public void onLoginSuccess() {
        // finish only schedules closing, so UtilsTransActivity.start still runs with userData after
        // it.
        finish();
        UtilsTransActivity.start(userData);
    }
    //endregion
}
//endregion
