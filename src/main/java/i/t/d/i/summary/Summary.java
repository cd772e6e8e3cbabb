/*
 * Empty item type with no fields; SummaryViewHolder is bound to instances of it.
 */
package i.t.d.i.summary;

public final class Summary {
}
