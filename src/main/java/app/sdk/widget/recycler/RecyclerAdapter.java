/*
 * Holds the item list itself and drives RecyclerView from it. onCreateViewHolder inflates
 * getLayoutId(viewType), adds one click listener per holder and calls onViewHolderCreated.
 * onBindViewHolder passes data.get(position) to convert. setData, addData and insertItem change
 * the list and send the matching notify call.
 */
package app.sdk.widget.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器：数据放在 getData() 里，每项用 getLayoutId(viewType) 的布局创建，由 convert 绑定。
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(ViewHolder holder, int position);
    }

    private final int layoutId;
    /**
     * getData returns this live list, so changing it directly skips the notify calls that the
     * other mutators make.
     */
    private final List<T> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public RecyclerAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    /** The layout id (an Integer) for items of the view type. */
    public Object getLayoutId(int viewType) {
        // Subclasses with several view types override this. The result must be an Integer layout
        // id, because onCreateViewHolder casts it.
        return layoutId;
    }

    public abstract void convert(ViewHolder holder, T item, int position);

    /** Called once for each holder, after it is created. */
    public void onViewHolderCreated(ViewHolder holder) {
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate((Integer) getLayoutId(viewType), parent, false);
        final ViewHolder holder = new ViewHolder(itemView);
        holder.viewType = viewType;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at creation, because a
                // holder is rebound to other positions. NO_POSITION, for example while the item is
                // being removed, is ignored.
                int position = holder.getBindingAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(holder, position);
                }
            }
        });
        onViewHolderCreated(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        convert(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<? extends T> items) {
        // The caller's list is copied in, so later changes to it don't reach the adapter. A null
        // list leaves the adapter empty.
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    /** Adds the items after the ones already there. */
    public void addData(List<? extends T> items) {
        if (items != null && !items.isEmpty()) {
            int start = data.size();
            data.addAll(items);
            // For example, 20 items followed by addData of 20 gives notifyItemRangeInserted(20,
            // 20). Null or empty input sends nothing.
            notifyItemRangeInserted(start, items.size());
        }
    }

    public void insertItem(int position, T item) {
        // position must be from 0 to size inclusive, or ArrayList throws
        // IndexOutOfBoundsException.
        data.add(position, item);
        notifyItemInserted(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
