package i.t.d.i.applets;

/**
 * Keeps only the name; the view holder supplies a fixed logo.
 */
public final class MineApplets {

    public final String name;

    // The id is accepted but not kept.
    public MineApplets(String id, String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }
}
