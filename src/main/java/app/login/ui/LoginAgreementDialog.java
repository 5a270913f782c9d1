/*
 * Shows the agreement prompt as a centered dialog whose text carries two clickable titles. Each
 * title fetches the user or privacy agreement through AccountManager.fetchTemplate and passes the
 * text to the LoginEntranceFragment.LoginEntranceListener host. Agreeing writes "/App/IsFirst" and
 * "/App/IsAgreement" as true in AppConfig and closes the dialog; declining finishes the task's
 * activities and ends the process. A ConfigListener on "/App/IsAgreement" also closes the dialog.
 * onDestroy unregisters that listener and ends the process unless the key reads true or the
 * activity is changing configuration.
 */
package app.login.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravavio.tool.utils.ScreenUtils;
import com.dravavio.tool.utils.SpanUtils;
import com.dravavio.tool.utils.ToastUtils;

import app.account.AccountManager;
import app.account.ApiCallback;
import app.base.BaseDialogFragment;
import app.base.ViewId;
import app.constant.ConfigKeys;
import app.api.ApiError;
import app.api.data.model.MessageText;
import app.config.AppConfig;
import app.config.ConfigListener;
import core.base.tool.util.Log2;
import core.base.tool.util.ResUtils;

public class LoginAgreementDialog extends BaseDialogFragment {
    @ViewId(id = com.renberia.app.R.id.title)
    public TextView titleView;

    @ViewId(id = com.renberia.app.R.id.agreement_des)
    public TextView agreementView;

    @ViewId(id = com.renberia.app.R.id.button_fist)
    public TextView agreeButton;

    @ViewId(id = com.renberia.app.R.id.button_second)
    public TextView declineButton;

    /**
     * The fragment tag that LoginEntranceFragment passes to show.
     */
    public static final String TAG = "LoginAgreementFragment";

    /**
     * Kept so that onDestroy can unregister the same instance that onViewCreated registered.
     */
    private ConfigListener mConfigListener;

    @Override
    public void onPageCreate(Bundle savedInstanceState) {
        super.onPageCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        // LinkMovementMethod lets taps reach the click spans set on agreementView below. Without
        // it, the two titles do not respond.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        // Closes the dialog once /App/IsAgreement becomes exactly "true", whichever code writes
        // it, then removes itself so it fires only once (onDestroy removes it otherwise). equals is
        // called on key and value, so neither may be null.
        mConfigListener = new ConfigListener() {
            @Override
            public void onChanged(String key, String value) {
                if (key.equals("/App/IsAgreement") && value.equals("true")) {
                    closeDialog();
                    AppConfig.getInstance().removeListener("/App/IsAgreement", this);
                }
            }
        };
        AppConfig.getInstance().addListener("/App/IsAgreement", mConfigListener);

        // Built once as a span chain: the lead text, the user agreement title with its color and
        // click span, a connector, the privacy title set up the same way, and a closing paragraph
        // asking the user to press agree.
        agreementView.setText(new SpanUtils().append("感谢您信任并使用星河阅读！依据最新法律要求，我们特向您推送文本提示。\n\n" + "在您同意并授权的基础上，我们会依据您使用软件的具体功能收集使用信息，请您仔细阅读并深刻理解")
                .append("《用户协议》").setForegroundColor(ResUtils.getColor(com.renberia.app.R.color.colorQiWuSdkPrimary)).setClickSpan(ResUtils.getColor(com.renberia.app.R.color.colorQiWuSdkPrimary), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On success the fetched content goes to the host's onUserAgreementLoaded.
                        // A failure only shows a toast and leaves the dialog open.
                        AccountManager.getInstance().fetchTemplate(ConfigKeys.USER_AGREEMENT, new ApiCallback<MessageText>() {
                            @Override
                            public void onError(ApiError e) {
                                ToastUtils.show("获取协议失败");
                            }

                            @Override
                            public void onSuccess(MessageText r) {
                                Log2.info("获取协议文本" + r.getContent());
                                findListener(LoginEntranceFragment.LoginEntranceListener.class).onUserAgreementLoaded(r.getContent());

                            }
                        });
                    }
                }).append("和").append("《隐私协议》").setForegroundColor(ResUtils.getColor(com.renberia.app.R.color.colorQiWuSdkPrimary)).setClickSpan(ResUtils.getColor(com.renberia.app.R.color.colorQiWuSdkPrimary), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log2.debug("隐私协议被点击");
                        // Follows the same flow as the user agreement link, but uses
                        // ConfigKeys.PRIVACY_AGREEMENT and onPrivacyLoaded.
                        AccountManager.getInstance().fetchTemplate(ConfigKeys.PRIVACY_AGREEMENT, new ApiCallback<MessageText>() {
                            @Override
                            public void onError(ApiError e) {
                                ToastUtils.show("获取协议失败");
                            }

                            @Override
                            public void onSuccess(MessageText r) {
                                Log2.info("获取协议文本" + r.getContent());
                                findListener(LoginEntranceFragment.LoginEntranceListener.class).onPrivacyLoaded(r.getContent());

                            }
                        });
                    }
                }).append("，我们会依法全力保护您的个人信息安全。\n\n" + "如果您已阅读此协议，请点击“同意”后使用我们的产品和服务。").create());

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With IsFirst set to true, LoginEntranceFragment skips this dialog on later
                // entries. IsAgreement is written before closeDialog so that onDestroy reads true
                // and does not end the process.
                AppConfig.getInstance().putString("/App/IsFirst", String.valueOf(true));
                AppConfig.getInstance().putString("/App/IsAgreement", String.valueOf(true));
                closeDialog();
            }
        });
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity. System.exit(0) then ends the process without reaching onDestroy's
                // check.
                getActivity().finishAffinity();
                System.exit(0);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return com.renberia.app.R.layout.layout_login_agreement;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), com.renberia.app.R.style.TranslucentDelegateDialog);
        WindowManager.LayoutParams windowLayoutParams = dialog.getWindow().getAttributes();
        // The width is 80.6% of ScreenUtils.getScreenWidth(), truncated: 1080 gives 870. The height follows the
        // content.
        windowLayoutParams.width = (int) (ScreenUtils.getScreenWidth() * 0.806);
        windowLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(windowLayoutParams);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Touches outside no longer dismiss the dialog. The back key still can, and that path goes
        // through the exit check in onDestroy.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppConfig.getInstance().removeListener("/App/IsAgreement", mConfigListener);
        // Any destroy while IsAgreement is not true exits, whether by back press or by decline. A
        // missing key reads as false, so it exits too. A configuration change recreates the dialog.
        if (!getActivity().isChangingConfigurations() && !AppConfig.getInstance().getBoolean("/App/IsAgreement", false)) {
            getActivity().finishAffinity();
            System.exit(0);
        }
    }

}
