/*
 * Decorates a RecyclerView grid with a single divider drawable. getItemOffsets reserves room for
 * the divider around each cell, and onDraw paints it to the right of and below every visible
 * child. Both take their sizes from the dimensions the drawable reports.
 */
package app.media.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    public final Drawable divider;

    public GridSpacingDecoration(Context context, int resId) {
        divider = ContextCompat.getDrawable(context, resId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);

        GridLayoutManager glm = null;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager)
            glm = (GridLayoutManager) lm;
        if (glm != null) {
            // The column assumes every item spans one column, so position 7 in a 3-span grid is
            // column 1.
            int col = position % glm.getSpanCount();
            int dw = divider.getIntrinsicWidth();
            int spanCount = glm.getSpanCount();

            // Each cell gives up cw pixels of width in total, split as col*sk on the left and the
            // rest on the right, so every gap between columns equals dw. With 3 spans and dw 9, cw
            // is 6 and sk is 3, so columns 0, 1 and 2 get (0,6), (3,3) and (6,0).
            int cw = (spanCount - 1) * dw / spanCount;
            int sk = dw - cw;
            outRect.set(col * sk, 0, cw - col * sk, divider.getIntrinsicHeight());
        } else {
            // Layout managers that are not grids get no offsets.
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // draw dividers.
        drawVerticalDividers(c, parent);
        drawHorizontalDividers(c, parent);
    }

    public final void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = parent.getChildAt(index);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // draw right divider.
            int left = child.getRight() + params.rightMargin;
            int top = child.getTop() - params.topMargin;
            int right = left + divider.getIntrinsicWidth();
            int bottom = child.getBottom() + params.bottomMargin;

            // Every child shares the one drawable, so its bounds must be set right before each
            // draw.
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    public final void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = parent.getChildAt(index);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // draw bottom divider.
            int left = child.getLeft() - params.leftMargin;
            int top = child.getBottom() + params.bottomMargin;
            int right = child.getRight() + params.rightMargin;
            // The height here comes from getMinimumHeight, while the space reserved below each
            // cell uses getIntrinsicHeight.
            int bottom = top + divider.getMinimumHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
