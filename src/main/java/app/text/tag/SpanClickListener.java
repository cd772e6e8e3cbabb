/*
 * Callback that receives a tapped span's text and its type. SpanClickMovementMethod returns its
 * boolean as the touch result.
 */
package app.text.tag;

public interface SpanClickListener {
    boolean onSpanClick(String value, int type);
}
