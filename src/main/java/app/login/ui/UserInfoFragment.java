/*
 * Fills four setting rows from AccountManager's current account and passes user actions to a host
 * that findListener returns as UserInfoActions. refreshUserInfo is the only place the rows are
 * set: it runs once at init and again on each account change.
 */
package app.login.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dravavio.widget.settingview.SettingView;
import com.renberia.app.R;
import com.renberia.app.widget.TitleBar;

import app.account.AccountManager;
import app.account.UserInfoListener;
import app.base.BaseActivity2;
import app.base.ViewId;
import app.sdk.util.image.ImageLoader;
import core.base.tool.util.ThreadUtils;
import app.api.UserInfo;

/**
 * Shows the current account. A listener added in onInitView and removed in onPageDestroy keeps the
 * rows in step with AccountManager changes.
 */
public class UserInfoFragment extends BaseActivity2  {
    @ViewId(id = R.id.avatarView)
    private SettingView avatarView;

    @ViewId(id = R.id.user_id)
    private SettingView userIdView;

    @ViewId(id = R.id.use_nick_name)
    private SettingView nickNameView;

    @ViewId(id = R.id.bind_phone_num)
    private SettingView phoneView;

    /**
     * Posts the refresh to the UI thread, so views are changed there whichever thread delivers the
     * change.
     */
    private UserInfoListener userInfoListener = new UserInfoListener() {
        @Override
        public void onUserInfoChanged(UserInfo info) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUserInfo();
                }
            });
        }
    };

    /**
     * Reads the current account anew rather than using the info passed to the listener; a null
     * account means signed out.
     */
    private void refreshUserInfo() {
        UserInfo info = AccountManager.getInstance().getCurrentAccount();
        if (info != null) {
            ImageLoader.loadWithPlaceholder(getContext(), info.getAvatarUrl(),
                    R.mipmap.ic_user_avatar_default, avatarView.getContentImageView());
            userIdView.setContent(info.getId());
            // Shows again the rows that were hidden while signed out, since the same views are
            // reused across sign-in changes.
            nickNameView.setVisibility(View.VISIBLE);
            phoneView.setVisibility(View.VISIBLE);
            nickNameView.setContent(info.getNickname());
            // With a phone bound, the action icon and click listener are cleared so the row only
            // displays it; without one, it shows a bind prompt with an icon and hands the tap to
            // bindPhone.
            if (!TextUtils.isEmpty(info.getPhone())) {
                phoneView.setContent(info.getPhone());
                phoneView.setActionImageDrawable(null);
                phoneView.setOnClickListener(null);
            } else {
                phoneView.setContent("立即绑定");
                phoneView.setActionImageResource(R.mipmap.ic_default_action);
                phoneView.setOnClickListener(v ->
                        findListener(UserInfoFragment.UserInfoActions.class).bindPhone());
            }

        } else {
            nickNameView.setVisibility(View.GONE);
            phoneView.setVisibility(View.GONE);
            // 未登录加载默认头像
            avatarView.setContentImageResource(R.mipmap.ic_user_avatar_default);
            userIdView.setContent("未登录");
            // Clears the previous nickname and phone icon, so hidden rows hold no earlier account
            // data when they are shown again.
            nickNameView.setContent("");
            phoneView.setActionImageDrawable(null);
        }
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleDes("基本信息");
        titleBar.setTitleAppearance(R.style.TitleBarTitleText);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        titleBar.getNavigationView().setOnClickListener(v -> {
            UserInfoFragment.this.close();
        });
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        nickNameView.setOnClickListener(v -> {
            // findListener looks the host up at click time, and the host carries out the nickname
            // edit.
            findListener(UserInfoFragment.UserInfoActions.class).editNickName();
        });
        // Registered before the first refresh, so a change that arrives in between still triggers
        // a redraw.
        AccountManager.getInstance().addUserInfoListener(userInfoListener);
        refreshUserInfo();
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        AccountManager.getInstance().removeUserInfoListener(userInfoListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_info_detail;
    }




    /**
     * Actions the hosting component must provide; the row handlers look up the implementation
     * through findListener when tapped.
     */
    public interface UserInfoActions {
        // 修改昵称
        void editNickName();

        void changeAvatar();

        void logout();
        // 绑定手机号码
        void bindPhone();
    }
}
