/*
 * Click handler for one checkable tag in a TagFrameLayout that keeps at most one tag checked. When
 * a tag becomes checked, it unchecks the child at the layout's stored index and stores its own
 * index, taken from its view tag. It then copies the checked state into the FilterEntity at that
 * index. With a nonzero interval, clicks that come less than interval milliseconds after the last
 * handled one are dropped, and the previous entity's selected flag is cleared as well.
 */
package com.dorvolor.im.widget

import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatCheckedTextView

class TagClickListener(
    private val interval: Long,
    private val layout: TagFrameLayout,
    private val view: View
) : View.OnClickListener {

    /**
     * Elapsed-realtime of the last handled click. It is written only in the throttled branch.
     */
    internal var lastClickTime: Long = 0

    override fun onClick(v: View) {
        if (interval == 0L) {
            (view as AppCompatCheckedTextView).isChecked = !view.isChecked
            if (view.isChecked) {
                //wasCheckedPosition,checked，取消上一个选中状态即可
                val childCount = layout.childCount
                if (layout.mCheckedPosition >= 0 && childCount > layout.mCheckedPosition) {
                    val child = layout.getChildAt(layout.mCheckedPosition) as AppCompatCheckedTextView
                    child.isChecked = false
                }
                // The tag must be an Int. initChildCheckStatus sets it to the child's index.
                layout.mCheckedPosition = view.tag as Int
            } else {
                layout.mCheckedPosition = -1
            }
            //更新选中项的选中状态
            val size = layout.mFilterList.size
            val checkedPosition = layout.mCheckedPosition
            if (checkedPosition >= 0 && size > checkedPosition) {
                layout.mFilterList[layout.mCheckedPosition].isSelected = view.isChecked
            }
        } else {
            // With interval 500 and the last click at 10000, a click at 10300 is ignored and one
            // at 10500 is handled.
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) return
            (view as AppCompatCheckedTextView).isChecked = !view.isChecked
            if (view.isChecked) {
                //wasCheckedPosition,checked，取消上一个选中状态即可
                val childCount = layout.childCount
                if (layout.mCheckedPosition >= 0 && childCount > layout.mCheckedPosition) {
                    val child = layout.getChildAt(layout.mCheckedPosition) as AppCompatCheckedTextView
                    child.isChecked = false
                }
                // The old entity's flag is cleared before the index is overwritten, since
                // afterwards nothing else points at it.
                clearSelected(layout.mCheckedPosition)
                layout.mCheckedPosition = view.tag as Int
            } else {
                clearSelected(layout.mCheckedPosition)
                layout.mCheckedPosition = -1
            }

            val size = layout.mFilterList.size
            val checkedPosition = layout.mCheckedPosition
            if (checkedPosition >= 0 && size > checkedPosition) {
                layout.mFilterList[layout.mCheckedPosition].isSelected = view.isChecked
            }
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * The bounds check turns -1 or a stale index into a no-op.
     */
    private fun clearSelected(position: Int) {
        if (position >= 0 && layout.mFilterList.size > position) {
            layout.mFilterList[position].isSelected = false
        }
    }
}
