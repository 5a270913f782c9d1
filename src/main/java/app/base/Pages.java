/*
 * Holds the static helpers the page bases share, with no state of their own. bindViews fills
 * @ViewId fields by reflection from a root view. findHost walks a fragment's parent fragments and
 * then its activity to find a host of a given type.
 */
package app.base;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

/**
 * What the page bases share: @ViewId binding and the host lookup.
 */
public final class Pages {

    private Pages() {
    }

    /** Sets every @ViewId field of the target, its superclasses' included, to the view found under its id. */
    public static void bindViews(Object target, View root) {
        // Walks from the runtime class up to, but not including, Object, because getDeclaredFields
        // sees only one class. This lets private @ViewId fields declared in base classes be bound
        // too.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewId viewId = field.getAnnotation(ViewId.class);
                if (viewId == null) {
                    continue;
                }
                try {
                    // setAccessible lets private fields be set. An id missing from the layout
                    // leaves the field null, because findViewById returns null.
                    field.setAccessible(true);
                    field.set(target, root.findViewById(viewId.id()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The nearest host of the fragment implementing the type: parent fragments outwards, then the activity. */
    @SuppressWarnings("unchecked")
    static <T> T findHost(Fragment fragment, Class<T> type) {
        for (Fragment parent = fragment.getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (type.isInstance(parent)) {
                return (T) parent;
            }
        }
        // Returns null when no parent fragment and not the activity implements type. This includes
        // a detached fragment, whose getActivity is null.
        return type.isInstance(fragment.getActivity()) ? (T) fragment.getActivity() : null;
    }
}
