/*
 * Screen that shows an agreement text taken from launch arguments: a title, the content, and a
 * type that selects plain or HTML rendering. The title bar gets the title, a back icon that closes
 * the screen, and the confirm button reports through an AgreementCallback obtained via
 * findListener.
 */
package app.ui.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renberia.app.R;
import com.renberia.app.widget.TitleBar;

import net.nightwhistler.htmlspanner.HtmlSpanner;

import app.base.BaseActivity2;
import app.base.ViewId;

public class AgreementFragment extends BaseActivity2 {

    public static final String TITLE_KEY = "Title";
    public static final String CONTENT_KEY = "Content";
    public static final String RES_TYPE_KEY = "ResType";

    public String title;
    public String content;
    public String resType;

    @ViewId(id = R.id.contentView)
    private TextView contentView;

    @ViewId(id = R.id.confirmView)
    private TextView confirmView;

    public interface AgreementCallback {
        void onDismiss();
        void onConfirm();
    }

    @Override
    public void onReadArguments(Bundle bundle) {
        super.onReadArguments(bundle);

        title = bundle.getString(TITLE_KEY);
        content = bundle.getString(CONTENT_KEY);
        resType = bundle.getString(RES_TYPE_KEY);
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        getTitleBar().setTitleDes(title);
        getTitleBar().setTitleAppearance(R.style.TitleBarTitleText);

        // The back icon only closes the screen; it does not notify the AgreementCallback.
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        // Rendering by type: an empty or missing type and "html" both go through HtmlSpanner,
        // while "txt" shows the raw string. Any other value leaves contentView unset, because no
        // branch matches.
        if (TextUtils.isEmpty(resType)) {
            contentView.setText(new HtmlSpanner().fromHtml(content));
        } else if (resType.equals("txt")) {
            contentView.setText(content);
        } else if (resType.equals("html")) {
            contentView.setText(new HtmlSpanner().fromHtml(content));
        }

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // findListener supplies the AgreementCallback whose onConfirm runs when the
                // confirm button is pressed.
                findListener(AgreementCallback.class).onConfirm();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_agreement;
    }

}
