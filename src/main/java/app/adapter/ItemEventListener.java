/*
 * Receives row events; longClick is false when the event is raised through onItemClick.
 */
package app.adapter;

import android.view.View;

/**
 * 列表项事件回调
 */
public interface ItemEventListener<T> {
    void onItemEvent(View view, int position, T data, boolean longClick);
}
