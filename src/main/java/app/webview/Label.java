/*
 * Holds one mutable public string, readable directly or through getValue.
 */
package app.webview;

public final class Label {

    public String value;

    public final String getValue() {
        return this.value;
    }
}
