/*
 * Screen that shows the app version from FileUtils.getVersionName, prefixed with "V ", in the
 * layout_app_detail layout; with version 1.2 the view reads "V 1.2".
 */
package app.ui.info;

import android.os.Bundle;
import android.widget.TextView;

import com.renberia.app.R;

import app.base.BaseActivity2;
import app.base.ViewId;
import core.base.tool.util.FileUtils;

public class AppDetailFragment extends BaseActivity2 {

    @ViewId(id = R.id.versionNameView)
    private TextView versionNameView;

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        versionNameView.setText("V "+ FileUtils.getVersionName());
    }

    private void setupViews() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_app_detail;
    }

}
