/*
 * Shows one feedback entry on a screen that only receives its id. onReadArguments stores the id,
 * onInitView starts findOnPage at page 1, and findOnPage asks AccountManager for pages of 20 until
 * an item with that id turns up or the pages run out. A match fills the title, time and content
 * views through show. Running out, or a failed request, writes a message into the content view
 * instead. Every callback first checks getView, so answers that arrive after the view is gone
 * change nothing.
 */
package app.login.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.renberia.app.R;
import com.renberia.app.widget.TitleBar;

import app.account.AccountManager;
import app.account.ApiCallback;
import app.api.ApiError;
import app.api.data.model.Scene;
import app.base.BaseActivity2;
import app.base.ViewId;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One of the user's feedback, found by the id the list passes under "UserFeedBackDesFragment":
 * the user's feedback pages are read until it turns up.
 */
public class UserFeedBackDesFragment extends BaseActivity2 {

    /**
     * The argument key is the class name as a literal string, and whoever opens this screen must
     * put the id under this constant for it to arrive.
     */
    public static final String ID_KEY = "UserFeedBackDesFragment";
    /**
     * At 20 items per request, an item at position 45 of the user's feedback is found on the third
     * request.
     */
    private static final int PAGE_SIZE = 20;

    @ViewId(id = R.id.feedback_des_title)
    private TextView titleView;
    @ViewId(id = R.id.feedback_des_time)
    private TextView timeView;
    @ViewId(id = R.id.feedback_des_content)
    private TextView contentView;

    private String feedbackId;

    @Override
    public void onReadArguments(Bundle arguments) {
        super.onReadArguments(arguments);
        // A missing key leaves feedbackId null.
        feedbackId = arguments.getString(ID_KEY);
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleDes("建议详情");
        titleBar.setTitleAppearance(R.style.TitleBarTitleText);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        titleBar.getNavigationView().setOnClickListener(v -> close());
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        findOnPage(1);
    }

    private void findOnPage(final int page) {
        AccountManager.getInstance().fetchFeedbackPage(page, PAGE_SIZE, new ApiCallback<Scene>() {
            @Override
            public void onSuccess(Scene scene) {
                if (getView() == null) {
                    return;
                }
                for (Scene.Item item : scene.getContent()) {
                    if (TextUtils.equals(item.getId(), feedbackId)) {
                        show(item);
                        return;
                    }
                }
                // Pages count from 1, so with totalPages 3 the search goes 1, 2, 3 and stops. A
                // totalPages of 0 ends it after the first page with the not-found message.
                if (page < scene.getTotalPages()) {
                    findOnPage(page + 1);
                } else {
                    contentView.setText("这条建议已不存在");
                }
            }

            @Override
            public void onError(ApiError error) {
                if (getView() != null) {
                    contentView.setText("加载失败：" + error.getMessage());
                }
            }
        });
    }

    private void show(Scene.Item item) {
        titleView.setText(item.getTitle());
        // getCreateTime is read as epoch milliseconds and printed in the device's default time
        // zone with a 24-hour clock.
        timeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(item.getCreateTime())));
        contentView.setText(item.getDescription());
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_feedback_des;
    }
}
