/*
 * Draws one dot per page of a horizontally paged grid and reports page changes. setRecyclerView
 * hooks a scroll listener, which forwards scroll states and, once scrolling stops, the page
 * nearest the left edge, and an adapter observer, which remeasures when the item count changes.
 * The page count comes from the item count over span count times pageColumn. The filled dot
 * follows only setCurrentItem, so a listener must pass the selected page back for the dots to
 * track scrolling. Detaching removes both hooks; setRecyclerView must then be called again.
 */
package ui.pager

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of dots, one a page, under a horizontal grid paged by PagerGridSnapHelper; the dot of the
 * page in view is filled. A page is pageColumn columns of the grid's rows (its span count).
 */
class PageIndicatorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Pixels per dp, used to turn DOT_DP and GAP_DP into pixels.
     */
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var recyclerView: RecyclerView? = null
    private var listener: OnPageChangeListener? = null
    /**
     * Grid columns per page; the setter clamps it to at least 1.
     */
    private var pageColumn = 1
    /**
     * The page whose dot is filled; an index outside 0 until pageCount leaves every dot unfilled.
     */
    private var currentItem = 0

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            listener?.onPageScrollStateChanged(newState)
            // A page is reported only when scrolling settles, so a fling reports one page rather
            // than each one it passes; NO_POSITION, when no child is laid out, reports nothing.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val page = visiblePage(recyclerView)
                if (page != RecyclerView.NO_POSITION) listener?.onPageSelected(page)
            }
        }
    }

    /**
     * Inserts and removes are routed to onChanged; a new item count can change the number of dots
     * and so the measured width, hence requestLayout as well as invalidate.
     */
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            requestLayout()
            invalidate()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onChanged()

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onChanged()
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        // Hooks on a previous list are removed first, so only one list drives the indicator.
        this.recyclerView?.let {
            it.removeOnScrollListener(scrollListener)
            it.adapter?.unregisterAdapterDataObserver(dataObserver)
        }
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(scrollListener)
        // The observer goes on the adapter the list has now; one set later is not observed, so set
        // the adapter before calling this.
        recyclerView.adapter?.registerAdapterDataObserver(dataObserver)
        requestLayout()
    }

    fun setPageColumn(column: Int) {
        // Values below 1 become 1, so pageSize is never zero.
        pageColumn = maxOf(1, column)
        requestLayout()
    }

    fun setOnPageChangeListener(listener: OnPageChangeListener) {
        this.listener = listener
    }

    fun setCurrentItem(position: Int) {
        currentItem = position
        invalidate()
    }

    private fun pageSize(): Int {
        // In a horizontal GridLayoutManager the span count is the number of rows; any other layout
        // manager counts as one row.
        val rows = (recyclerView?.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        return rows * pageColumn
    }

    private fun pageCount(): Int {
        val count = recyclerView?.adapter?.itemCount ?: 0
        // Rounds up: 17 items with span 2 and page column 4 give (17 + 7) / 8 = 3 pages; no list
        // or no adapter gives 0.
        return (count + pageSize() - 1) / pageSize()
    }

    /**
     * The page whose first column is nearest the grid's left edge.
     */
    private fun visiblePage(recyclerView: RecyclerView): Int {
        val layoutManager = recyclerView.layoutManager ?: return RecyclerView.NO_POSITION
        // Uses the child's own left edge rather than its page start, so the child nearest the edge
        // decides; after a snap that is the shown page's first column.
        val first = (0 until layoutManager.childCount).mapNotNull { layoutManager.getChildAt(it) }
            .minByOrNull { Math.abs(layoutManager.getDecoratedLeft(it) - layoutManager.paddingLeft) }
            ?: return RecyclerView.NO_POSITION
        // Position over page size gives the page: position 16 with page size 8 is page 2.
        return layoutManager.getPosition(first) / pageSize()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // At xhdpi, density 2, DOT_DP and GAP_DP each give 12 px.
        val dot = (DOT_DP * density).toInt()
        val gap = (GAP_DP * density).toInt()
        val pages = pageCount()
        // n dots and n - 1 gaps: 3 pages at xhdpi need 3 * 12 + 2 * 12 = 60 px plus padding; with
        // no pages only the padding is asked for, and resolveSize then fits each size to the
        // parent's spec.
        val width = paddingLeft + paddingRight + if (pages > 0) pages * dot + (pages - 1) * gap else 0
        val height = paddingTop + paddingBottom + dot
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val pages = pageCount()
        if (pages == 0) return
        val dot = DOT_DP * density
        val gap = GAP_DP * density
        val total = pages * dot + (pages - 1) * gap
        // x starts at the first dot's centre, with the dots centred in the full view width: a 100
        // px view holding 60 px of dots starts at 20 + 6 = 26 px; padding does not shift them.
        var x = (width - total) / 2 + dot / 2
        val y = height / 2f
        for (page in 0 until pages) {
            // SELECTED is dark grey; NORMAL is black at alpha 0x40 of 0xFF, a light translucent
            // grey.
            paint.color = if (page == currentItem) SELECTED else NORMAL
            canvas.drawCircle(x, y, dot / 2, paint)
            x += dot + gap
        }
    }

    override fun onDetachedFromWindow() {
        recyclerView?.let {
            it.removeOnScrollListener(scrollListener)
            it.adapter?.unregisterAdapterDataObserver(dataObserver)
        }
        // With no list, pageCount is 0 and nothing is drawn until setRecyclerView is called again.
        recyclerView = null
        super.onDetachedFromWindow()
    }

    companion object {
        private const val DOT_DP = 6f
        private const val GAP_DP = 6f
        private const val SELECTED = Color.DKGRAY
        private val NORMAL = Color.argb(0x40, 0, 0, 0)
    }
}
