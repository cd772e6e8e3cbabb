/*
 * Immutable pair of an uploaded media key and its URL, with value equality. The constructor
 * rejects a null for either field by throwing through Kotlin's Intrinsics checks. equals and
 * hashCode both use key and url, so equal results hash alike and work as map keys or set members.
 */
package upload.model;

import kotlin.jvm.internal.Intrinsics;

public final class MediaUploadResult {
    public final String key;
    public final String url;

    public MediaUploadResult(String key, String url) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(url, "url");
        this.key = key;
        this.url = url;
    }

    public final String getKey() {
        return key;
    }

    public final String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaUploadResult)) return false;
        MediaUploadResult that = (MediaUploadResult) o;
        return Intrinsics.areEqual(key, that.key) &&
                Intrinsics.areEqual(url, that.url);
    }

    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MediaUploadResult(key=" + key + ", url=" + url + ")";
    }
}
