/*
 * Snaps a horizontally scrolling grid to page boundaries. findSnapView picks the child whose page
 * starts nearest the left padding, calculateDistanceToFinalSnap scrolls that page start onto the
 * padding, and findTargetSnapPosition turns a fling into the first position of the next, previous
 * or same page. All three rely on row and column matching the grid and on every cell having the
 * same width, since page starts are worked out from one cell's width.
 */
package lib.pager.grid

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/**
 * Makes a horizontal grid scroll by whole pages of row x column cells. The grid fills each column
 * top to bottom, so a page holds the positions [page * row * column, (page + 1) * row * column).
 */
class PagerGridSnapHelper : SnapHelper() {

    /**
     * Both start at 1 and the setters clamp to at least 1, so pageSize is never zero and the
     * divisions below cannot divide by zero.
     */
    private var row = 1
    private var column = 1

    fun setRow(row: Int) {
        this.row = maxOf(1, row)
    }

    fun setColumn(column: Int) {
        this.column = maxOf(1, column)
    }

    /**
     * Cells per page: row 2 and column 4 give 8.
     */
    private val pageSize get() = row * column

    /**
     * Where the page of the view starts, on screen: its left edge less the columns before it.
     */
    private fun pageStart(layoutManager: RecyclerView.LayoutManager, view: View): Int {
        // Position within the page divided by row gives the column, since columns fill top to
        // bottom: with row 2 and column 4, position 13 is cell 5 of page 1, in column 2, so its
        // page starts two cell widths left of it.
        val columnInPage = (layoutManager.getPosition(view) % pageSize) / row
        return layoutManager.getDecoratedLeft(view) - columnInPage * layoutManager.getDecoratedMeasuredWidth(view)
    }

    /**
     * Only the x distance is used; a positive value scrolls right until the page start meets the
     * left padding.
     */
    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray =
        intArrayOf(pageStart(layoutManager, targetView) - layoutManager.paddingLeft, 0)

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        // Returns null for a vertical layout, which SnapHelper takes as nothing to snap.
        if (!layoutManager.canScrollHorizontally()) return null
        var best: View? = null
        var bestDistance = Int.MAX_VALUE
        for (i in 0 until layoutManager.childCount) {
            val child = layoutManager.getChildAt(i) ?: continue
            // Every child measures its page's start, so the children of one page tie and the first
            // one found is kept.
            val distance = Math.abs(pageStart(layoutManager, child) - layoutManager.paddingLeft)
            if (distance < bestDistance) {
                bestDistance = distance
                best = child
            }
        }
        return best
    }

    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        val itemCount = layoutManager.itemCount
        // NO_POSITION tells SnapHelper not to snap the fling, which then runs normally.
        if (itemCount == 0) return RecyclerView.NO_POSITION
        val snapView = findSnapView(layoutManager) ?: return RecyclerView.NO_POSITION
        // The page the list rests on, taken from the nearest page start.
        var page = layoutManager.getPosition(snapView) / pageSize
        val start = pageStart(layoutManager, snapView)
        // A fling right moves on only if that page start is at or left of the padding, that is,
        // the page is already partly scrolled away; a fling left goes back only if it is at or
        // right of the padding. Otherwise the nearest page is kept.
        if (velocityX > 0 && start <= layoutManager.paddingLeft) page++
        if (velocityX < 0 && start >= layoutManager.paddingLeft) page--
        val lastPage = (itemCount - 1) / pageSize
        // Clamped to existing pages and turned into the page's first position: 17 items with page
        // size 8 give last page (17 - 1) / 8 = 2, so a fling right from page 2 still returns 16.
        return page.coerceIn(0, lastPage) * pageSize
    }
}
