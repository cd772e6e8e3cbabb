/*
 * Bundles what a toolbar needs into one object: title, subtitle, a counter, a badge count, a color
 * resource and three ActionState entries for the menu, left and right actions. The constructor
 * rejects null text and null actions, and every field is final. The ActionState objects are held
 * by reference, so changes to their text or enabled flag show through this state.
 */
package i.t.d.l.e.model;

import kotlin.jvm.internal.Intrinsics;

public final class ToolbarState {
    public final int badgeCount;
    public final int colorRes;
    public final String title;
    public final String subtitle;
    public final int counter;
    public final ActionState leftAction;
    public final ActionState menuStatus;
    public final ActionState rightAction;
    public ToolbarState(String title, String subTitle, int counter, ActionState menuStatus, ActionState leftActionStatus, ActionState rightActionStatus, int badgeCount, int colorRes) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(subTitle, "subTitle");
        Intrinsics.checkNotNullParameter(menuStatus, "menuStatus");
        Intrinsics.checkNotNullParameter(leftActionStatus, "leftActionStatus");
        Intrinsics.checkNotNullParameter(rightActionStatus, "rightActionStatus");
        this.title = title;
        this.subtitle = subTitle;
        // counter, badgeCount and colorRes are stored without range checks, so zero or negative
        // values pass through unchanged.
        this.counter = counter;
        this.menuStatus = menuStatus;
        this.leftAction = leftActionStatus;
        this.rightAction = rightActionStatus;
        this.badgeCount = badgeCount;
        this.colorRes = colorRes;
    }
    public final ActionState getLeftAction() {
        return this.leftAction;
    }
    public final ActionState getMenuStatus() {
        return this.menuStatus;
    }
    public final int getBadgeCount() {
        return this.badgeCount;
    }
    public final int getColorRes() {
        return this.colorRes;
    }
    public final ActionState getRightAction() {
        return this.rightAction;
    }
    public final String getSubtitle() {
        return this.subtitle;
    }
    public final int getCounter() {
        return this.counter;
    }
    public final String getTitle() {
        return this.title;
    }
}
