/*
 * Immutable model for one operation menu entry: a numeric id, an icon resource id that
 * OperateViewHolder puts on its image view, and a title text.
 */
package moments.operate;

public final class OperateItem {
    public final int id;
    public final int iconRes;
    public final String title;

    public OperateItem(int id, int iconRes, String title) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
    }

    public final int getId() {
        return id;
    }

    public final int getIconRes() {
        return iconRes;
    }

    public final String getTitle() {
        return title;
    }
}
