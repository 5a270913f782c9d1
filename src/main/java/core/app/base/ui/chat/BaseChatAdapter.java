/*
 * Feeds a RecyclerView with dialog lines using two view types: user lines, and everything else.
 * The subclass maps each type to a layout and binds rows in bindItem. The adapter also keeps at
 * most one typing user line: updateUserLine replaces it in place, appendUserLine makes it final,
 * and completeLine removes it. setData clears that marker. The attached RecyclerView is held from
 * attach to detach so that each added or changed line scrolls to the last item.
 */
package core.app.base.ui.chat;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.api.DialogLine;
import app.sdk.widget.recycler.RecyclerAdapter;
import app.sdk.widget.recycler.ViewHolder;

/**
 * 对话列表：角色的话用 getHeaderLayoutId() 的布局（heViewType），用户的话用 getItemLayoutId() 的布局。
 * 用户正在说的一句（识别中的部分结果）先以“输入中”的一行显示，updateUserLine 更新它，
 * appendUserLine 把它定为说完的一句，completeLine 丢掉没说完的它。每加一行列表滚到最后。
 */
public abstract class BaseChatAdapter extends RecyclerAdapter<DialogLine> {

    /**
     * These are the values getItemViewType returns; any line whose type is not TYPE_USER gets
     * heViewType.
     */
    public final int heViewType = 0;
    public final int iViewType = 1;

    private RecyclerView recyclerView;
    // 正在输入（未说完）的用户行，没有时为 null
    private DialogLine typingLine;

    public BaseChatAdapter() {
        super(0);
    }

    /** The layout id (an Integer) of the characters' lines. */
    public abstract Object getHeaderLayoutId();

    /** The layout id (an Integer) of the user's lines. */
    public abstract Object getItemLayoutId();

    public abstract void bindItem(ViewHolder holder, DialogLine item, int position);

    @Override
    public int getItemViewType(int position) {
        return getData().get(position).getType() == DialogLine.TYPE_USER ? iViewType : heViewType;
    }

    @Override
    public Object getLayoutId(int viewType) {
        // Every type other than heViewType falls through to the user layout.
        return viewType == heViewType ? getHeaderLayoutId() : getItemLayoutId();
    }

    @Override
    public void convert(ViewHolder holder, DialogLine item, int position) {
        bindItem(holder, item, position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /** Adds a character's line (or any finished line) at the end. */
    public void appendLine(DialogLine line) {
        insertItem(getData().size(), line);
        scrollToLast();
    }

    /** Shows the user's line while it is still being said: replaces the typing line or adds one. */
    public void updateUserLine(DialogLine line) {
        // The typing line is found with indexOf, so matching uses equals. If it is no longer in
        // the data, for example after setData, the new line is appended rather than replacing
        // anything.
        int index = getData().indexOf(typingLine);
        typingLine = line;
        if (index < 0) {
            appendLine(line);
        } else {
            // Replacing at the same index keeps the row in place, so partial results update one
            // row instead of stacking new ones.
            getData().set(index, line);
            notifyItemChanged(index);
            scrollToLast();
        }
    }

    /** The user's finished line: takes the typing line's place, or is added at the end. */
    public void appendUserLine(DialogLine line) {
        // Example: partial "hel" is added at index 4 and "hello" replaces index 4. The final line
        // then replaces index 4 too, and the marker is cleared, so the next partial result appends
        // at index 5.
        updateUserLine(line);
        typingLine = null;
    }

    /** Ends the typing state: a line still being typed is dropped. */
    public void completeLine() {
        // The marker is cleared whether or not the row was still present, so a later update always
        // starts a new row.
        int index = getData().indexOf(typingLine);
        typingLine = null;
        if (index >= 0) {
            getData().remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    public void setData(List<? extends DialogLine> items) {
        // The old typing line belongs to the data being replaced, so the marker is dropped before
        // loading.
        typingLine = null;
        super.setData(items);
    }

    /** The keyboard came or went: keep the last line in sight. */
    public void onKeyboardChanged() {
        scrollToLast();
    }

    private void scrollToLast() {
        // Nothing scrolls while detached or when the list is empty; getItemCount() - 1 is the last
        // index.
        if (recyclerView != null && getItemCount() > 0) {
            recyclerView.scrollToPosition(getItemCount() - 1);
        }
    }
}
