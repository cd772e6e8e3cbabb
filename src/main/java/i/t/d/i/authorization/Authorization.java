package i.t.d.i.authorization;

/**
 * Keeps only the description, which is the one field AuthorizationViewHolder shows.
 */
public final class Authorization {

    public final String desc;

    // The id is accepted but not kept.
    public Authorization(String id, String desc) {
        this.desc = desc;
    }

    public final String getDesc() {
        return this.desc;
    }
}
