/*
 * Reorders a list into the cell order of a GridArranger, for adapters that feed the paged grid.
 */
package lib.pager.grid

import layout.grid.GridArranger

object PagerGridUtils {
    /**
     * The items in the order the arranger lays them into its pages, padded with nulls to whole
     * pages.
     */
    @JvmStatic
    fun <T> transform(arranger: GridArranger<T>, items: List<T>): List<T?> = arranger.arrange(items)
}
