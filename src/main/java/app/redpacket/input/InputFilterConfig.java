/*
 * Mutable holder of settings for a text input: an enabled flag, two display texts, two InputFilter
 * arrays and a default text, each with a getter and setter. The mask constructor lets a caller
 * null the last three values by setting bits. The no-argument constructor uses it to build a
 * disabled config.
 */
package app.redpacket.input;

import android.text.InputFilter;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class InputFilterConfig {
    public boolean enabled;
    public String groupMemberCountText;
    public String remarkHint;
    /**
     * The array reference is stored and returned as is, with no copy, so changes to its elements
     * are seen by everyone holding it. Either array may be null.
     */
    public InputFilter[] filters;
    public InputFilter[] extraFilters;
    public String defaultText;

    public InputFilterConfig(boolean enabled, String groupMemberCountText, String remarkHint, InputFilter[] filters, InputFilter[] extraFilters, String defaultText) {
        this.enabled = enabled;
        this.groupMemberCountText = groupMemberCountText;
        this.remarkHint = remarkHint;
        this.filters = filters;
        this.extraFilters = extraFilters;
        this.defaultText = defaultText;
    }

    public final InputFilter[] getExtraFilters() {
        return extraFilters;
    }

    public final String getGroupMemberCountText() {
        return groupMemberCountText;
    }

    public final String getDefaultText() {
        return defaultText;
    }

    public final InputFilter[] getFilters() {
        return filters;
    }

    public final String getRemarkHint() {
        return remarkHint;
    }

    public final boolean getEnabled() {
        return enabled;
    }

    public final void setExtraFilters(InputFilter[] extraFilters) {
        this.extraFilters = extraFilters;
    }

    public final void setGroupMemberCountText(String groupMemberCountText) {
        this.groupMemberCountText = groupMemberCountText;
    }

    public final void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public final void setFilters(InputFilter[] filters) {
        this.filters = filters;
    }

    public final void setRemarkHint(String remarkHint) {
        this.remarkHint = remarkHint;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // 按位掩码使用默认值
    public InputFilterConfig(boolean enabled, String groupMemberCountText, String remarkHint, InputFilter[] filters, InputFilter[] extraFilters, String defaultText, int mask, DefaultConstructorMarker marker) {
        // Bit 8 nulls filters, 0x10 nulls extraFilters and 0x20 nulls defaultText. The first three
        // arguments always pass through.
        this(enabled, groupMemberCountText, remarkHint, (mask & 8) != 0 ? null : filters, (mask & 0x10) != 0 ? null : extraFilters, (mask & 0x20) != 0 ? null : defaultText);
    }

    public InputFilterConfig() {
        // Mask 32 is 0x20. Both 32 & 8 and 32 & 0x10 are 0, so the null filters pass through as
        // given, while 32 & 0x20 is non-zero and defaultText becomes null. The result is disabled,
        // with filters, extraFilters and defaultText all null.
        this(false, "", "", null, null, null, 32, null);
    }
}
