/*
 * Decorates a grouped RecyclerView list whose subclass names the group of each position. It
 * reserves a headerHeight gap above the first item of every group and paints a header there, and
 * it paints a divider under each item whose next position is in the same group. getItemOffsets
 * makes the space, onDraw paints the dividers beneath the items, and onDrawOver paints the headers
 * on top. A header is either a colored bar with the group name or a bitmap of a view from
 * headerViewProvider, cached per adapter position until the adapter reports a change. Each
 * onDrawOver pass records where the headers sit, so a tap in a header's band can be reported to
 * clickListener with that header's adapter position.
 */
package app.widget.decoration

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.util.SparseIntArray
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * [StickyHeaderDecoration] draws a header above the first item of each group and a divider
 * between items of the same group.
 *
 */
abstract class StickyHeaderDecoration(
    var headerHeight: Int = 100,
    var textLeftPadding: Int = 40,
    var textSize: Int = 28,
    var textColor: Int = Color.BLACK,
    private var backgroundColor: Int = 0xffeeeeee.toInt(),
    var dividerColor: Int,
    var dividerSize: Int = 1,
    var divider: Drawable = ShapeDrawable(),
    var leftOffset: Int = 0,
    var rightOffset: Int = 0,
) : RecyclerView.ItemDecoration() {
    /**
     * textPaint reads textColor and textSize once, at construction; later assignments to those
     * properties do not reach the paint.
     */
    private val textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        textSize = this@StickyHeaderDecoration.textSize.toFloat()
        textAlign = Paint.Align.LEFT
    }
    private val backgroundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = backgroundColor
    }
    /**
     * Distance from a vertical center line down to the baseline that centers the glyph box. With
     * ascent -26 and descent 7, (26 + 7) / 2 - 7 = 9.5, so the baseline sits 9.5 px below the
     * header's middle.
     */
    private val textBaseline: Float = textPaint.fontMetrics.let {
        (-it.ascent + it.descent) / 2 - it.descent
    }

    /**
     * Only a ShapeDrawable divider takes dividerColor and dividerSize; any other drawable keeps
     * its own color and intrinsic size.
     */
    init {
        (divider as? ShapeDrawable)?.apply {
            paint.color = dividerColor
            intrinsicWidth = dividerSize
            intrinsicHeight = dividerSize
        }
    }

    /**
     * Maps the adapter position of each visible group-start item to that item's top edge. It is
     * rebuilt on every onDrawOver pass and read by onSingleTapUp.
     */
    private val headerPositions: SparseIntArray = SparseIntArray()
    /**
     * Header views keyed by adapter position are reused on later passes until the adapter's data
     * changes.
     */
    private val headerViewCache: MutableMap<Int, View> = HashMap()
    /**
     * The adapter that headerCacheObserver is registered with, kept so the observer can be
     * unregistered when the list gets a different adapter.
     */
    private var observedAdapter: RecyclerView.Adapter<*>? = null
    /**
     * Every data change, whatever its range, drops all cached header views, since positions and
     * group boundaries may have shifted.
     */
    private val headerCacheObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() { headerViewCache.clear() }
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { headerViewCache.clear() }
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { headerViewCache.clear() }
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { headerViewCache.clear() }
        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) { headerViewCache.clear() }
    }
    /**
     * Set once the provider's header has been measured; headerHeight is not measured again after
     * that.
     */
    private var headerMeasured: Boolean = false
    var recyclerView: RecyclerView? = null
    var gestureDetector: GestureDetector? = null

    var clickListener: HeaderClickListener? = null
    var headerViewProvider: HeaderViewProvider? = null
    /**
     * Returns the group key for an adapter position, or null for an item outside any group;
     * neighbouring positions with equal keys belong to the same group.
     */
    abstract fun getGroupName(position: Int): String?

    override fun getItemOffsets(
        outRect: Rect, itemView: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, itemView, parent, state)
        if (recyclerView == null) {
            recyclerView = parent
        }
        // With a provider, headerHeight becomes the natural height of the view it creates for
        // position 0, measured under UNSPECIFIED specs on the first offset pass only.
        if (headerViewProvider != null) {
            if (!headerMeasured) {
                val header = headerViewProvider!!.createHeaderView(0, parent)
                header.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                headerHeight = header.measuredHeight
                headerMeasured = true
            }
        }
        val pos = parent.getChildAdapterPosition(itemView)
        val curGroup: String? = getGroupName(pos)
        if (curGroup != null) {
            val pre: String? = if (pos != 0) getGroupName(pos - 1) else ""
            // A header gap opens at position 0 and wherever the group differs from the previous
            // position's. For groups A, A, B, gaps open at positions 0 and 2, while position 1
            // gets a 1 px top inset and a divider-high bottom inset.
            if (pos == 0 || curGroup != pre) {
                outRect.top = headerHeight
            } else {
                outRect.top = 1
                outRect.bottom = divider.intrinsicHeight
            }
        } else {
            // Ungrouped items get the same 1 px top and divider-height bottom insets as items
            // inside a group.
            outRect.top = 1
            outRect.bottom = divider.intrinsicHeight
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        // Nothing is drawn until a layout manager is set.
        val layoutManager = parent.layoutManager ?: return
        drawGroupDividers(c, parent)
    }

    override fun onDrawOver(canvas: Canvas, recyclerView: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, recyclerView, state)
        if (this.recyclerView == null) {
            this.recyclerView = recyclerView
        }
        // The detector is created lazily on the first draw, using the RecyclerView's context, and
        // wraps gestureListener.
        if (gestureDetector == null) {
            gestureDetector = GestureDetector(recyclerView.context, gestureListener)
        }
        val adapter = recyclerView.adapter
        // When the list's adapter changes, the observer moves to the new adapter and headers
        // cached for the old one are discarded.
        if (adapter != null && adapter !== observedAdapter) {
            observedAdapter?.unregisterAdapterDataObserver(headerCacheObserver)
            adapter.registerAdapterDataObserver(headerCacheObserver)
            observedAdapter = adapter
            headerViewCache.clear()
        }
        headerPositions.clear()
        val count = recyclerView.childCount
        val parentLeft = recyclerView.paddingLeft
        val parentRight = recyclerView.width - recyclerView.paddingRight
        for (layoutPos in 0 until count) {
            val child = recyclerView.getChildAt(layoutPos)
            val adapterPos = recyclerView.getChildAdapterPosition(child)
            val groupName = getGroupName(adapterPos)
            if (groupName == null) {
                continue
            } else {
                val top = child.top
                val pre = if (adapterPos == 0) {
                    null
                } else {
                    getGroupName(adapterPos - 1)
                }
                if (adapterPos == 0 || groupName != pre) {
                    if (headerViewProvider != null) {
                        // On the first sight of a position, the header view is created, measured,
                        // laid out with width parentRight and height headerHeight, and cached. Its
                        // drawing-cache bitmap is drawn into the gap above the child, and later
                        // passes reuse the cached view's bitmap.
                        if (headerViewCache[adapterPos] == null) {
                            val headerView = headerViewProvider!!.createHeaderView(adapterPos, recyclerView)
                            headerView.measure( View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                            headerView.isDrawingCacheEnabled = true
                            headerView.layout(0, 0, parentRight, headerHeight)
                            headerViewCache[adapterPos] = headerView
                            canvas.drawBitmap(headerView.drawingCache, parentLeft.toFloat(), (top - headerHeight).toFloat(), null)
                        } else {
                            val headerView = headerViewCache[adapterPos]!!
                            canvas.drawBitmap(headerView.drawingCache, parentLeft.toFloat(), (top - headerHeight).toFloat(), null)
                        }
                    } else {
                        // Without a provider, the header is a bar across the padded width from top
                        // - headerHeight to the child's top, with the group name at
                        // textLeftPadding. With headerHeight 100 and top 340, the bar covers
                        // 240..340 and the baseline sits at 290 + textBaseline.
                        canvas.drawRect(
                            parentLeft.toFloat(), (top - headerHeight).toFloat(), parentRight.toFloat(), top.toFloat(), backgroundPaint
                        )
                        canvas.drawText(
                            groupName, parentLeft + textLeftPadding.toFloat(), (top - headerHeight / 2 + textBaseline), textPaint
                        )
                    }
                    if (headerHeight < top) {
                        val bit1 = headerHeight * 2
                    }
                    // The child's top is stored, so this header's band runs from that value minus
                    // headerHeight up to it.
                    headerPositions.put(adapterPos, top)
                }
            }
        }
    }

    /**
     * Dividers span left..right inset by leftOffset and rightOffset; with clipToPadding the canvas
     * is also clipped to the padded area, then restored.
     */
    private fun drawGroupDividers(c: Canvas, parent: RecyclerView) {
        val left: Int
        val right: Int
        c.save()
        if (parent.clipToPadding) {
            left = parent.paddingLeft + leftOffset
            right = parent.width - parent.paddingRight - rightOffset
            c.clipRect(left, parent.paddingTop, right, parent.height - parent.paddingBottom)
        } else {
            left = leftOffset
            right = parent.width - rightOffset
        }
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildLayoutPosition(child)
            val groupName = getGroupName(position)
            val nextGroupName = getGroupName(position + 1)
            // A divider goes under a child only when the next position shares its group, so none
            // is drawn just above a header; two ungrouped neighbours also get one, since null
            // equals null.
            if (groupName == nextGroupName) {
                drawDivider(parent, child, left, right, c)
            }
        }
        c.restore()
    }

    private fun drawDivider(
        parent: RecyclerView, child: View, left: Int, right: Int, c: Canvas
    ) {
        // The divider fills the bottom intrinsicHeight pixels of the child's decorated bounds,
        // shifted by translationY so it follows item animations.
        parent.getDecoratedBoundsWithMargins(child, bounds)
        val bottom = bounds.bottom + child.translationY.roundToInt()
        val top = bottom - divider.intrinsicHeight
        divider.setBounds(left, top, right, bottom)
        divider.draw(c)
    }
    /**
     * Scratch rectangle reused for decorated bounds, avoiding an allocation for each child on
     * every draw.
     */
    private val bounds = Rect()

    /**
     * backgroundPaint was built at construction, so the new color must be written into the paint
     * as well as the field.
     */
    fun setBackgroundColor(color: Int) {
        backgroundColor = color
        backgroundPaint.color = color
    }

    interface HeaderClickListener {
        fun onHeaderClick(position: Int)
    }

    interface HeaderViewProvider {
        fun createHeaderView(position: Int, parent: ViewGroup): View
    }


    /**
     * Only single taps are acted on; every other callback returns false or does nothing.
     */
    private val gestureListener = object : GestureDetector.OnGestureListener {
        override fun onDown(e: MotionEvent): Boolean {
            return false
        }

        override fun onShowPress(e: MotionEvent) {

        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            headerPositions.size().let {
                for (i in 0 until it) {
                    val value = headerPositions.valueAt(i)
                    // A tap whose y lies within a recorded band reports that header's adapter
                    // position. A stored top of 340 with headerHeight 100 matches y from 240 to
                    // 340, and the first match in ascending key order wins.
                    if (value - headerHeight <= e.y && e.y <= value) {
                        clickListener?.onHeaderClick(headerPositions.keyAt(i))
                        return true
                    }
                }
            }
            return false
        }

        override fun onScroll(
            e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float
        ): Boolean {
            return false
        }

        override fun onLongPress(e: MotionEvent) {

        }

        override fun onFling(
            e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float
        ): Boolean {
            return false
        }
    }
}
