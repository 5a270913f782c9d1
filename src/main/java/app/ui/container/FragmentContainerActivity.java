/*
 * Base activity that hosts a single fragment described by a FragmentBean inside the
 * fragment_container layout. Subclasses decide through shouldShowTitle whether a title bar is
 * inflated into titleBarLayout, and supply the bean that names the fragment to create and its tag.
 */
package app.ui.container;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.widget.TitleBar;
import com.renberia.app.R;

import app.base.BaseActivity2;
import core.base.tool.fragment.FragmentUtils;

/**
 * 简介：Fragment容器
 */
public abstract class FragmentContainerActivity<T extends Fragment> extends BaseActivity2 {

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        // The title bar is only inflated into titleBarLayout when the subclass asks for it, so the
        // layout carries no title bar by default.
        if (shouldShowTitle()) {
            ViewGroup viewParent = findView(R.id.titleBarLayout);
            TitleBar titleBar = (TitleBar) getLayoutInflater().inflate(R.layout.include_title_bar, viewParent, false);
            viewParent.addView(titleBar, titleBar.getLayoutParams());
            getTitleBar();
        }

        // Looks for an existing fragment matching the bean first and only creates and adds one
        // when none is found, so the container never holds two copies. getFragmentBean must not
        // return null here, because getTag is called on it.
        Fragment fragment = FragmentUtils.findFragment(getChildFragmentManager(), getFragmentBean());
        if (fragment == null) {
            FragmentUtils.add(getChildFragmentManager(), FragmentUtils.createFragment(getFragmentBean()), R.id.fragmentContainer, getFragmentBean().getTag(), false, false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_container;
    }

    public abstract FragmentBean<T> getFragmentBean();

    public abstract boolean shouldShowTitle();
}
