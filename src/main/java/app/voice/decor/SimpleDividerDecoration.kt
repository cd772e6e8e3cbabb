/*
 * Draws a line after each laid-out item of a RecyclerView. Item offsets reserve the space for it,
 * and onDraw paints it beneath the item views. One drawable sets both the reserved gap and the
 * painted strip: its intrinsic height for vertical lists and its intrinsic width for horizontal
 * ones. The secondary constructor builds that drawable as a solid ShapeDrawable from a color and a
 * size, and orientation picks which draw routine runs.
 */
package app.voice.decor

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

class SimpleDividerDecoration(
    var dividerDrawable: Drawable,
    var orientation: Int,
    var startOffset: Int,
    var endOffset: Int
) : RecyclerView.ItemDecoration() {
    /**
     * Builds the divider as a ShapeDrawable filled with color whose intrinsic width and height are
     * both size, so size is the line thickness in pixels for either orientation.
     */
    constructor(
        color: Int,
        startOffset: Int = 0,
        endOffset: Int = 0,
        size: Int = 1,
        orientation: Int = RecyclerView.VERTICAL
    ) : this(ShapeDrawable(), orientation, startOffset, endOffset) {
        (dividerDrawable as? ShapeDrawable)?.apply {
            paint.color = color
            intrinsicWidth = size
            intrinsicHeight = size
        }

    }

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        // Every item, the last one included, gets a gap below it (vertical) or to its right
        // (horizontal) equal to the drawable's thickness; size 2 gives a 2 px gap.
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, dividerDrawable.intrinsicHeight)
        } else {
            outRect.set(0, 0, dividerDrawable.intrinsicWidth, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Nothing is drawn until a layout manager is set.
        val layoutManager = parent.layoutManager ?: return
        if (orientation == RecyclerView.VERTICAL) {
            drawVertical(c, parent)
        } else {
            drawHorizontal(c, parent)
        }
    }

    /**
     * Scratch rectangle shared by both draw routines that holds each child's decorated bounds
     * without allocating on every frame.
     */
    private val bounds = Rect()

    fun drawHorizontal(canvas: Canvas, parent: RecyclerView) {
        canvas.save()
        val top: Int
        val bottom: Int
        // With clipToPadding the line spans only the padded height and the canvas is clipped to
        // the padded area; save and restore undo that clip afterwards.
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
            parent.layoutManager!!.getDecoratedBoundsWithMargins(child, bounds)
            // The divider fills the rightmost intrinsicWidth pixels of the child's decorated
            // bounds, shifted by translationX so it follows item animations.
            val right: Int = bounds.right + child.translationX.roundToInt()
            val left: Int = right- dividerDrawable.intrinsicWidth
            dividerDrawable.setBounds(left, top, right, bottom)
            dividerDrawable.draw(canvas)
        }

        canvas.restore()
    }

    fun drawVertical(canvas: Canvas, parent: RecyclerView) {
        canvas.save()
        val left: Int
        val right: Int

        // Vertical-list lines are inset by startOffset on the left and endOffset on the right,
        // measured inside the padding when clipToPadding is set.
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

        //从第一个项目开始绘制分割线
        for (i in 0 until childCount) {
            val child: View = parent.getChildAt(i)
            parent.getDecoratedBoundsWithMargins(child, bounds)
            // For example, a decorated bottom of 200 with translationY 0 and thickness 1 gives
            // bounds 199..200, the strip that getItemOffsets reserved.
            val bottom: Int = bounds.bottom + child.translationY.roundToInt()
            val top: Int = bottom - dividerDrawable.intrinsicHeight
            dividerDrawable.setBounds(left, top, right, bottom)

            dividerDrawable.draw(canvas)
        }
        canvas.restore()
    }

}
