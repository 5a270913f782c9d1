/*
 * Base dialog built on DialogFragment. onCreate calls onPageCreate, and onCreateView inflates
 * getLayoutId() as the dialog's content. The framework's onViewCreated binds the @ViewId fields
 * through Pages before calling the one-argument onViewCreated hook. Subclasses override that
 * one-argument overload rather than the framework's, so binding always happens first.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * 对话框基类：加载 getLayoutId() 的布局作对话框内容，绑定 @ViewId 字段，
 * 调用 onPageCreate 与 onViewCreated(Bundle)。
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public abstract int getLayoutId();

    public void onPageCreate(Bundle savedInstanceState) {
    }

    public void onViewCreated(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPageCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Pages.bindViews(this, view);
        onViewCreated(savedInstanceState);
    }

    /** The nearest host implementing the type: parent fragments outwards, then the activity. */
    public <T> T findListener(Class<T> type) {
        return Pages.findHost(this, type);
    }

    public void closeDialog() {
        // Dismisses even after the state was saved, where a plain dismiss would throw; the
        // dismissal may then be lost when the state is restored.
        dismissAllowingStateLoss();
    }
}
