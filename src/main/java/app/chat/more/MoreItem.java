/*
 * Immutable entry for the chat more panel: an icon resource, a non-null name and an optional click
 * callback. The two-argument and five-argument constructors both end in the three-argument one.
 */
package app.chat.more;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MoreItem {

    public final int iconRes;

    @org.jetbrains.annotations.NotNull
    public final String name;

    @org.jetbrains.annotations.Nullable
    public final Function0<Unit> onClick;


    public MoreItem(int iconRes, @org.jetbrains.annotations.NotNull String name, @org.jetbrains.annotations.Nullable Function0<Unit> onClick){
        super();
        Intrinsics.checkNotNullParameter(name, "name");
        this.iconRes = iconRes;
        this.name = name;
        this.onClick = onClick;
    }

    public final int getIconRes() {
        return this.iconRes;
    }

    @org.jetbrains.annotations.NotNull
    public final String getName() {
        return this.name;
    }

    @org.jetbrains.annotations.Nullable
    public final Function0<Unit> getOnClick() {
        return this.onClick;
    }

    /**
     * A blank entry: no click action.
     */
    public MoreItem(int iconRes, @org.jetbrains.annotations.NotNull String name) {
        this(iconRes, name, null);
    }

    /**
     * Kotlin default-argument form: mask bit 4 marks onClick as defaulted. For example, mask 4
     * yields a null onClick even if a callback is passed, while mask 0 keeps it.
     */
    public MoreItem(int iconRes, String name, Function0 onClick, int mask, DefaultConstructorMarker marker) {
        this(iconRes, name, (mask & 4) != 0 ? null : onClick);
    }

}
