/*
 * Immutable group summary made of an id, a name and an image URL. The constructor requires each to
 * be non-null and throws on the first null one, checked in that order.
 */
package app.group2;

import kotlin.jvm.internal.Intrinsics;

public final class GroupInfo2 {

    /**
     * Once constructed, none of these three fields holds null.
     */
    public final String clientGroupId;
    public final String name;
    public final String imageUrl;

    // The two int arguments are accepted but not stored.
    public GroupInfo2(String clientGroupId, String name, String imageUrl, int ignoredFirst, int ignoredSecond) {
        Intrinsics.checkNotNullParameter(clientGroupId, "clientGroupId");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(imageUrl, "imageUrl");
        this.clientGroupId = clientGroupId;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public final String getClientGroupId() {
        return this.clientGroupId;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getName() {
        return this.name;
    }
}
