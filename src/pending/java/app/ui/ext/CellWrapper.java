package app.ui.ext;

import android.view.View;

import app.adapter.ItemEventListener;

import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adapts a four-argument function to ItemEventListener, forwarding view, type, data and clickable
 * unchanged.
 */
public final class CellWrapper<T> implements ItemEventListener<T> {

    public final Function4 callback;

    @Override
    public final void onItemEvent(View view, int type, T data, boolean clickable) {
        Function4 callback = this.callback;
        Intrinsics.e(view, "view");
        callback.invoke(view, type, data, clickable);
    }

    public CellWrapper(Function4 callback) {
        this.callback = callback;
    }
}
