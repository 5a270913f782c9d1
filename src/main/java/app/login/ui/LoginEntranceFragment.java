/*
 * Runs the login entry page. On setup it resets "/App/IsAgreement" to false in AppConfig and,
 * unless "/App/IsFirst" is true, shows LoginAgreementDialog over the top activity. The first login
 * button needs the agreement checkbox ticked; it then stores the agreement, records it with
 * Analytics and calls startLogin. startLogin chains AccountManager.loginAsDefault and refreshToken
 * behind one loading dialog. Login outcomes and the second button are handed to a
 * LoginEntranceListener host found by findListener, and the two links in the agreement text fetch
 * the agreement texts for that host.
 */
package app.login.ui;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.client.app.entity.RecordFields;
import com.dravavio.tool.utils.SpanUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;

import app.account.AccountManager;
import app.account.ApiCallback;
import app.analytics.Analytics;
import app.base.BaseActivity2;
import app.base.ViewId;
import app.constant.ConfigKeys;
import app.manager.AppCodeManager;
import app.manager.reporte.ReportedActionManager;
import app.api.ApiError;
import app.api.data.model.MessageText;
import app.config.AppConfig;
import app.config.ConfigListener;
import core.base.tool.util.ActivityUtils;
import core.base.tool.util.AppContextHolder;
import core.base.tool.util.Log2;
import core.base.tool.util.ResUtils;
import core.base.tool.util.ThreadUtils;
import app.widget.LoadingDialog;

public class LoginEntranceFragment extends BaseActivity2 {

    @ViewId(id = R.id.firstTypeLoginView)
    private TextView firstLoginView;

    @ViewId(id = R.id.secondTypeLoginView)
    private TextView secondLoginView;

    @ViewId(id = R.id.agreementTextView)
    private TextView agreementTextView;

    @ViewId(id = R.id.agreementView)
    private CheckBox agreementCheckBox;

    /**
     * Callbacks for the host page. LoginAgreementDialog also calls the host through this interface
     * to deliver the fetched agreement texts.
     */
    public interface LoginEntranceListener {
        /**
         * Receives the user agreement text fetched when its link is tapped, on this page or in
         * LoginAgreementDialog.
         */
        void onUserAgreementLoaded(String text);

        /**
         * Receives the privacy agreement text in the same way.
         */
        void onPrivacyLoaded(String text);

        /**
         * Called when the second login view is tapped. The agreement checkbox is not checked
         * first.
         */
        void onSecondLoginClick();

        /**
         * Posted to the UI thread after both the default login and the token refresh succeed.
         */
        void onLoginSuccess();

        /**
         * Posted to the UI thread when either step fails with code "NeedAccountLogin", or when the
         * token refresh fails with sub-code "30037".
         */
        void onAccountRequired();
    }

    /**
     * Shows a toast asking the user to tick the agreement box, and returns false, when the box is
     * unticked.
     */
    private boolean isAgreementChecked() {
        if (!agreementCheckBox.isChecked()) {
            ToastUtils.show("请勾选页面下方的“我已阅读并同意《用户协议》与《用户隐私协议》”");
            return false;
        }
        return true;
    }

    /**
     * The null check makes this do nothing when no host implements the interface.
     * notifyLoginSuccess follows the same rule.
     */
    private void notifyAccountRequired() {
        if (findListener(LoginEntranceListener.class) != null) {
            findListener(LoginEntranceListener.class).onAccountRequired();
        }
    }

    private void notifyLoginSuccess() {
        if (findListener(LoginEntranceListener.class) != null) {
            findListener(LoginEntranceListener.class).onLoginSuccess();
        }
    }

    /**
     * One loading dialog spans both requests. A successful loginAsDefault leaves it showing and
     * calls refreshToken; only a loginAsDefault error or a refreshToken result dismisses it. Host
     * notifications are posted to the UI thread, while toasts and the dismissal run on the
     * callback's own thread.
     */
    private void startLogin() {
        //打开加载框
        final LoadingDialog dialog = new LoadingDialog(getContext()).setMessage("登录中...");
        dialog.showLoading();
        //登录账号
        AccountManager.getInstance().loginAsDefault(new ApiCallback<Void>() {
            @Override
            public void onError(ApiError e) {
                Log2.info("激活失败");
                dialog.dismiss();
                ToastUtils.show(e.getMessage());
                // The constant is on the left, so a null code compares false instead of throwing.
                if ("NeedAccountLogin".equals(e.getCode())) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyAccountRequired();
                        }
                    });

                }
            }

            @Override
            public void onSuccess(Void r) {
                // Activation is reported before the token refresh, so it is recorded even if the
                // refresh then fails.
                ReportedActionManager.Companion.getInstance().updateAction(RecordFields.ACTIVITON, "");
                AccountManager.getInstance().refreshToken(new ApiCallback<Void>() {
                    @Override
                    public void onError(ApiError e) {
                        dialog.dismiss();
                        ToastUtils.show(e.getMessage());
                        if ("NeedAccountLogin".equals(e.getCode()) || "30037".equals(e.getSubCode())) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyAccountRequired();
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(Void refreshResult) {
                        dialog.dismiss();
                        // The push id is updated only after both calls have succeeded, and before
                        // the host is told.
                        AppCodeManager.Companion.getInstance().updatePushId();
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyLoginSuccess();
                            }
                        });
                    }
                });

            }
        });
    }

    @Override
    public void onPageCreate(Bundle savedInstanceState) {
        super.onPageCreate(savedInstanceState);
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        // A missing key reads false, so the dialog shows until its agree button has stored IsFirst
        // as true.
        boolean isFirst = AppConfig.getInstance().getBoolean("/App/IsFirst", false);
        // Reset on each setup, so IsAgreement is true only after a later write by the dialog's
        // agree button or this page's login button.
        AppConfig.getInstance().putString("/App/IsAgreement", String.valueOf(false));
        if (!isFirst) {
            // The top activity must be a FragmentActivity, or the cast throws ClassCastException.
            // show commits the fragment transaction asynchronously, so the dialog appears after
            // this method returns.
            new LoginAgreementDialog().show(((FragmentActivity) ActivityUtils.getTopActivity()).getSupportFragmentManager(), LoginAgreementDialog.TAG);
        }
        boolean isAgreement = AppConfig.getInstance().getBoolean("/App/IsAgreement", false);
        AppConfig.getInstance().putString("/App/IsAgreement", String.valueOf(isAgreement));
        // Unticking writes false and ticking writes nothing, so the box alone never records
        // agreement.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    AppConfig.getInstance().putString("/App/IsAgreement", String.valueOf(isChecked));
                }
            }
        });
        ConfigListener configListener = new ConfigListener() {
            @Override
            public void onChanged(String key, final String value) {
                if (key.equals("/App/IsAgreement")) {
                    agreementCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!agreementCheckBox.isChecked() && Boolean.parseBoolean(value)) {
                            }
                        }
                    });
                }
            }
        };
        AppConfig.getInstance().addListener("/App/IsAgreement", configListener);
        firstLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAgreementChecked()) {
                    // The listener is removed before true is written, so it does not react to that
                    // write.
                    AppConfig.getInstance().removeListener("/App/IsAgreement", configListener);
                    AppConfig.getInstance().putString("/App/IsAgreement", String.valueOf(true));
                    // Runs only after the checkbox check passes, and receives the application
                    // context rather than this page.
                    Analytics.getInstance().trackAgreement(AppContextHolder.getContext());
                    startLogin();
                }
            }
        });
        secondLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findListener(LoginEntranceFragment.LoginEntranceListener.class).onSecondLoginClick();
            }
        });

        // Required for the click spans on the two titles to receive taps.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // The two links repeat LoginAgreementDialog's fetch flow: the text goes to the host on
        // success, and a failure shows a toast.
        agreementTextView.setText(new SpanUtils()
                .append("我已阅读并同意")
                .append("《用户协议》").setForegroundColor(ResUtils.getColor(R.color.colorQiWuSdkPrimary))
                .setClickSpan(ResUtils.getColor(R.color.colorQiWuSdkPrimary), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AccountManager.getInstance().fetchTemplate(ConfigKeys.USER_AGREEMENT, new ApiCallback<MessageText>() {
                            @Override
                            public void onError(ApiError e) {
                                ToastUtils.show("获取协议失败");
                            }

                            @Override
                            public void onSuccess(MessageText r) {
                                Log2.info("获取协议文本" + r.getContent());
                                findListener(LoginEntranceListener.class).onUserAgreementLoaded(r.getContent());

                            }
                        });
                    }
                })
                .append("与")
                .append("《隐私协议》").setForegroundColor(ResUtils.getColor(R.color.colorQiWuSdkPrimary))
                .setClickSpan(ResUtils.getColor(R.color.colorQiWuSdkPrimary), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log2.debug("隐私协议被点击");
                        AccountManager.getInstance().fetchTemplate(ConfigKeys.PRIVACY_AGREEMENT, new ApiCallback<MessageText>() {
                            @Override
                            public void onError(ApiError e) {
                                ToastUtils.show("获取协议失败");
                            }

                            @Override
                            public void onSuccess(MessageText r) {
                                Log2.info("获取协议文本" + r.getContent());
                                findListener(LoginEntranceListener.class).onPrivacyLoaded(r.getContent());

                            }
                        });
                    }
                })
                .create());
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        AppConfig.getInstance().getBoolean("/App/IsAgreement", false);

    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_login_entrance;
    }
}
