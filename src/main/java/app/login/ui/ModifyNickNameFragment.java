/*
 * Edits the current account's nickname. onInitView fills the field from the current account. save
 * hides the keyboard and sends the raw field text, untrimmed and unchecked, to
 * AccountManager.updateNickname.
 */
package app.login.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;

import app.account.AccountManager;
import app.account.ApiCallback;
import app.api.ApiError;
import app.api.UserInfo;
import app.base.BaseActivity2;
import app.base.ViewId;

/**
 * 修改昵称：保存经服务器（AccountManager.updateNickname），成功后用户信息监听者会收到新信息，
 * 再通知宿主 onSaveSuccess；服务器拒绝（如空昵称）时提示原因并留在本页。
 */
public class ModifyNickNameFragment extends BaseActivity2 {

    @ViewId(id = R.id.nickNameEdit)
    private EditText nickNameEdit;

    @ViewId(id = R.id.nickNameSave)
    private View saveView;

    @Override
    public int getLayoutId() {
        return R.layout.layout_modify_nickname;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        // With no account, or an account without a nickname, the field stays empty.
        UserInfo info = AccountManager.getInstance().getCurrentAccount();
        if (info != null && info.getNickname() != null) {
            nickNameEdit.setText(info.getNickname());
            // Puts the cursor after the prefilled name so typing appends to it.
            nickNameEdit.setSelection(nickNameEdit.length());
        }
        saveView.setOnClickListener(v -> save());
    }

    private void save() {
        hideKeyboard();
        AccountManager.getInstance().updateNickname(nickNameEdit.getText().toString(), new ApiCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                ToastUtils.show("昵称已保存");
                // The host is told only if the page is still added, since the reply may arrive
                // after the page was closed.
                if (isAdded()) {
                    findListener(NickNameListener.class).onSaveSuccess();
                }
            }

            @Override
            public void onError(ApiError error) {
                ToastUtils.show(error.getMessage());
            }
        });
    }

    public interface NickNameListener {
        void onSaveSuccess();
    }
}
