/*
 * Item type with no state that EmptyViewHolder binds; it carries no data.
 */
package wallet.transaction.ui;

public final class EmptyItem {
}
