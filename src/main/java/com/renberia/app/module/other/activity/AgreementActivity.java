/*
 * Hosts AgreementFragment without a title bar and hands it the Bundle this activity was launched
 * with. When the fragment confirms, the activity finishes with a result.
 */
package com.renberia.app.module.other.activity;

import android.os.Bundle;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

import app.ui.info.AgreementFragment;

//region 声明
public class AgreementActivity extends AbstractContainerActivity<AgreementFragment> implements AgreementFragment.AgreementCallback {

    //region 属性
    public Bundle args;
    //endregion

    //region 生命周期
    @Override
    public void onInitArguments(Bundle arguments) {
        super.onInitArguments(arguments);
        // Stored so that createFragmentBean can pass the same Bundle on. The login screens fill it
        // with Title, Content and ResType.
        args = arguments;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }
    //endregion

    //region FragmentCallback
    @Override
    public void onDismiss() {

    }

    @Override
    public void onConfirm() {
        // finishWithResult belongs to the base activity. onDismiss does nothing, so only a confirm
        // closes the screen through these callbacks.
        finishWithResult();
    }
    //endregion

    //region 创建FragmentBean
    @Override
    public FragmentBean<AgreementFragment> createFragmentBean() {
        return new FragmentBean<>(null, AgreementFragment.class.getName(), args);
    }
    //endregion

}
//endregion
