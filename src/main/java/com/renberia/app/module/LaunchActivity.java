/*
 * Launch screen that runs a start-up chain and then routes the user. A single-thread executor runs
 * the init check, the permission request and the session check in order, each blocking on a
 * BackgroundTask's await. A failed step shows a dialog whose buttons rerun the whole chain or
 * close the screen. After the chain, the UI thread loads a splash ad, and once the ad ends or none
 * is found, navigateNext picks the login entrance or the content screen. The adClosed flag links
 * the ad listener to onResumeView, and onPageDestroy stops the executor.
 */
package com.renberia.app.module;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravavio.tool.utils.ScreenUtils;
import com.renberia.app.App;
import com.renberia.app.R;
import com.renberia.app.base.BaseActivity;
import com.renberia.app.module.chat.ChatActivity;
import com.renberia.app.module.story.activity.StoryDetailActivity;
import com.renberia.app.module.user.activity.LoginEntranceActivity;

import core.sdk.ad.AdManager;
import app.core.advert.model.SplashAd;
import app.account.AccountManager;
import app.account.ApiCallback;
import app.account.ApiService;
import app.config.AppConfig;
import app.api.ApiError;
import app.core.ui.dialog.DialogBuilder;
import app.core.ui.dialog.impl.CommonDialog;
import core.base.tool.util.ActivityUtils;
import core.base.tool.util.BundleBuilder;
import core.base.tool.util.Log2;
import core.base.tool.util.ThreadUtils;
import core.base.tool.util.JsonUtil;
import app.base.ViewId;
import app.manager.ActionRecorder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App入口页
 */
public class LaunchActivity extends BaseActivity {

    private static final String TAG = "LaunchActivity";

    /**
     * These values match what PermissionCallback passes: 1 when every permission is granted, 0
     * when the only refusals are ones the system will not ask about again, and -1 otherwise.
     */
    private final int codeSuccess = 1;
    private final int codeNone = 0;
    private final int codeFailure = -1;

    @ViewId(id = R.id.splash_holder)
    private ImageView splashHolder;
    @ViewId(id = R.id.splash_container)
    private ViewGroup splashContainer;

    private ExecutorService executor;

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        initInBackground();
    }


    /**
     * Runs on the UI thread because the caller is the executor thread. The dialog cannot be
     * cancelled, so retry is the only way out, and it restarts the chain from the init check.
     */
    private void showInitErrorDialog() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new DialogBuilder(getContext())
                        .setLayout(R.layout.layout_normaldialog)
                        .setStyle(R.style.TranslucentDialog)
                        .setWidth((int) (ScreenUtils.getScreenWidth() * 0.8F))
                        .prepare()
                        .setCancelable(false)
                        .setPositiveText("重试")
                        .setPositiveListener(new CommonDialog.Listener() {
                            @Override
                            public void onClick(CommonDialog dialog) {
                                dialog.dismiss();
                                initInBackground();
                            }
                        })
                        .setMessage("初始化失败，请确保网络正常，稍后重试")
                        .show();
            }
        });
    }

    /**
     * Set when the splash ad reports close but isClosed() is still false. onResumeView then
     * continues navigation.
     */
    public boolean adClosed = false;

    /**
     * An anonymous account counts as already initialised. Otherwise the default login runs and
     * this thread blocks for its result. An interrupt leaves isDone false, so the caller shows the
     * init error dialog.
     */
    private boolean isInitDone() {
        boolean isDone = AccountManager.getInstance().isAnonymous();
        try {
            if (!isDone)
                isDone = new InitCheckTask(this)
                        .await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return isDone;
    }

    /**
     * Blocks until PermissionCallback settles the task with 1, 0 or -1.
     */
    private int requestPermissions() throws InterruptedException {
        return new PermissionTask(this).await();
    }

    /**
     * The session is checked only for an anonymous account in guest state; in every other case
     * this returns true without a request.
     */
    private boolean checkLoginValid() throws InterruptedException {
        boolean isDone = true;
        if (AccountManager.getInstance().isAnonymous()) {
            if (AccountManager.getInstance().isGuestState()) {
                isDone = new LoginCheckTask(this).await();
            }
        }
        return isDone;
    }

    /**
     * The executor is created lazily. onPageDestroy shuts it down and clears it, so a later call
     * builds a new one. The task ends by hopping back to the UI thread, so queryLaunchAd always runs on
     * the main thread.
     */
    private void initInBackground() {
        if (executor == null)
            executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Init, then permissions, then the session check; a failed step stops the launch
                // at its dialog.
                try {
                    if (!isInitDone()) {
                        showInitErrorDialog();
                        return;
                    }
                    int permission = requestPermissions();
                    if (permission != codeSuccess) {
                        // Result 0 means the remaining refusals can only be changed in system
                        // settings, so that message points there; -1 gets the general message.
                        showExitDialog(permission == codeNone ? "请在系统设置中为应用开启电话、麦克风和位置权限" : "应用需要电话、麦克风和位置权限才能使用");
                        return;
                    }
                    checkLoginValid();
                } catch (InterruptedException e) {
                    return;
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        queryLaunchAd();
                    }
                });
            }
        });
    }

    private void queryLaunchAd(){
        // The placeholder image is hidden before the ad is requested, leaving the container for
        // the ad.
        splashHolder.setVisibility(View.GONE);

            ActionRecorder.recordWithDetail("queryLaunchAd", "isLogin: " + AccountManager.getInstance().isGuestState());
            AdManager.getInstance().loadSplashAd(new AdManager.AdCallback<SplashAd>() {
                @Override
                public void onNoAd() {
                    ActionRecorder.recordEvent("queryLaunchAd_onNoAd");
                    // With no ad, routing happens at once.
                    navigateNext();
                }

                @Override
                public void onHasAd(final SplashAd ad) {
                    ActionRecorder.recordEvent("queryLaunchAd_onHasAd");
                    if (ad != null) {
                        ad.showIn(splashContainer, null, null);

                        ActionRecorder.recordEvent("showSplashAd");
                        ad.show(LaunchActivity.this, null, new SplashAd.Listener() {
                            @Override
                            public void onClose() {
                                ActionRecorder.recordEvent("showSplashAd_Close");
                                // onClose can arrive before the ad counts as closed. Navigation
                                // then waits for the next onResumeView instead of leaving now.
                                if (ad.isClosed()) {
                                    navigateNext();
                                } else {
                                    adClosed = true;
                                }
                            }

                            @Override
                            public void onShown(Object extra) {
                                Log2.toast("成功");
                                ActionRecorder.recordEvent("showSplashAd_Succeed");
                            }

                            @Override
                            public void onError(Object extra, ApiError err) {
                                // A failed ad show still moves the user on, after a toast and a
                                // recorded event.
                                Log2.toast("出现错误 " + err.getMessage());
                                ActionRecorder.recordWithDetail("showSplashAd_Failed", JsonUtil.toJson(err));
                                navigateNext();
                            }
                        });
                    }
                }
            });
    }

    /**
     * Only a guest-state account that has accepted the agreement (/App/IsAgreement) goes on to the
     * profile fetch and the content screens. Every other case opens LoginEntranceActivity and
     * finishes this screen.
     */
    private void navigateNext() {
        if (AccountManager.getInstance().isGuestState()) {
            if (AppConfig.getInstance().getBoolean("/App/IsAgreement", false)) {
                AccountManager.getInstance().fetchUserProfile(new ApiCallback<ApiService.Response>() {
                    @Override
                    public void onSuccess(ApiService.Response value) {
                        App.userInfo = value;

                        // The launch intent itself is re-targeted, so extras and data it arrived
                        // with, such as a deep link uri, reach the next screen.
                        Uri uri = getIntent().getData();
                        Intent intent = getIntent();

                        if (!AppConfig.getInstance().getBoolean("/App/IsCompleteKeyBehavior", false)) {
                            intent.setClass(
                                    getContext(),
                                    value.showDescriptionPage ? StoryDetailActivity.class : ChatActivity.class);
                            intent.putExtras(BundleBuilder.create().put("StoryName", value.workName).build());
                        } else {
                            intent.setClass(getContext(), MainActivity.class);
                        }
                        if (uri != null) {
                            intent.setData(uri);
                        }
                        // The content-screen path does not call finish; clearing the task removes
                        // this screen instead.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ActivityUtils.startActivity(intent);
                    }

                    @Override
                    public void onError(ApiError error) {
                        // 网络出问题先跳过
                        onSuccess(new ApiService.Response(true, 20, "花仙爱上我"));
                    }
                });

            } else {
                ActivityUtils.startActivity(LoginEntranceActivity.class);
                LaunchActivity.this.finish();
            }
        } else {
            ActivityUtils.startActivity(LoginEntranceActivity.class);
            LaunchActivity.this.finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_launch;
    }

    /**
     * The message comes from the permission step. Exit finishes the screen, and "我知道了" reruns the
     * whole chain, which asks for permissions again.
     */
    private void showExitDialog(final String msg){
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new DialogBuilder(getContext())
                        .setLayout(R.layout.layout_normaldialog)
                        .setStyle(R.style.TranslucentDialog)
                        .setWidth((int) (ScreenUtils.getScreenWidth() * 0.8F))
                        .prepare()
                        .setCancelable(false)
                        .setNegativeText("退出应用")
                        .setNegativeListener(new CommonDialog.Listener() {
                            @Override
                            public void onClick(CommonDialog dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setPositiveText("我知道了")
                        .setPositiveListener(new CommonDialog.Listener() {
                            @Override
                            public void onClick(CommonDialog dialog) {
                                dialog.dismiss();
                                initInBackground();
                            }
                        })
                        .setMessage(msg)
                        .show();
            }
        });
    }

    /**
     * shutdownNow interrupts the worker thread if a launch step is still running.
     */
    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
    }

    /**
     * Picks up a navigation deferred by the ad's onClose listener, clearing the flag first so it
     * runs once.
     */
    @Override
    public void onResumeView() {
        super.onResumeView();
        if (adClosed) {
            adClosed = false;
            navigateNext();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher tap that starts this screen on top of an existing task is closed at once, so
        // the running app shows instead of a second launch flow.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The home key is swallowed; back is handled normally.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
