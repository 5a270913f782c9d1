/*
 * Places ArgsContainerActivity, used here as a fragment, inside an outer container activity and
 * checks three things: that it builds the AgreementFragment described by the FragmentBean in its
 * arguments, that it shows the title passed in those same arguments, and that the agreement's
 * confirm callback reaches the outer activity. All arguments are assembled in createFragmentBean.
 * The test then looks up the nested fragments through the outer fragment manager and the
 * container's child manager.
 */
package app.ui.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.R;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.info.AgreementFragment;
import core.base.tool.util.BundleBuilder;

@RunWith(RobolectricTestRunner.class)
public class ArgsContainerActivityTest {

    /** A container screen hosting ArgsContainerActivity, which hosts an AgreementFragment. */
    public static class HostActivity extends AbstractContainerActivity<ArgsContainerActivity<AgreementFragment>> implements AgreementFragment.AgreementCallback {
        /**
         * Set only by onConfirm; the test reads it after clicking the confirm view.
         */
        boolean confirmed;

        @Override
        public FragmentBean<ArgsContainerActivity<AgreementFragment>> createFragmentBean() {
            // The agreement's own arguments; the text under Content is what the test later expects
            // to find in contentView.
            Bundle agreement = BundleBuilder.create().put("Content", "正文").put("ResType", "txt").build();
            Bundle args = BundleBuilder.create().putBoolean(ArgsContainerActivity.SHOW_TITLE_KEY, true).put(ArgsContainerActivity.TITLE_KEY, "标题").build();
            // The inner bean is stored as a Parcelable under FRAGMENT_BEAN_KEY, beside the title
            // flag and title text.
            args.putParcelable(ArgsContainerActivity.FRAGMENT_BEAN_KEY, new FragmentBean<AgreementFragment>(null, AgreementFragment.class.getName(), agreement));
            return new FragmentBean<>(null, ArgsContainerActivity.class.getName(), args);
        }

        @Override
        public boolean hasTitleBar() {
            return false;
        }

        @Override
        public void onDismiss() {
        }

        @Override
        public void onConfirm() {
            confirmed = true;
        }
    }

    @Test
    public void hostsTheBeansFragmentWhoseLookupReachesTheActivity() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Idles the main looper so the nested fragment transactions have run before the lookups
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        ArgsContainerActivity<?> container = (ArgsContainerActivity<?>) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The inner fragment is found in the container's child manager, tagged with its class
        // name.
        AgreementFragment page = (AgreementFragment) container.getChildFragmentManager().findFragmentByTag(AgreementFragment.class.getName());

        assertEquals("标题", ((TextView) container.getTitleBar().findViewById(R.id.titleBarTitle)).getText().toString());
        assertEquals("正文", ((TextView) page.getView().findViewById(R.id.contentView)).getText().toString());
        page.getView().findViewById(R.id.confirmView).performClick();
        // The click ends in the outer HostActivity's onConfirm, so the callback lookup passes
        // through the nested container up to the activity.
        assertTrue(activity.confirmed);
    }
}
