/*
 * Base page built on Fragment. onCreate reads the arguments and calls onPageCreate, and
 * onCreateView inflates getLayoutId(). onViewCreated binds the @ViewId fields through Pages, runs
 * onInitView, then looks up the title bar so that initTitleBar runs after the views are set.
 * onStart and onStop work with onHiddenChanged so that onPageShow and onPageHide fire once per
 * real change of visibility. onDestroyView clears the root view, title bar and load flag, so a
 * recreated view binds and loads again. Services come from a static registry shared by all pages,
 * with a search of the hosts when none is registered.
 */
package app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.renberia.app.R;
import com.renberia.app.widget.TitleBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面基类（一个 Fragment）：加载 getLayoutId() 的布局，绑定 @ViewId 字段，再按时机调用钩子：
 * onReadArguments → onPageCreate → onInitView → initTitleBar（布局里有 R.id.titleBar 时），
 * onPageShow/onPageHide（可见性，含 hide/show），onPageResume/onPagePause，onPageDestroy（视图销毁）。
 */
public abstract class BaseActivity2 extends Fragment {

    /**
     * Static, so a service registered once is seen by every page; entries are not removed when
     * pages go away.
     */
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    private View rootView;
    private TitleBar titleBar;
    /**
     * Set by shouldLoad and reset in onDestroyView, so a page whose view is recreated loads again.
     */
    private boolean loaded;

    public abstract int getLayoutId();

    //region 钩子
    public void onReadArguments(Bundle arguments) {
    }

    public void onPageCreate(Bundle savedInstanceState) {
    }

    public void onInitView(Bundle savedInstanceState) {
    }

    public void initTitleBar(TitleBar titleBar) {
    }

    public void onPageShow() {
    }

    public void onPageHide() {
    }

    public void onPageResume() {
    }

    public void onPagePause() {
    }

    public void onPageDestroy() {
    }
    //endregion

    //region Fragment 生命周期
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses always get a Bundle, an empty one when no arguments were set, so they need no
        // null check.
        onReadArguments(getArguments() != null ? getArguments() : new Bundle());
        onPageCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes before onInitView, so the @ViewId fields are filled when the subclass sets
        // up its views.
        bindViews();
        onInitView(savedInstanceState);
        // Called for its side effect: it finds the title bar and runs initTitleBar once, after
        // onInitView.
        getTitleBar();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A page hidden by a transaction stays invisible when it starts, so onPageShow waits for
        // onHiddenChanged.
        if (!isHidden()) {
            onPageShow();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Before STARTED, onStart handles visibility; reacting here as well would fire the show
        // hook twice.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            if (hidden) {
                onPageHide();
            } else {
                onPageShow();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onPageResume();
    }

    @Override
    public void onPause() {
        // On the way down the hook runs before super, the reverse of the order used on the way up.
        onPagePause();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Mirrors onStart: a hidden page already got onPageHide from onHiddenChanged, so it is not
        // sent again.
        if (!isHidden()) {
            onPageHide();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Runs while rootView and titleBar are still set, so subclasses can still reach their
        // views when releasing them.
        onPageDestroy();
        titleBar = null;
        rootView = null;
        loaded = false;
        super.onDestroyView();
    }
    //endregion

    //region 子类可用
    /** Binds the @ViewId fields again (e.g. after views were replaced). */
    public void bindViews() {
        Pages.bindViews(this, rootView);
    }

    public View getRootView() {
        return rootView;
    }

    public <T extends View> T findView(int id) {
        // Valid only between onCreateView and onDestroyView; rootView is null outside that span.
        return rootView.findViewById(id);
    }

    /**
     * The title bar in this page's layout (id titleBar), or null. The first call that finds it
     * hands it to initTitleBar.
     */
    public TitleBar getTitleBar() {
        // The title bar is cached after the first call that finds it. A miss is not cached and is
        // searched again on the next call, so initTitleBar runs at most once per view.
        if (titleBar == null && rootView != null) {
            TitleBar found = rootView.findViewById(R.id.titleBar);
            if (found != null) {
                titleBar = found;
                initTitleBar(found);
            }
        }
        return titleBar;
    }

    /** True the first time it is asked after the view was created: load the data once. */
    public boolean shouldLoad() {
        // The first call after the view is created returns true and later calls return false,
        // until onDestroyView resets the flag.
        if (loaded) {
            return false;
        }
        loaded = true;
        return true;
    }

    /** The nearest host implementing the type: parent fragments outwards, then the activity. */
    public <T> T findListener(Class<T> type) {
        return Pages.findHost(this, type);
    }

    /** Registers the object that getService hands out for the type. */
    public static <T> void registerService(Class<T> type, T service) {
        SERVICES.put(type, service);
    }

    /** The service registered for the type, or else a host providing it, or null. */
    public <T> T getService(Class<T> type) {
        // A registered service wins over any host that also implements the type.
        Object service = SERVICES.get(type);
        return service != null ? type.cast(service) : findListener(type);
    }

    /** Leaves the page as the back key would. */
    public void close() {
        // Skipped when the page is detached, because there is no activity to go back in.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    public void hideKeyboard() {
        // Does nothing before the view exists or after it is destroyed.
        if (rootView != null) {
            InputMethodManager manager = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }
    //endregion
}
