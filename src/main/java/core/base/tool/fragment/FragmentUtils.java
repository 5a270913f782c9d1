/*
 * Turns a FragmentBean into fragment operations: lookup by its tag, creation from its class name
 * and arguments, and adding to a container in one committed transaction.
 */
package core.base.tool.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dravavio.tool.fragmentbean.FragmentBean;

/**
 * Finds, creates and adds the fragment a FragmentBean describes.
 */
public class FragmentUtils {

    /** The fragment already added under the bean's tag, or null. */
    public static Fragment findFragment(FragmentManager manager, FragmentBean<?> bean) {
        return manager.findFragmentByTag(bean.getTag());
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T createFragment(FragmentBean<T> bean) {
        // The fragment is built by class name with this class's loader, so it needs a public
        // no-argument constructor. The unchecked cast relies on the name matching T.
        Fragment fragment = new FragmentFactory().instantiate(FragmentUtils.class.getClassLoader(), bean.getClassName());
        fragment.setArguments(bean.getArgs());
        return (T) fragment;
    }

    public static void add(FragmentManager manager, Fragment fragment, int containerId, String tag, boolean hide, boolean addToBackStack) {
        FragmentTransaction transaction = manager.beginTransaction().add(containerId, fragment, tag);
        if (hide) {
            // Hiding happens in the same transaction, so the fragment is added but never shown
            // until something reveals it.
            transaction.hide(fragment);
        }
        if (addToBackStack) {
            // The back stack entry is named by the tag, so pressing back removes the added
            // fragment.
            transaction.addToBackStack(tag);
        }
        // commit runs later, so findFragment may not see the fragment until the transaction has
        // executed.
        transaction.commit();
    }
}
