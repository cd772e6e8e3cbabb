/*
 * Draws up to four avatars into one square bitmap of side avatarSize, filled with backgroundColor,
 * or white when it is 0. One image fills the square and two become side-by-side strips. Three give
 * a left strip plus two right quarters, and four fill the corners in the order top-left,
 * top-right, bottom-right, bottom-left. A null entry leaves its slot showing the background.
 */
package image.avatar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class GridAvatarComposer implements AvatarComposer {

    @Override
    public Bitmap compose(int avatarSize, int column, int gap, int backgroundColor, Bitmap[] bitmap) {
        Bitmap combinedBitMap = Bitmap.createBitmap(avatarSize, avatarSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combinedBitMap);
        canvas.drawColor(backgroundColor == 0 ? Color.WHITE : backgroundColor);
        int bound = bitmap.length;
        int[][] mPositions = new int[][]{{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        for (int i = 0; i < bitmap.length; i++) {
            if (bitmap[i] == null) continue;
            Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap[i], avatarSize, avatarSize, true);
            // Half-width strip for two avatars or the first of three, quarter tile otherwise
            if (bound == 2 || bound == 3 && i == 0) {
                // With avatarSize 100 and gap 4, each piece is 48 pixels wide, cut at offset 26
                // and drawn at 0 or 52, which leaves a 4-pixel gap.
                scaleBitmap = Bitmap.createBitmap(scaleBitmap, (avatarSize + gap) / 4, 0, (avatarSize - gap) / 2, avatarSize);
            } else if (bound == 3 && (i == 1 || i == 2) || bound == 4) {
                scaleBitmap = Bitmap.createBitmap(scaleBitmap, (avatarSize + gap) / 4, (avatarSize + gap) / 4, (avatarSize - gap) / 2, (avatarSize - gap) / 2);
            }
            canvas.drawBitmap(scaleBitmap, mPositions[i][0] * (avatarSize + gap) / 2.0f, mPositions[i][1] * (avatarSize + gap) / 2.0f, null);
        }
        return combinedBitMap;
    }


}
