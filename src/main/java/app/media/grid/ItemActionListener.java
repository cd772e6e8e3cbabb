/*
 * Declares callbacks that receive an item index with a MediaItem, or index and count values, plus
 * a hook that fills an item's text label.
 */
package app.media.grid;

import androidx.appcompat.widget.AppCompatTextView;

public interface ItemActionListener {

    void onSelectionChanged(int index, int position, int count);

    void onItemShown(int index, MediaItem item);

    void onItemHidden(int index, MediaItem item);

    boolean onItemLongClick(int index, MediaItem item);

    void onClear();

    void onBindLabel(int index, MediaItem item, AppCompatTextView label);
}
