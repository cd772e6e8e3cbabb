/*
 * Treats exactly four error codes, 1008 through 1011, as temporary.
 */
package app.error;

public final class ErrorCodes {


    public static final boolean isTemporaryError(int code) {
        return code == 1008 || code == 1009 || code == 1010 || code == 1011;
    }
}
