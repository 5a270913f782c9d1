/*
 * Concrete fragment container whose configuration comes entirely from launch arguments.
 * onReadArguments stores the title flag, title text and FragmentBean. The base class later pulls
 * them through shouldShowTitle, initTitleBar and getFragmentBean during view setup.
 */
package app.ui.container;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.widget.TitleBar;

/**
 * 简介：Fragment容器
 */
public final class ArgsContainerActivity<T extends Fragment> extends FragmentContainerActivity<T> {

    public static final String SHOW_TITLE_KEY = "ShowTitle";
    public static final String TITLE_KEY = "Title";
    public static final String FRAGMENT_BEAN_KEY = "FragmentBean";

    private boolean showTitle = false;
    private String title = null;
    private FragmentBean<T> fragmentBean;

    @Override
    public void onReadArguments(Bundle bundle) {
        super.onReadArguments(bundle);
        // Bundle defaults apply to missing keys: no title flag means false, so no title bar; no
        // title means a null title text; and no bean means getFragmentBean returns null.
        showTitle = bundle.getBoolean(SHOW_TITLE_KEY);
        title = bundle.getString(TITLE_KEY);
        fragmentBean = bundle.getParcelable(FRAGMENT_BEAN_KEY);
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleDes(title);
    }

    @Override
    public FragmentBean<T> getFragmentBean() {
        return fragmentBean;
    }

    @Override
    public boolean shouldShowTitle() {
        return showTitle;
    }
}
