/*
 * A flow layout that wraps checkable text tags into rows, one tag per FilterEntity, with at most
 * one tag checked. setTagList rebuilds the child views and the entity list together, then posts
 * the attachment of a 500 ms TagClickListener to each child. The listener and this class share
 * mCheckedPosition and mFilterList, whose indices line up with child indices. onMeasure counts
 * rows with the same overflow rule that onLayout uses to place children left to right and start a
 * new row.
 */
package com.dorvolor.im.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.core.content.ContextCompat
import com.dorvolor.api.entity.discover.FilterEntity
import com.dorvolor.im.R

/**
 * 附近筛选界面 标签流式布局
 */
class TagFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Horizontal gap between tags and vertical gap between rows, in pixels as floats. They are
     * truncated to Int where positions are computed.
     */
    val tagMarginLeft = context.resources.getDimension(R.dimen.dp_10)
    val tagMarginTop = context.resources.getDimension(R.dimen.dp_10)
    val tagTextSize = context.resources.getDimensionPixelSize(
        R.dimen.sp_14
    )
    val tagPaddingHorizontal = context.resources.getDimensionPixelSize(
        R.dimen.dp_15
    )
    val tagPaddingVertical = context.resources.getDimensionPixelSize(
        R.dimen.dp_5
    )
    val tagTextColor = ContextCompat.getColorStateList(
        context, R.color.color_selector_checked_text_color_gray_to_blue
    )
    val tagLayoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
    )

    //当前选中项的索引
    internal var mCheckedPosition: Int = -1

    /**
     * Holds the entities in the same order as the children, so one index addresses both.
     */
    internal val mFilterList = mutableListOf<FilterEntity>()

    /**
     * 清除当前选中标签
     */
    fun clearTagSelected() {
        val childCount = childCount
        // Both bounds checks make the method a no-op when nothing is selected (-1).
        if (mCheckedPosition >= 0 && childCount > mCheckedPosition) {
            val child = getChildAt(mCheckedPosition) as AppCompatCheckedTextView
            child.isChecked = false
        }

        val size = mFilterList.size
        if (mCheckedPosition >= 0 && size > mCheckedPosition) {
            mFilterList[mCheckedPosition].isSelected = false
        }
        mCheckedPosition = -1
    }

    fun getSelectedFilter(): FilterEntity? {
        val size = mFilterList.size
        // Returns null when no tag is checked or the index is out of range.
        return if (mCheckedPosition >= 0 && size > mCheckedPosition) {
            mFilterList[mCheckedPosition]
        } else {
            null
        }
    }

    /**
     * 初始化子项的点击状态（防抖点击）
     */
    fun initChildCheckStatus() {
        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is AppCompatCheckedTextView) {
                // Uses the child index itself. Children that are not checkable are skipped but
                // still take up an index.
                child.tag = i
                child.setOnClickListener(TagClickListener(500, this, child))
            }
        }
    }

    /**
     * Positions children from the view's own origin without padding. For width 300, three 120-wide
     * tags and a 10 gap: the first tag spans 0 to 120 and the second 130 to 250. The third would
     * end at 380, so it wraps.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val childCount = childCount
        var l = 0
        var t = 0
        var r: Int
        for (i in 0 until childCount) {

            val childView = getChildAt(i)

            //当宽度大于控件宽，换行
            if (l + childView.measuredWidth > measuredWidth) {
                // The new row starts below the wrapping child's own height plus the row gap, not
                // below the tallest child in the row.
                t = (t + childView.measuredHeight + tagMarginTop).toInt()
                l = 0
            }

            r = l + childView.measuredWidth

            childView.layout(l, t, r, t + childView.measuredHeight)
            l = (r + tagMarginLeft).toInt()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super measures the children first, so their measured sizes are ready for the loop below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = MeasureSpec.getSize(widthMeasureSpec)

        val childCount = childCount
        var rowWidth = 0//当前行宽
        var rowHeight = 0//子项最大高度
        // Counts rows and starts at 1, so it is 1 even with no children.
        var totalHeight = 1//行数

        for (i in 0 until childCount) {
            val childView = getChildAt(i)
            if (childView.measuredHeight > rowHeight) {
                rowHeight = childView.measuredHeight
            }

            if (rowWidth + childView.measuredWidth > width) {
                rowWidth = 0
                totalHeight += 1
            }
            rowWidth = (rowWidth + childView.measuredWidth + tagMarginLeft).toInt()
        }

        val setWidth = width
        val setHeight =
            paddingTop + paddingBottom + totalHeight * (rowHeight + tagMarginTop) - tagMarginTop
        setMeasuredDimension(setWidth, setHeight.toInt())
    }

    fun setTagList(list: List<FilterEntity>) {
        // An empty list returns early, so the old tags and selection stay in place.
        if (list.isEmpty()) {
            return
        }
        removeAllViews()
        mFilterList.clear()
        // The selection is reset because the old index would point into the replaced list.
        mCheckedPosition = -1
        mFilterList.addAll(list)

        for (filter in list) {
            val child = AppCompatCheckedTextView(context)
            child.text = filter.name
            child.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize.toFloat())
            child.setTextColor(tagTextColor)
            child.setBackgroundResource(R.drawable.selector_checked_nearby_filter_bg_change)

            child.setPadding(
                tagPaddingHorizontal,
                tagPaddingVertical,
                tagPaddingHorizontal,
                tagPaddingVertical
            )
            addView(child, tagLayoutParams)
        }
        // Deferred with post, so the listeners are attached after this call returns, using the
        // children that exist at that time.
        post { initChildCheckStatus() }
    }
}
