/*
 * Gives every cell of a RecyclerView grid left, right and top insets. Neighbouring cells end up
 * separated by spacing, the outer columns sit flush with the edges, and the first row has no top
 * gap. Columns come from adapter position alone, so each item is taken to fill one span.
 */
package app.voice.decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    public int spacing;
    public int edgeSpacing;
    
    public GridSpacingDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        // This is each edge cell's share of the horizontal gaps, and spanCount must be at least 1.
        // With spanCount 3 and spacing 30 it is 20, so positions 0, 1 and 2 get left/right insets
        // of 0/20, 10/10 and 20/0, leaving gaps of 30.
        edgeSpacing = spacing * (spanCount - 1) / spanCount;
    }
    
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Intrinsics.checkNotNullParameter(outRect, "outRect");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(state, "state");
        
        int childPosition = parent.getChildAdapterPosition(view);
        
        // Column 1 is the first column and 0 the last. A view with no adapter position (-1), or
        // any view when spanCount is 1, also gives 0.
        int column = (childPosition + 1) % spanCount;
        if (column == 1) {
            outRect.left = 0;
            outRect.right = edgeSpacing;
        } else if (column == 0) {
            outRect.left = edgeSpacing;
            outRect.right = 0;
        } else {
            outRect.left = (column - 1) * spacing / spanCount;
            outRect.right = spacing - column * spacing / spanCount;
        }
        if (childPosition < spanCount) {
            outRect.top = 0;
        } else {
            outRect.top = spacing;
        }
    }
}
