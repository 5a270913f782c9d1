/*
 * Runs phone-and-code sign-in. onInitView wires the send-code and login buttons and builds the
 * agreement line with two clickable spans. Both buttons read the phone through phone(), which
 * shows a toast and returns null for an invalid number. sendCode disables its button while the
 * request is out, and login shows a loading dialog until AccountManager answers. Login success and
 * the fetched agreement texts go to the nearest host implementing LoginListener, found through
 * findListener.
 */
package app.login.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravavio.tool.utils.SpanUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;

import app.account.AccountManager;
import app.account.ApiCallback;
import app.api.ApiError;
import app.api.data.model.MessageText;
import app.base.BaseActivity2;
import app.base.ViewId;
import app.constant.ConfigKeys;
import app.widget.LoadingDialog;
import core.base.tool.util.PhoneUtils;
import core.base.tool.util.ResUtils;

/**
 * Account login: a phone number and the code sent to it. The outcome and the two agreement
 * links go to the host's LoginListener.
 */
public class LoginFragment extends BaseActivity2 {

    @ViewId(id = R.id.inputPhoneView)
    private EditText phoneInput;

    @ViewId(id = R.id.inputCodeView)
    private EditText codeInput;

    @ViewId(id = R.id.sendCodeView)
    private TextView sendCodeView;

    @ViewId(id = R.id.loginView)
    private View loginView;

    @ViewId(id = R.id.agreementTextView)
    private TextView agreementTextView;

    /**
     * Implemented by the host: the two agreement methods receive the fetched text content, and
     * onLoginSuccess follows a successful login.
     */
    public interface LoginListener {
        void onUserAgreementClick(String url);

        void onPrivacyClick(String url);

        void onLoginSuccess();
    }

    private String phone() {
        // Trims first so surrounding spaces do not fail the phone check.
        String phone = phoneInput.getText().toString().trim();
        if (!PhoneUtils.isPhoneNumber(phone)) {
            ToastUtils.show("请输入正确的手机号");
            return null;
        }
        return phone;
    }

    private void sendCode(String phone) {
        // The button stays disabled until the request answers either way, so repeated taps cannot
        // send several codes at once.
        sendCodeView.setEnabled(false);
        AccountManager.getInstance().sendCode(phone, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void value) {
                ToastUtils.show("验证码发送成功");
                sendCodeView.setEnabled(true);
            }

            @Override
            public void onError(ApiError error) {
                ToastUtils.show(error.getMessage());
                sendCodeView.setEnabled(true);
            }
        });
    }

    private void login(String phone, String code) {
        // The dialog is dismissed in both outcomes, so it cannot stay up after a failure.
        final LoadingDialog dialog = new LoadingDialog(getContext()).setMessage("登录中...");
        dialog.showLoading();
        AccountManager.getInstance().loginWithPassword(phone, code, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void value) {
                dialog.dismiss();
                findListener(LoginListener.class).onLoginSuccess();
            }

            @Override
            public void onError(ApiError error) {
                dialog.dismiss();
                ToastUtils.show(error.getMessage());
            }
        });
    }

    /**
     * A link that fetches the agreement text on tap and hands it to the listener.
     */
    private View.OnClickListener agreementLink(final String key, final boolean isPrivacy) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches on every tap; nothing is cached, so two taps make two requests.
                AccountManager.getInstance().fetchTemplate(key, new ApiCallback<MessageText>() {
                    @Override
                    public void onSuccess(MessageText text) {
                        // isPrivacy picks which listener method receives the fetched content.
                        if (isPrivacy) {
                            findListener(LoginListener.class).onPrivacyClick(text.getContent());
                        } else {
                            findListener(LoginListener.class).onUserAgreementClick(text.getContent());
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        ToastUtils.show("获取协议失败");
                    }
                });
            }
        };
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phone();
                if (phone != null) {
                    sendCode(phone);
                }
            }
        });
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phone();
                String code = codeInput.getText().toString().trim();
                // phone() has already shown its own toast for an invalid number. So only a valid
                // phone with an empty code gets the empty-code toast, and login needs both.
                if (phone != null && TextUtils.isEmpty(code)) {
                    ToastUtils.show("验证码不能为空");
                } else if (phone != null) {
                    login(phone, code);
                }
            }
        });
        int color = ResUtils.getColor(R.color.colorQiWuSdkPrimary);
        // LinkMovementMethod is what lets the click spans receive taps.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Each agreement title gets the primary colour and its own link, built from its template
        // id and a flag that picks the listener method.
        agreementTextView.setText(new SpanUtils()
                .append("登录即表示同意")
                .append("《用户协议》").setForegroundColor(color).setClickSpan(color, false, agreementLink(ConfigKeys.USER_AGREEMENT, false))
                .append("与")
                .append("《隐私协议》").setForegroundColor(color).setClickSpan(color, false, agreementLink(ConfigKeys.PRIVACY_AGREEMENT, true))
                .create());
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_login;
    }
}
