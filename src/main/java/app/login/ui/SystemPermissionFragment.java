/*
 * Lists the grant state of three permission groups and forwards the withdraw entry to the host.
 * The title bar's back icon closes the page. onInitView only wires the withdraw click; the three
 * states are filled in onPageShow.
 */
package app.login.ui;

import android.os.Bundle;
import android.view.View;

import com.dravavio.widget.settingview.SettingView;
import com.renberia.app.R;
import com.renberia.app.widget.TitleBar;

import app.base.BaseActivity2;
import app.base.ViewId;
import core.base.tool.util.PermissionUtils;

/**
 * Which system permissions the app holds now, and the entry that withdraws consent by destroying
 * the account.
 */
public class SystemPermissionFragment extends BaseActivity2 {

    public interface SystemPermissionListener {
        void onAccountDestroyClick();
    }

    @ViewId(id = R.id.permission_phone)
    private SettingView phoneView;
    @ViewId(id = R.id.permission_microphone)
    private SettingView microphoneView;
    @ViewId(id = R.id.permission_location)
    private SettingView locationView;
    @ViewId(id = R.id.permission_withdraw)
    private SettingView withdrawView;

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleDes("系统权限");
        titleBar.setTitleAppearance(R.style.TitleBarTitleText);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        // Back closes this page directly rather than going through the host.
        titleBar.getNavigationView().setOnClickListener(v -> close());
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        withdrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page destroys nothing itself; what withdrawing does is up to the host
                // implementing SystemPermissionListener.
                findListener(SystemPermissionListener.class).onAccountDestroyClick();
            }
        });
    }

    /**
     * Shown again each time the page comes back, as the user may have changed them in the system
     * settings meanwhile.
     */
    @Override
    public void onPageShow() {
        super.onPageShow();
        // Each state call checks its group afresh and yields one of two fixed labels, for granted
        // or not granted.
        phoneView.setContent(state("PHONE"));
        microphoneView.setContent(state("MICROPHONE"));
        locationView.setContent(state("LOCATION"));
    }

    private String state(String group) {
        return PermissionUtils.isGranted(group) ? "已开启" : "未开启";
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_system_permission;
    }
}
