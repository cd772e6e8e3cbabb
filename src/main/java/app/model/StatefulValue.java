/*
 * Mutable holder of a value and a checked flag; both can be changed through the setters after
 * construction.
 */
package app.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class StatefulValue<T> {
    public StatefulValue(boolean checked, boolean extraFlag, boolean spareFlag, T value) {
        this.checked = checked;
        this.value = value;
    }

    public boolean checked;
    /**
     * May be null, which is what the no-argument constructor leaves here.
     */
    public T value;

    // Default-argument constructor: each set bit of mask selects the default for that parameter.
    public StatefulValue(boolean checked, boolean extraFlag, boolean spareFlag, Object value, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? false : checked, (mask & 2) != 0 ? false : extraFlag, (mask & 4) != 0 ? false : spareFlag,
                (T) ((mask & 8) != 0 ? null : value));
    }

    public StatefulValue() {
        // Mask 15 sets all four bits, so checked becomes false and value null.
        this(false, false, false, null, 15, null);
    }

    public final boolean isChecked() {
        return this.checked;
    }

    public final T getValue() {
        return this.value;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final void setValue(T value){
        this.value = value;
    }


}
