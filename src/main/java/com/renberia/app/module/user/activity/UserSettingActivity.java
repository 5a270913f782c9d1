/*
 * Wires each settings row to its screen once the layout is bound. Four rows start their activity
 * directly; the two agreement rows first fetch a text template by id and, only when that succeeds,
 * open the agreement screen with the title, the fetched content and "txt" as the resource type. A
 * failed fetch shows a toast and opens nothing. The title bar gets its text, style and a back
 * arrow that behaves like the back key.
 */
package com.renberia.app.module.user.activity;

import android.os.Bundle;

import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.widget.settingview.SettingView;
import com.renberia.app.R;
import com.renberia.app.base.BaseActivity;
import com.renberia.app.module.other.activity.AgreementActivity;
import com.renberia.app.module.other.activity.AppDetailActivity;
import com.renberia.app.widget.TitleBar;

import app.account.AccountManager;
import app.account.ApiCallback;
import app.api.ApiError;
import app.api.data.model.MessageText;
import app.base.ViewId;
import app.constant.ConfigKeys;
import core.base.tool.util.ActivityUtils;
import core.base.tool.util.BundleBuilder;

/**
 * The settings list: account, system permissions, feedback, the two agreements and about. Each
 * entry opens its screen; an agreement is fetched from the server first.
 */
public class UserSettingActivity extends BaseActivity {

    @ViewId(id = R.id.setting_account)
    private SettingView accountView;
    @ViewId(id = R.id.setting_permission)
    private SettingView permissionView;
    @ViewId(id = R.id.setting_feedback)
    private SettingView feedbackView;
    @ViewId(id = R.id.setting_user_agreement)
    private SettingView userAgreementView;
    @ViewId(id = R.id.setting_privacy)
    private SettingView privacyView;
    @ViewId(id = R.id.setting_about)
    private SettingView aboutView;

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_setting;
    }

    @Override
    public void setupTitleBar(TitleBar titleBar) {
        // BaseActivity calls this once, after onInitView, when the layout contains the title bar.
        super.setupTitleBar(titleBar);
        titleBar.setTitleDes("设置");
        titleBar.setTitleAppearance(R.style.TitleBarTitleText);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        titleBar.getNavigationView().setOnClickListener(v -> navigateBack());
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        accountView.setOnClickListener(v -> ActivityUtils.startActivity(UserAccountDetailActivity.class));
        permissionView.setOnClickListener(v -> ActivityUtils.startActivity(SystemPermissionActivity.class));
        feedbackView.setOnClickListener(v -> ActivityUtils.startActivity(UserFeedBackActivity.class));
        aboutView.setOnClickListener(v -> ActivityUtils.startActivity(AppDetailActivity.class));
        userAgreementView.setOnClickListener(v -> openAgreement(ConfigKeys.USER_AGREEMENT, "用户协议"));
        privacyView.setOnClickListener(v -> openAgreement(ConfigKeys.PRIVACY_AGREEMENT, "隐私协议"));
    }

    /**
     * The template id chooses which agreement the server returns; title is final so the callback
     * can read it.
     */
    private void openAgreement(String templateId, final String title) {
        AccountManager.getInstance().fetchTemplate(templateId, new ApiCallback<MessageText>() {
            @Override
            public void onSuccess(MessageText text) {
                // The agreement screen receives the fetched text itself, not an id to load.
                ActivityUtils.startActivity(BundleBuilder.create()
                        .put("Title", title)
                        .put("Content", text.getContent())
                        .put("ResType", "txt")
                        .build(), AgreementActivity.class);
            }

            @Override
            public void onError(ApiError error) {
                ToastUtils.show("获取协议失败");
            }
        });
    }
}
