/*
 * Immutable row model for the notification summary: an avatar value for the avatar loader and a
 * count shown before the label.
 */
package app.moments.ui.base;

public final class NotifyItem {
    public final String avatar;
    public final int count;

    public NotifyItem(String avatar, int count) {
        this.avatar = avatar;
        this.count = count;
    }

    public final String getAvatar() {
        return this.avatar;
    }

    public final int getCount() {
        return this.count;
    }
}
