/*
 * Lets a lambda be passed wherever an ItemEventListener is required; onItemEvent is the single
 * point that forwards the call and adds nothing.
 */
package app.ui.ext

import android.view.View
import app.adapter.ItemEventListener

/**
 * Adapts a four-argument function to ItemEventListener, forwarding view, type, data and clickable
 * unchanged.
 */
class CellWrapper<T>(val callback: (view: View, type: Int, data: T, clickable: Boolean) -> Unit) : ItemEventListener<T> {

    override fun onItemEvent(view: View, type: Int, data: T, clickable: Boolean) {
        callback.invoke(view, type, data, clickable)
    }
}
