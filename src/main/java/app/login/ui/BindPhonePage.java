/*
 * Runs a phone-binding screen. The user types a phone number and a code, asks for the code to be
 * sent, and then submits both through AccountManager.loginWithCode; on success a BindPhoneListener
 * host is told. Text watchers on both fields control whether the bind button is enabled and when
 * the clear buttons appear, and the click handlers validate input before any request. A successful
 * send starts a 60-second CountDownTimer, held in countDownTimer, which relabels the send view
 * each second and re-enables it at the end.
 */
package app.login.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;
import com.renberia.app.widget.TitleBar;

import app.account.AccountManager;
import app.account.ApiCallback;
import app.base.BaseActivity2;
import app.base.ViewId;
import app.api.ApiError;
import app.api.UserInfo;
import core.base.tool.util.PhoneUtils;
import core.base.tool.util.ThreadUtils;
import app.widget.LoadingDialog;

public class BindPhonePage extends BaseActivity2 {

    @ViewId(id = R.id.inputPhoneView)
    private EditText phoneInput;

    @ViewId(id = R.id.inputCodeView)
    private EditText codeInput;

    @ViewId(id = R.id.sendCodeView)
    private TextView sendCodeView;

    @ViewId(id = R.id.bindView)
    private View bindButton;


    @ViewId(id = R.id.inputPhoneViewClose)
    private View phoneClearButton;

    @ViewId(id = R.id.inputCodeViewClose)
    private View codeClearButton;

    /**
     * The one resend timer, or null before the first successful send. cancelCountdown stops it
     * both before a new timer starts and when the page is destroyed.
     */
    private CountDownTimer countDownTimer;

    /**
     * Implemented by the host that findListener locates. bindPhone calls onBindSuccess after the
     * server accepts the phone and code.
     */
    public interface BindPhoneListener {
        void onBindSuccess();
    }

    private void bindPhone() {
        AccountManager.getInstance().loginWithCode(phoneInput.getText().toString(), codeInput.getText().toString(), new ApiCallback<UserInfo>() {

            // The instance initializer runs while this callback is built as an argument, so the
            // loading dialog is already showing when loginWithCode starts. Both outcomes dismiss
            // it.
            public final LoadingDialog dialog = new LoadingDialog(getContext()).setMessage("绑定中...");

            {
                dialog.showLoading();
            }

            @Override
            public void onError(ApiError e) {
                dialog.dismiss();
                ToastUtils.show(e.getMessage());
            }

            @Override
            public void onSuccess(UserInfo r) {
                dialog.dismiss();
                ToastUtils.show("绑定成功");
                findListener(BindPhoneListener.class).onBindSuccess();
            }
        });
    }

    /**
     * Binding is enabled once the phone field holds at least 2 characters and the code field at
     * least 4. For example, "13" with "1234" enables it, while "13" with "123" does not. Only
     * lengths are checked here; the click handler checks the phone format.
     */
    private void refreshBindButton() {
        if (phoneInput.getText().length() > 1 && codeInput.getText().length() >= 4) {
            setBindEnabled(true);
        } else {
            setBindEnabled(false);
        }
    }

    /**
     * Rejects only a code that is empty after trimming, so "  " fails with a toast and any other
     * non-blank text passes.
     */
    private boolean checkCode() {
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("验证码不能为空");
            return false;
        }
        return true;
    }

    /**
     * Runs before the send request, so further taps are ignored while it is pending. It is
     * re-enabled by onError, or after a successful send by the timer's onFinish.
     */
    private void disableSendCode() {
        sendCodeView.setText("...");
        sendCodeView.setEnabled(false);
    }

    private void enableSendCode() {
        sendCodeView.setText("发送验证码");
        sendCodeView.setEnabled(true);
    }

    /**
     * Integer division truncates to whole seconds, so 59,400 ms left shows 59.
     */
    private void showCountdown(long ms) {
        sendCodeView.setText(String.format("%s秒后重发", ms / 1000));
    }

    /**
     * Both result handlers post their view work through ThreadUtils.runOnUiThread. This means
     * enableSendCode and the creation of the CountDownTimer happen on the UI thread.
     */
    private void requestCode() {
        disableSendCode();
        AccountManager.getInstance().sendCode(phoneInput.getText().toString(), new ApiCallback<Void>() {
            public final LoadingDialog dialog = new LoadingDialog(getContext()).setMessage("Loading...");

            {
                dialog.showLoading();
            }

            @Override
            public void onError(ApiError e) {
                dialog.dismiss();
                ToastUtils.show(e.getMessage());
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        enableSendCode();
                    }
                });
            }

            @Override
            public void onSuccess(Void r) {
                dialog.dismiss();
                ToastUtils.show("验证码发送成功");
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startCountdown();
                    }
                });
            }
        });
    }

    /**
     * Spaces around the number are ignored. An empty value and a value that
     * PhoneUtils.isPhoneNumber rejects each show their own toast.
     */
    private boolean isPhoneValid() {
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("手机号不能为空");
            return false;
        }
        if (!PhoneUtils.isPhoneNumber(phone)) {
            ToastUtils.show("请输入正确的手机号");
            return false;
        }
        return true;
    }

    /**
     * The && stops at the first failure, so only one toast appears.
     */
    private boolean isAllValid() {
        return isPhoneValid() && checkCode();
    }

    /**
     * Below Android M (API 23) this method changes nothing, so the button keeps its current state.
     * When disabled, a semi-transparent white foreground dims the button; enabling removes it.
     */
    private void setBindEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bindButton.setEnabled(enabled);
            if (enabled) {
                bindButton.setForeground(null);
            } else {
                bindButton.setForeground(new ColorDrawable(Color.parseColor("#90FFFFFF")));
            }
        }
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleDes("绑定手机号");
        titleBar.setTitleAppearance(R.style.TitleBarTitleText);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        // The keyboard is hidden first and the page closes 100 ms later, so the hide request is
        // made before the page goes.
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                }, 100);
            }
        });
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPhoneValid()) {
                    requestCode();
                }
            }
        });
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAllValid()) {
                    bindPhone();
                }
            }
        });
        // Setting null text fires the field's TextWatcher, so refreshBindButton disables binding.
        // The clear button is hidden only here.
        codeClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeInput.setText(null);
                codeClearButton.setVisibility(View.GONE);
            }
        });

        phoneClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText(null);
                phoneClearButton.setVisibility(View.GONE);
            }
        });


        // Starts disabled because both fields begin empty.
        setBindEnabled(false);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A count above 0 means characters were inserted, so typing or pasting shows the
                // clear button. Deleting text does not hide it.
                if (count > 0 && codeClearButton.getVisibility() == View.GONE) {
                    codeClearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshBindButton();
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > 0 && phoneClearButton.getVisibility() == View.GONE) {
                    phoneClearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshBindButton();
            }
        });

    }

    /**
     * Stops the timer so that onTick and onFinish no longer touch sendCodeView after the page is
     * gone.
     */
    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        cancelCountdown();
    }

    /**
     * Cancelling first keeps an earlier timer from writing to sendCodeView alongside the new one.
     * The 60,000 ms run with a 1,000 ms interval ticks about once a second.
     */
    private void startCountdown() {
        cancelCountdown();
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showCountdown(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                enableSendCode();
            }
        };
        countDownTimer.start();
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_bindphone;
    }

}
