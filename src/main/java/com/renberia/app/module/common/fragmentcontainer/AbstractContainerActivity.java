/*
 * Hosts one fragment inside the shared fragment_container layout. A subclass picks the fragment
 * through createFragmentBean and decides with hasTitleBar whether a title bar is added above it.
 * All setup happens in onInitView, so anything a subclass stores for createFragmentBean must be
 * set before that runs.
 */
package com.renberia.app.module.common.fragmentcontainer;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.R;
import com.renberia.app.base.BaseActivity;
import com.renberia.app.widget.TitleBar;

import core.base.tool.fragment.FragmentUtils;

/**
 * def：包含Fragment的容器
 */
public abstract class AbstractContainerActivity<T extends Fragment> extends BaseActivity {

    //region Override
    @Override
    public int getLayoutId() {
        return R.layout.fragment_container;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        // The bar is inflated with attachToRoot false and then added by hand, so it keeps the
        // layout params declared in include_title_bar.
        if (hasTitleBar()) {
            ViewGroup root = findViewById(R.id.titleBarLayout);
            TitleBar titleBar = (TitleBar) getLayoutInflater().inflate(R.layout.include_title_bar, root, false);
            root.addView(titleBar, titleBar.getLayoutParams());
            getTitleBar();
        }

        // If the fragment manager already holds a matching fragment, such as one restored after
        // the activity was recreated, the add is skipped, so the fragment is never added twice.
        // createFragmentBean is called up to three times here, so each call must return an
        // equivalent bean with the same tag.
        if (FragmentUtils.findFragment(getContainerFragmentManager(), createFragmentBean()) == null) {
            FragmentUtils.add(getContainerFragmentManager(), FragmentUtils.createFragment(createFragmentBean()), R.id.fragmentContainer, createFragmentBean().getTag(), false, false);
        }
    }
    //endregion

    //region Abstract
    public abstract FragmentBean<T> createFragmentBean();

    public abstract boolean hasTitleBar();
    //endregion
}
