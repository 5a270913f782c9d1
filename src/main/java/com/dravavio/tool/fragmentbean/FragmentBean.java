/*
 * Carries a fragment's class name, arguments and optional tag as a Parcelable, so the bean can
 * travel in a Bundle or Intent and be rebuilt. writeToParcel and createFromParcel must keep the
 * same order: tag, class name, args.
 */
package com.dravavio.tool.fragmentbean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

/**
 * 描述一个要创建的 Fragment：类名、参数，以及在 FragmentManager 里找它用的 tag
 * （不给时为类名，所以每次创建的同一个 bean 都得到同一个 tag）。
 */
public class FragmentBean<T extends Fragment> implements Parcelable {

    private final String tag;
    private final String className;
    private final Bundle args;

    public FragmentBean(String tag, String className, Bundle args) {
        this.tag = tag;
        this.className = className;
        this.args = args;
    }

    public String getTag() {
        return tag != null ? tag : className;
    }

    public String getClassName() {
        return className;
    }

    public Bundle getArgs() {
        return args;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag);
        dest.writeString(className);
        dest.writeBundle(args);
    }

    /**
     * Uses the raw type because the Creator cannot know T, so the type parameter of a rebuilt bean
     * is unchecked.
     */
    public static final Creator<FragmentBean> CREATOR = new Creator<FragmentBean>() {
        @Override
        public FragmentBean createFromParcel(Parcel in) {
            // Java evaluates the two readString calls left to right, which matches the write order
            // of tag then className. The bundle is read with this class's loader so that
            // Parcelable values inside args can be rebuilt.
            return new FragmentBean<>(in.readString(), in.readString(), in.readBundle(FragmentBean.class.getClassLoader()));
        }

        @Override
        public FragmentBean[] newArray(int size) {
            return new FragmentBean[size];
        }
    };
}
