/*
 * Validation helpers that return their argument unchanged, so they can wrap a value inline in an
 * assignment or call.
 */
package ui.util;

import java.util.Objects;

public final class Preconditions {

    public static int checkDimension(int dimension) {
        // Zero fails as well as negatives, and the failure is IllegalStateException, not
        // IllegalArgumentException.
        if (dimension <= 0) {
            throw new IllegalStateException("Dimension should be greater than 0");
        }
        return dimension;
    }

    public static long checkDuration(long duration) {
        if (duration <= 0) {
            throw new IllegalStateException("Duration should be greater than 0");
        }
        return duration;
    }

    public static <T> T checkNotNull(T reference) {
        // A null reference throws NullPointerException with this message.
        Objects.requireNonNull(reference, "Non-null object required");
        return reference;
    }

}
