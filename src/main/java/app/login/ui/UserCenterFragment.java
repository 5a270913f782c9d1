/*
 * Runs the personal centre page. Each entry forwards its tap to the nearest host implementing
 * UserCenterListener, and both the header and the user-info entry lead to onUserInfoClick. Avatar
 * and name are refreshed in onPageShow. Logout asks the server first and tells the host only on
 * success, and only while the page is still added.
 */
package app.login.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;

import app.account.AccountManager;
import app.account.ApiCallback;
import app.api.ApiError;
import app.api.UserInfo;
import app.base.BaseActivity2;
import app.base.ViewId;
import app.sdk.util.image.ImageLoader;

/**
 * 个人中心：头像和昵称，以及订单、排行、历史、收藏、个人信息、设置和退出登录入口；
 * 每个入口交给宿主的 UserCenterListener。退出登录先经 logoutRemote 通知服务器。
 */
public class UserCenterFragment extends BaseActivity2 {

    @ViewId(id = R.id.userCenterHeader)
    private View headerView;

    @ViewId(id = R.id.userCenterAvatar)
    private ImageView avatarView;

    @ViewId(id = R.id.userCenterName)
    private TextView nameView;

    @ViewId(id = R.id.userCenterOrders)
    private View ordersView;

    @ViewId(id = R.id.userCenterRank)
    private View rankView;

    @ViewId(id = R.id.userCenterHistory)
    private View historyView;

    @ViewId(id = R.id.userCenterFavourite)
    private View favouriteView;

    @ViewId(id = R.id.userCenterUserInfo)
    private View userInfoView;

    @ViewId(id = R.id.userCenterSetting)
    private View settingView;

    @ViewId(id = R.id.userCenterLogout)
    private View logoutView;

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_center;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        headerView.setOnClickListener(v -> listener().onUserInfoClick());
        userInfoView.setOnClickListener(v -> listener().onUserInfoClick());
        ordersView.setOnClickListener(v -> listener().onOrderClick());
        rankView.setOnClickListener(v -> listener().onRankClick());
        historyView.setOnClickListener(v -> listener().onHistoryClick());
        favouriteView.setOnClickListener(v -> listener().onFavouriteClick());
        settingView.setOnClickListener(v -> listener().onSettingClick());
        logoutView.setOnClickListener(v -> logout());
    }

    /**
     * Redrawn each time the page shows, so a nickname changed on another screen is shown.
     */
    @Override
    public void onPageShow() {
        super.onPageShow();
        UserInfo info = AccountManager.getInstance().getCurrentAccount();
        // With no account a null url is passed, with the default avatar as the placeholder.
        ImageLoader.loadWithPlaceholder(getContext(), info != null ? info.getAvatarUrl() : null,
                R.mipmap.ic_user_avatar_default, avatarView);
        // Without an account the name shows the not-signed-in label.
        nameView.setText(info != null ? info.getNickname() : "未登录");
    }

    private void logout() {
        AccountManager.getInstance().logoutRemote(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The server reply may arrive after the page was removed; the isAdded check keeps
                // the host from being called then.
                if (isAdded()) {
                    listener().onLogoutClick();
                }
            }

            @Override
            public void onError(ApiError error) {
                // On failure the host is not told; only the server's message is shown.
                ToastUtils.show(error.getMessage());
            }
        });
    }

    private UserCenterListener listener() {
        // Not cached: every tap looks up the host again.
        return findListener(UserCenterListener.class);
    }

    public interface UserCenterListener {
        void onOrderClick();

        void onLogoutClick();

        void onRankClick();

        void onHistoryClick();

        void onFavouriteClick();

        void onUserInfoClick();

        void onSettingClick();
    }
}
