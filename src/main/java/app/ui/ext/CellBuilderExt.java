/*
 * Builder subclass whose attachTo hands the RecyclerView to attachRecyclerView and returns this
 * builder, so registration calls can keep chaining.
 */
package app.ui.ext;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MultiTypeAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class CellBuilderExt extends MultiTypeAdapter.Builder {
    public final CellBuilderExt attachTo(RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        this.attachRecyclerView(recyclerView);
        return this;
    }
}
