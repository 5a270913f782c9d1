/*
 * Hosts BindPhonePage without a title bar. It reads from its launch Bundle a TransActivityDelegate
 * under Data and a flag under IsFinish. When binding succeeds, the delegate is passed to
 * UtilsTransActivity.start and screens are closed according to the flag.
 */
package com.renberia.app.module.user.activity;

import android.os.Bundle;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.utils.UtilsTransActivity;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

import core.base.tool.util.ActivityUtils;
import app.login.ui.BindPhonePage;

//region 声明
public class BindPhoneActivity extends AbstractContainerActivity<BindPhonePage> implements BindPhonePage.BindPhoneListener {

    //region 属性
    public static final String EXTRA_DATA = "Data";
    public static final String EXTRA_IS_FINISH = "IsFinish";
    public UtilsTransActivity.TransActivityDelegate userData;
    /**
     * The initial true is always overwritten in onInitArguments.
     */
    public boolean isFinishOnDone = true;
    //endregion

    //region 生命周期
    @Override
    public void onInitArguments(Bundle arguments) {
        super.onInitArguments(arguments);
        // arguments must not be null. A missing Data key leaves userData null, and a value of
        // another type makes the cast throw ClassCastException.
        userData = (UtilsTransActivity.TransActivityDelegate) arguments.get(EXTRA_DATA);
        // getBoolean returns false when IsFinish is absent, so callers must set it explicitly to
        // close every screen on success.
        isFinishOnDone = arguments.getBoolean(EXTRA_IS_FINISH);
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }
    //endregion

    //region 创建FragmentBean
    @Override
    public FragmentBean<BindPhonePage> createFragmentBean() {
        return new FragmentBean<>(null, BindPhonePage.class.getName(), null);
    }
    //endregion

    //region BindPhoneListener
    @Override
    public void onBindSuccess() {
        // userData goes to UtilsTransActivity.start first. With IsFinish every tracked activity
        // closes; without it only this one does.
        UtilsTransActivity.start(userData);
        if (isFinishOnDone) {
            ActivityUtils.finishAll();
        } else {
            finish();
        }
    }
    //endregion
}
//endregion
