/*
 * Holds one picked image or video and its upload state. A new item starts pending. setUrl ends
 * that state with a result, markFailed ends it with a failure, and isFinished is true after
 * either. The path constructor runs mediaTypeOf, which codes the path as 0, 1 or 2.
 */
package app.media.grid;

import android.text.TextUtils;

public class MediaItem {

    /**
     * Image or video path.
     */
    public String pickerFilePath;
    public int mediaType;
    public int width;
    public int height;
    public boolean selected;
    public boolean pending = true;
    public boolean failed = false;
    public String url;
    public int enabled;
    public int sortOrder;
    public int checked;
    public long timestamp;

    public MediaItem() {
    }

    public MediaItem(String pathOrUrl) {
        this.pickerFilePath = pathOrUrl;
        mediaType = mediaTypeOf(pathOrUrl);
    }

    public int mediaTypeOf(String imageOrVideoPath) {
        int mediaType = 0;
        if (TextUtils.isEmpty(imageOrVideoPath))
            return mediaType;
        // The suffix checks are case-sensitive, so "a.JPG" gives 0. The image extensions include
        // the dot and the video ones do not, so "clip.mp4" gives 2.
        if (imageOrVideoPath.endsWith(".png") || imageOrVideoPath.endsWith(".jpg") || imageOrVideoPath.endsWith(".jpeg") || imageOrVideoPath.endsWith(".webp") || imageOrVideoPath.endsWith(".gif")) {
            return 1;
        }
        if (imageOrVideoPath.endsWith("mp4") || imageOrVideoPath.endsWith("avi") || imageOrVideoPath.endsWith("flv") || imageOrVideoPath.endsWith("m3u8") || imageOrVideoPath.endsWith("rmvb") || imageOrVideoPath.endsWith("3gp")) {
            return 2;
        }
        return mediaType;
    }

    /**
     * The flag is stored as an int, and any nonzero value counts as true.
     */
    public boolean isEnabled() {

        return enabled != 0;
    }

    public boolean isChecked() {

        return checked != 0;
    }

    public String getUploadJson() {
        // Built by plain concatenation: url "a.png" at 640 by 480 gives
        // {"url":"a.png","width":640,"height":480}, and a null url becomes the quoted text null.
        return "{\"url\":\"" + url + "\",\"width\":" + width + ",\"height\":" + height + "}";
    }

    public boolean hasPath() {
        return !TextUtils.isEmpty(pickerFilePath);
    }

    public boolean isFinished() {
        return isLoaded() || failed;
    }

    public boolean isLoaded() {

        return !TextUtils.isEmpty(url) && !pending;
    }

    public void markFailed() {

        this.failed = true;
        this.pending = false;
    }

    public void setUrl(String url) {

        this.pending = false;
        this.failed = false;
        this.url = url;
    }
}
