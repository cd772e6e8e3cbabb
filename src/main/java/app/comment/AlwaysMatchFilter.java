/*
 * Item matcher that accepts every position and media item, shared through one static INSTANCE.
 */
package app.comment;

import app.adapter.ItemMatcher;
import app.media.grid.MediaItem;

// Accepts every item.
public final class AlwaysMatchFilter<MODEL> implements ItemMatcher<MediaItem> {
    public static final AlwaysMatchFilter INSTANCE = new AlwaysMatchFilter<>();

    @Override
    public final boolean matches(int position, MediaItem item) {
        return true;
    }

}
