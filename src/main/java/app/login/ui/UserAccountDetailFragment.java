/*
 * Shows the current account's id, nickname and phone, and passes a tap on the destroy entry to the
 * host's AccountDetailListener. The back icon closes the page.
 */
package app.login.ui;

import android.os.Bundle;
import android.view.View;

import com.dravavio.widget.settingview.SettingView;
import com.renberia.app.R;
import com.renberia.app.widget.TitleBar;

import app.account.AccountManager;
import app.api.UserInfo;
import app.base.BaseActivity2;
import app.base.ViewId;

/**
 * The signed-in account: its id, nickname and phone, and the entry to destroying it.
 */
public class UserAccountDetailFragment extends BaseActivity2 {

    public interface AccountDetailListener {
        void onAccountDestroyClick();
    }

    @ViewId(id = R.id.account_user_id)
    private SettingView userIdView;
    @ViewId(id = R.id.account_nick_name)
    private SettingView nickNameView;
    @ViewId(id = R.id.account_phone)
    private SettingView phoneView;
    @ViewId(id = R.id.account_destroy)
    private SettingView destroyView;

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleDes("账号信息");
        titleBar.setTitleAppearance(R.style.TitleBarTitleText);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        titleBar.getNavigationView().setOnClickListener(v -> close());
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        // The account is read once here, so a change made elsewhere shows only when the view is
        // created again.
        UserInfo user = AccountManager.getInstance().getCurrentAccount();
        // With no account, the id shows a not-signed-in label and the nickname is empty.
        userIdView.setContent(user == null ? "未登录" : user.getId());
        nickNameView.setContent(user == null ? "" : user.getNickname());
        // The phone shows an unbound label both when there is no account and when the account has
        // no phone.
        phoneView.setContent(user == null || user.getPhone() == null ? "未绑定" : user.getPhone());
        destroyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findListener(AccountDetailListener.class).onAccountDestroyClick();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_account_detail;
    }
}
