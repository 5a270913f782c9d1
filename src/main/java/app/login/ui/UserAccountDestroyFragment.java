/*
 * Shows the account-destroy page. A tap on the notice view fetches the notice text with NOTICE_KEY
 * and passes it to the host's AccountDestroyListener; a failed fetch only shows a toast. The back
 * icon closes the page.
 */
package app.login.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;
import com.renberia.app.widget.TitleBar;

import app.account.AccountManager;
import app.account.ApiCallback;
import app.api.ApiError;
import app.base.BaseActivity2;
import app.base.ViewId;

/**
 * Account destruction: loads the destruction notice from the server and hands its text to the
 * host, which shows it.
 */
public class UserAccountDestroyFragment extends BaseActivity2 {

    /** The server's key of the destruction notice (AccountManager.fetchNotice). */
    public static final String NOTICE_KEY = "account_destroy";

    public interface AccountDestroyListener {
        /**
         * Receives the notice string exactly as fetchNotice returned it.
         */
        void onDestroyNoticeLoaded(String url);
    }

    @ViewId(id = R.id.destroy_notice)
    private TextView noticeView;

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleDes("注销账号");
        titleBar.setTitleAppearance(R.style.TitleBarTitleText);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        // Back closes this page directly rather than going through the host.
        titleBar.getNavigationView().setOnClickListener(v -> close());
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        noticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No request runs until the notice view is tapped, and each tap starts a new one.
                AccountManager.getInstance().fetchNotice(NOTICE_KEY, new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String notice) {
                        AccountDestroyListener listener = findListener(AccountDestroyListener.class);
                        // The call is skipped when findListener finds no host implementing the
                        // listener.
                        if (listener != null) {
                            listener.onDestroyNoticeLoaded(notice);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        ToastUtils.show("获取注销须知失败");
                    }
                });
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_account_destroy;
    }
}
