/*
 * Looks each child view up by id once and keeps it in a SparseArray. The typed getters cast the
 * cached view.
 */
package app.sdk.widget.recycler;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项的 ViewHolder：按 id 找到并缓存子 View。
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    // Set by RecyclerAdapter as it creates the holder, so onViewHolderCreated knows it already
    int viewType;

    public ViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public int getViewType() {
        return viewType;
    }

    public View view(int id) {
        View view = views.get(id);
        // A missing id is stored as null, which reads back as a miss, so findViewById runs again
        // on every call for it.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public ImageView imageView(int id) {
        // These casts throw ClassCastException if the id points at another kind of view.
        return (ImageView) view(id);
    }

    public TextView getTextView(int id) {
        return (TextView) view(id);
    }

    public RecyclerView recyclerView(int id) {
        return (RecyclerView) view(id);
    }
}
