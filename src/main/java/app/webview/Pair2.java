/*
 * Immutable pair of two strings, fixed at construction and readable through the public final
 * fields or the getters.
 */
package app.webview;

public final class Pair2 {
    public final String first;
    public final String second;

    public Pair2(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public final String getSecond() {
        return this.second;
    }

    public final String getFirst() {
        return this.first;
    }
}
