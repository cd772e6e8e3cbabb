/*
 * Generic single-method callback that receives the clicked View, its index and the item of type T.
 */
package app.media.grid;

import android.view.View;

public interface ItemClickListener<T> {

    void onItemClick(View view, int index, T item);
}
