/*
 * Runs every screen's setup in a fixed order and maps Activity callbacks onto simpler hooks that
 * subclasses override. onCreate hands the intent extras to onInitArguments, inflates and binds the
 * layout so @ViewId fields are filled before onInitView, and then looks up the title bar. onResume
 * and onPause keep ActivityControl's record of the foreground screen and the waiting-ad manager's
 * resume/pause pair in step, and a due waiting ad is shown over the current screen.
 */
package com.renberia.app.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.renberia.app.R;
import com.renberia.app.module.LaunchActivity;
import com.renberia.app.widget.TitleBar;

import app.api.ApiError;
import app.base.Pages;
import app.core.advert.model.SplashAd;
import app.manager.ActivityControl;
import app.manager.AwaitAdvertisingManager;
import core.sdk.ad.AdManager;

/**
 * 界面基类：加载 getLayoutId() 的布局，绑定 @ViewId 字段，再按时机调用钩子：
 * onInitArguments → onInitView → setupTitleBar（界面里有 R.id.titleBar 时），
 * onPageShow/onPageHide（onStart/onStop），onResumeView/onPauseView，onPageDestroy。
 */
public abstract class BaseActivity extends FragmentActivity {

    private View contentView;
    private TitleBar titleBar;

    public abstract int getLayoutId();

    //region 钩子
    public void onInitArguments(Bundle arguments) {
    }

    public void onInitView(Bundle savedInstanceState) {
    }

    public void setupTitleBar(TitleBar titleBar) {
    }

    public void onPageShow() {
    }

    public void onPageHide() {
    }

    public void onResumeView() {
    }

    public void onPauseView() {
    }

    public void onPageDestroy() {
    }
    //endregion

    //region Activity 生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Subclasses always receive a Bundle, empty when the intent carried no extras.
        onInitArguments(extras != null ? extras : new Bundle());
        // Inflating with a null parent drops the layout root's own layout params; setContentView
        // then sizes it to the window.
        contentView = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(contentView);
        Pages.bindViews(this, contentView);
        onInitView(savedInstanceState);
        // Called last so setupTitleBar runs after onInitView; the returned bar is not needed here.
        getTitleBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        onPageShow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 回到前台：先问等待广告是否到期，再把自己记为前台界面
        // LaunchActivity's own splash covers the cold start
        if (AwaitAdvertisingManager.Companion.getInstance().resumeActivity() && !(this instanceof LaunchActivity)) {
            showAwaitAd();
        }
        ActivityControl.Companion.getInstance().add(this);
        onResumeView();
    }

    @Override
    protected void onPause() {
        // The reverse of onResume: the subclass hook runs first, then this screen leaves
        // ActivityControl and the ad manager is told of the pause, and super runs last.
        onPauseView();
        ActivityControl.Companion.getInstance().remove(this);
        AwaitAdvertisingManager.Companion.getInstance().pauseActivity();
        super.onPause();
    }

    @Override
    protected void onStop() {
        onPageHide();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        onPageDestroy();
        super.onDestroy();
    }
    //endregion

    /**
     * The splash ad after a long background, over this screen in a full-screen container that is
     * removed when the ad closes. No fill shows nothing.
     */
    private void showAwaitAd() {
        AdManager.getInstance().loadSplashAd(new AdManager.AdCallback<SplashAd>() {
            @Override
            public void onNoAd() {
            }

            @Override
            public void onHasAd(SplashAd ad) {
                final FrameLayout container = new FrameLayout(getContext());
                // Clickable so taps on the ad container are consumed instead of reaching the
                // screen underneath.
                container.setClickable(true);
                // addContentView layers the container above the existing content, which stays in
                // place beneath it.
                addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ad.showIn(container, null, null);
                ad.show(BaseActivity.this, null, new SplashAd.Listener() {
                    @Override
                    public void onShown(Object extra) {
                    }

                    @Override
                    public void onClose() {
                        ((ViewGroup) container.getParent()).removeView(container);
                    }

                    @Override
                    public void onError(Object extra, ApiError err) {
                        ((ViewGroup) container.getParent()).removeView(container);
                    }
                });
            }
        });
    }

    //region 子类可用
    public Context getContext() {
        return this;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * The title bar on this screen (id titleBar), or null. The first call that finds it hands it
     * to setupTitleBar.
     */
    public TitleBar getTitleBar() {
        // The lookup repeats on each call until the bar is found; once it is cached, setupTitleBar
        // is not called again.
        if (titleBar == null) {
            TitleBar found = findViewById(R.id.titleBar);
            if (found != null) {
                titleBar = found;
                setupTitleBar(found);
            }
        }
        return titleBar;
    }

    public FragmentManager getContainerFragmentManager() {
        return getSupportFragmentManager();
    }

    /** Leaves the screen as the back key would. */
    public void navigateBack() {
        onBackPressed();
    }

    public void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void hideKeyboard(View view) {
        // Flags 0 hide the keyboard unconditionally for the window that holds the given view.
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    //endregion
}
