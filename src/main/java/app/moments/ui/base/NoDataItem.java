/*
 * Marker model with no fields that stands for the empty-state row.
 */
package app.moments.ui.base;

public final class NoDataItem {
}
