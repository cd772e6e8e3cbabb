/*
 * Immutable pair of a main text and a subtitle, held as given.
 */
package app.model;

public final class LabelPair {
    public final String text;
    public final String subtitle;

    public LabelPair(String text, String subtitle) {
        this.text = text;
        this.subtitle = subtitle;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final String getText() {
        return this.text;
    }
}
