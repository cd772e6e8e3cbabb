/*
 * Holds the state of one action: a non-null display text, a label resource id, a fixed action id
 * and an enabled flag. Text and enabled can be changed after construction, while actionId stays
 * fixed. setText rejects null just as the constructor does.
 */
package i.t.d.l.e.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ActionState {
    public final int actionId;
    public boolean enabled;
    public int labelRes;
    public String text;
    // Default-arguments constructor: mask bit 8 leaves enabled at false
    public ActionState(String text, int labelRes, int actionId, boolean enabled, int mask, DefaultConstructorMarker marker) {
        // Only bit 8 is tested, so a mask of 9 also forces false, while a mask of 1 passes the
        // given enabled value through. The marker argument is never read.
        this(text, labelRes, actionId, (mask & 8) != 0 ? false : enabled);
    }
    public ActionState(String text, int labelRes, int actionId, boolean enabled) {
        Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
        this.labelRes = labelRes;
        this.actionId = actionId;
        this.enabled = enabled;
    }
    public final int getLabelRes() {
        return this.labelRes;
    }
    public final int getActionId() {
        return this.actionId;
    }
    public final String getText() {
        return this.text;
    }
    public final boolean isEnabled() {
        return this.enabled;
    }
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public final void setText(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text = str;
    }
}
