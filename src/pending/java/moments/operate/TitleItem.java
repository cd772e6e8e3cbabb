package moments.operate;

import i.g.a.d.a;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TitleItem implements a {

    public final String title;
    public final int count;
    public final int limit;

    /**
     * Bit 2 of flags zeroes count and bit 4 zeroes limit, whatever was passed. For example, flags
     * 6 gives TitleItem(title, 0, 0).
     */
    public TitleItem(String title, int count, int limit, int flags, DefaultConstructorMarker marker) {
        this(title, (flags & 2) != 0 ? 0 : count, (flags & 4) != 0 ? 0 : limit);
    }

    public TitleItem(String title, int count, int limit) {
        this.title = title;
        this.count = count;
        this.limit = limit;
    }

    @Override
    public int a() {
        return count;
    }

    @Override
    public String b() {
        return title;
    }

    @Override
    public int c() {
        return limit;
    }
}
