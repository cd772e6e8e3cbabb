/*
 * Mutable value holder for a quoted message: a name, body text, an int type and a json string. The
 * default-argument constructor can swap json for an empty string before delegating to the main
 * constructor. equals and hashCode both cover all four fields, so they agree as long as the fields
 * are not changed.
 */
package app.chat.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class QuoteMessage {

    /**
     * The fields are public and not final. Changing one after the object is put in a hash-based
     * collection changes its hash code.
     */
    public String name;
    public String messageBody;
    public int type;
    public String json;

    public QuoteMessage(String name, String messageBody, int type, String json) {
        this.name = name;
        this.messageBody = messageBody;
        this.type = type;
        this.json = json;
    }

    public final String getJson() {
        return this.json;
    }

    public final String getMessageBody() {
        return this.messageBody;
    }

    public final String getName() {
        return this.name;
    }

    public final int getType() {
        return this.type;
    }

    // Default-argument constructor: mask bit 8 selects json = "".
    public QuoteMessage(String name, String messageBody, int type, String json, int mask, DefaultConstructorMarker marker) {
        this(name, messageBody, type, (mask & 8) != 0 ? "" : json);
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof QuoteMessage) {
                QuoteMessage other = (QuoteMessage) o;
                // Strings are compared null-safely, so two quotes whose names are both null can
                // still be equal. type is a primitive and is compared with ==.
                if (Intrinsics.areEqual(this.name, other.name) && Intrinsics.areEqual(this.messageBody, other.messageBody)
                        && this.type == other.type && Intrinsics.areEqual(this.json, other.json)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String name = this.name;
        int result = (name != null ? name.hashCode() : 0) * 31;
        String messageBody = this.messageBody;
        // For example, with every string null and type 2, the hash is ((0*31 + 0)*31 + 2)*31 = 62.
        result = ((result + (messageBody != null ? messageBody.hashCode() : 0)) * 31 + this.type) * 31;
        String json = this.json;
        return result + (json != null ? json.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "TmmQuoteMessage(name=" + this.name + ", messageBody=" + this.messageBody + ", type=" + this.type + ", json=" + this.json + ")";
    }
}
