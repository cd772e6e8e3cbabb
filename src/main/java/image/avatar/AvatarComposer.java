/*
 * Contract for merging several avatar bitmaps into one square image.
 */
package image.avatar;

import android.graphics.Bitmap;

public interface AvatarComposer {
    Bitmap compose(int avatarSize, int column, int gap, int backgroundColor, Bitmap[] bitmap);
}
