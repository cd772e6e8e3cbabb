/*
 * Tab entry for FlycoTabLayout's CustomTabEntity. The title is the tab text, and count and limit
 * are returned as the selected and unselected icon values the tab layout asks for.
 */
package moments.operate;

import com.flyco.tablayout.listener.CustomTabEntity;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TitleItem implements CustomTabEntity {

    public final String title;
    public final int count;
    public final int limit;

    /**
     * Default-argument entry: bit value 2 in flags replaces count with 0 and bit value 4 replaces
     * limit with 0.
     */
    public TitleItem(String title, int count, int limit, int flags, DefaultConstructorMarker marker) {
        this(title, (flags & 2) != 0 ? 0 : count, (flags & 4) != 0 ? 0 : limit);
    }

    public TitleItem(String title) {
        this(title, 0, 0);
    }

    public TitleItem(String title, int count, int limit) {
        this.title = title;
        this.count = count;
        this.limit = limit;
    }

    @Override
    public int getTabSelectedIcon() {
        return count;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabUnselectedIcon() {
        return limit;
    }
}
