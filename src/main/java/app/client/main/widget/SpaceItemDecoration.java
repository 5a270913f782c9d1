/*
 * Spaces RecyclerView items with a right gap and a bottom gap of fixed pixels and fills both gaps
 * with one colour. The dp sizes become pixels once, at construction. getItemOffsets reserves the
 * gaps and onDraw paints them under the children.
 */
package app.client.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap of the given dp right of and below each item and paints the gaps in the colour.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int right;
    private final int bottom;
    private final Paint paint = new Paint();

    public SpaceItemDecoration(Context context, int rightDp, int bottomDp, int color) {
        // Converts dp to pixels with the screen density; for example, 8 dp at density 2.75 gives
        // round(22.0) = 22 px.
        float density = context.getResources().getDisplayMetrics().density;
        this.right = Math.round(rightDp * density);
        this.bottom = Math.round(bottomDp * density);
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, right, bottom);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The right strip runs down through the bottom gap, so it covers the corner square.
            // The bottom strip below spans only the item's width.
            canvas.drawRect(child.getRight(), child.getTop(), child.getRight() + right, child.getBottom() + bottom, paint);
            canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + bottom, paint);
        }
    }
}
