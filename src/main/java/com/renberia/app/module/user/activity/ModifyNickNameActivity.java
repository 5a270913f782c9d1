/*
 * Hosts ModifyNickNameFragment under a title bar titled 修改昵称 ("Change nickname"). The screen
 * closes once the fragment reports that the save succeeded.
 */
package com.renberia.app.module.user.activity;

import android.view.View;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.R;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.widget.TitleBar;

import app.login.ui.ModifyNickNameFragment;

//region 声明
public class ModifyNickNameActivity extends AbstractContainerActivity<ModifyNickNameFragment> implements ModifyNickNameFragment.NickNameListener {

    //region NickNameListener
    @Override
    public void onSaveSuccess() {
        // Finishes directly when the fragment reports success, returning to the previous screen.
        finish();
    }
    //endregion

    //region 生命周期
    @Override
    public void setupTitleBar(TitleBar titleBar) {
        super.setupTitleBar(titleBar);
        titleBar.setTitleDes("修改昵称");
        titleBar.setTitleAppearance(R.style.TitleBarTitleText);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        // The back icon goes through onBackPressed, so the activity's normal back handling
        // applies, just as it does for the system back key.
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean hasTitleBar() {
        // Must stay true, because setupTitleBar configures the bar that AbstractContainerActivity
        // inflates only in that case.
        return true;
    }
    //endregion

    //region 创建FragmentBean
    @Override
    public FragmentBean<ModifyNickNameFragment> createFragmentBean() {
        // The fragment is created without arguments.
        return new FragmentBean<>(null, ModifyNickNameFragment.class.getName(), null);
    }
    //endregion
}
//endregion
