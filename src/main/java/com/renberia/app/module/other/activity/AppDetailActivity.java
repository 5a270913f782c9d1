/*
 * Hosts AppDetailFragment under a title bar titled 关于我们 ("About us") in the TitleBarTitleText
 * style. The bar has a back icon that closes the screen.
 */
package com.renberia.app.module.other.activity;

import android.view.View;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.R;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.widget.TitleBar;

import app.ui.info.AppDetailFragment;

//region 声明
public class AppDetailActivity extends AbstractContainerActivity<AppDetailFragment> {

    //region TitleBar设置
    @Override
    public void setupTitleBar(TitleBar titleBar) {
        super.setupTitleBar(titleBar);
        getTitleBar().setTitleDes("关于我们");
        getTitleBar().setTitleAppearance(R.style.TitleBarTitleText);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls finish directly instead of onBackPressed, so no back-press handling runs
                // before the screen closes.
                finish();
            }
        });
    }

    @Override
    public boolean hasTitleBar() {
        // Must stay true. AbstractContainerActivity inflates include_title_bar only when this
        // returns true, and setupTitleBar needs that bar.
        return true;
    }
    //endregion

    //region 创建FragmentBean
    @Override
    public FragmentBean<AppDetailFragment> createFragmentBean() {
        // The fragment receives no arguments.
        return new FragmentBean<>(null, AppDetailFragment.class.getName(), null);
    }
    //endregion
}
//endregion
