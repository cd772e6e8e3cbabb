package app.voice.decor

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt
import androidx.core.view.get

/**
 * Draws a divider after every item except the last. Items whose adapter position is at most
 * skipCount get none, and the default of -1 skips none.
 */
class DividerDecoration(
    var dividerDrawable: Drawable,
    var orientation: Int,
    var startOffset: Int,
    var endOffset: Int,
    private val skipCount: Int
) : RecyclerView.ItemDecoration() {
    /**
     * size sets both width and height, so the same drawable works for either orientation.
     */
    constructor(
        color: Int,
        startOffset: Int = 0,
        endOffset: Int = 0,
        size: Int = 1,
        orientation: Int = RecyclerView.VERTICAL,
        skipCount: Int = -1
    ) : this(ShapeDrawable(), orientation, startOffset, endOffset, skipCount) {
        (dividerDrawable as? ShapeDrawable)?.apply {
            paint.color = color
            intrinsicWidth = size
            intrinsicHeight = size
        }

    }

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        val position: Int = parent.getChildAdapterPosition(view)
        // The last item gets no offset. With no adapter or an empty one, this compares against -1.
        if (position == (parent.adapter?.itemCount ?: 0) - 1) {
            return
        }
        // For example, skipCount 1 leaves positions 0 and 1 without spacing.
        if (position <= skipCount) {
            if (orientation == RecyclerView.VERTICAL) {
                outRect.set(0, 0, 0, 0)
            } else {
                outRect.set(0, 0, 0, 0)
            }
            return
        }
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, dividerDrawable.intrinsicHeight)
        } else {
            // In horizontal mode the divider's width is reserved to the right of the item.
            outRect.set(0, 0, dividerDrawable.intrinsicWidth, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager ?: return
        if (orientation == RecyclerView.VERTICAL) {
            drawVertical(c, parent)
        } else {
            drawHorizontal(c, parent)
        }
    }

    private val bounds = Rect()

    fun drawHorizontal(canvas: Canvas, parent: RecyclerView) {
        canvas.save()
        val top: Int
        val bottom: Int
        if (parent.clipToPadding) {
            top = parent.paddingTop
            bottom = parent.height - parent.paddingBottom
            canvas.clipRect(
                parent.paddingLeft, top, parent.width - parent.paddingRight, bottom
            )
        } else {
            top = 0
            bottom = parent.height
        }
        val childCount: Int = parent.childCount
        for (i in 0 until childCount) {
            val child: View = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            val count = (parent.adapter?.itemCount ?: 0) - 1
            //最后一个项目不需要绘制
            if (count == -1 || position < count) {
                parent.layoutManager?.getDecoratedBoundsWithMargins(child, bounds)
                val right: Int = bounds.right + child.translationX.roundToInt()
                // The divider fills the rightmost intrinsicWidth pixels of the decorated bounds,
                // the space reserved in the offsets.
                val left: Int = right - dividerDrawable.intrinsicWidth
                dividerDrawable.setBounds(left, top, right, bottom)
                dividerDrawable.draw(canvas)
            }
        }
        canvas.restore()
    }

    fun drawVertical(canvas: Canvas, parent: RecyclerView) {
        canvas.save()
        val left: Int
        val right: Int

        if (parent.clipToPadding) {
            left = parent.paddingLeft + startOffset
            right = parent.width - parent.paddingRight - endOffset
            canvas.clipRect(
                left, parent.paddingTop, right, parent.height - parent.paddingBottom
            )
        } else {
            left = startOffset
            right = parent.width - endOffset
        }
        val childCount: Int = parent.childCount
        for (i in 0 until childCount) {
            // Skipping the same positions keeps drawing in step with the zero offsets given to
            // them.
            if (parent.getChildAdapterPosition(parent[i]) <= skipCount) {
                continue
            }
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            val count = (parent.adapter?.itemCount ?: 0) - 1
            //最后一个项目不需要绘制
            if (count == -1 || position < count) {
                parent.layoutManager?.getDecoratedBoundsWithMargins(child, bounds)
                val bottom: Int =
                    bounds.bottom + child.translationY.roundToInt()
                val top: Int = bottom - dividerDrawable.intrinsicHeight
                dividerDrawable.setBounds(left, top, right, bottom)
                dividerDrawable.draw(canvas)
            }
        }
        canvas.restore()
    }

}
