/*
 * Arranges a list of avatar images in rows of up to mColumnsMax, stepping each one right by the
 * avatar size minus mOverMargin and each row down by the size plus the row spacing. setAvatarList
 * fills a pool of image views, attaches one child per item, stores the items and requests layout.
 * onMeasure sizes the box from the item and row counts, and onLayout places each child and passes
 * it, with its item and index, to the load engine. An empty list hides the view.
 */
package com.dorvolor.im.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.dorvolor.im.R
import util.log.Logger

/**
 * 绘制头像列表
 */
class AvatarDisplayView<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    // 头像列数
    private var mColumns = 0

    // 头像行数
    private var mRows = 0

    // 覆盖式
    private var mOverlapping = true

    // 横向头像重叠的间距，非覆盖式时为头像间隔 px
    private var mOverMargin = context.resources.getDimensionPixelSize(R.dimen.dp_5)

    // 头像size px
    private var mAvatarSize = context.resources.getDimensionPixelSize(R.dimen.dp_24)

    // 行间距 px
    private var mRowSpacing = context.resources.getDimensionPixelSize(R.dimen.dp_7)

    // 每行最多容纳头像数量
    private var mColumnsMax = 5

    /**
     * Optional; when unset, children are still positioned but nothing is loaded into them.
     */
    private var avatarLoadEngine: AvatarLoadEngine<T>? = null

    private val mAvatarList = ArrayList<T>()
    /**
     * Pool that grows to the largest list seen and is reused, so views beyond the current list
     * stay here while detached.
     */
    private val mImageViewList = mutableListOf<ImageView>()


    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val size = mAvatarList.size
        var view: ImageView
        for (i in 0 until size) {

            view = getChildAt(i) as ImageView
            // With 5 per row and 24px avatars overlapping by 5px, index 6 lands at row 1, column
            // 1, giving left 19 and top 31.
            val row = i/mColumnsMax // 行
            val column = i%mColumnsMax // 列
            val left = column * (mAvatarSize - mOverMargin)
            val right = left + mAvatarSize
            val top = (mAvatarSize + mRowSpacing) * row
            val bottom = top + mAvatarSize
            Logger.log("layout:position:$i   row:$row  column:$column  left:$left  right:$right  top:$top  bottom:$bottom")
            view.layout(left, top, right, bottom)
            // 加载头像
            avatarLoadEngine?.loadAvatar(mAvatarList[i], i, view)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var width = mAvatarSize
        var height = mAvatarSize

        if (mAvatarList.isEmpty()) {
            width = mAvatarSize
            height = mAvatarSize
        } else {
            // With the sizes above, a multi-row block is 24 + 19*4 = 100px wide when overlapping,
            // or 24*5 + 5*4 = 140px when spaced.
            if (mRows > 1) {
                // 如果是多行，那么默认使用最大宽度
                if (mOverlapping) {
                    width = mAvatarSize + (mAvatarSize - mOverMargin) * (mColumnsMax - 1)
                } else {
                    width = mAvatarSize * mColumnsMax + mOverMargin * (mColumnsMax - 1)
                }
            } else {
                // 如果就一行，覆盖式宽度为最后一张图片宽度 + （数量 - 1）*（图片宽度 - 重叠）
                val size = mAvatarList.size
                if (mOverlapping) {
                    // Three avatars give 24 + 2*19 = 62px here, or 24*3 + 5*2 = 82px when not
                    // overlapping.
                    width = mAvatarSize + (size - 1) * (mAvatarSize - mOverMargin)
                } else {
                    width = mAvatarSize * size + mOverMargin * (size - 1)
                }
            }

            // 高度按行数计算
            height = mAvatarSize * mRows + mRowSpacing * (mRows - 1)
        }
        setMeasuredDimension(width, height)
    }


    fun setAvatarList(list:List<T>) {
        if (list.isEmpty()) {
            visibility  = View.GONE
            return
        }
        visibility  = View.VISIBLE

        // Ceiling division: 7 items at 5 per row give 1 + 1 = 2 rows, and 5 items give exactly 1.
        mRows = list.size/mColumnsMax + (if (list.size%mColumnsMax > 0) 1 else 0)
        mColumns = if (mRows > 0) mColumnsMax else list.size%mColumnsMax

        // The first call creates one view per item; later calls detach all children, grow the pool
        // only if the list is longer, then re-attach just the first list.size pooled views.
        if (mImageViewList.isEmpty()) {
            for (i in 0 until list.size) {
                val imageView = AppCompatImageView(context)
                mImageViewList.add(imageView)
                addView(imageView, generateDefaultLayoutParams())
            }
        } else {
            removeAllViews()
            // 添加多余头像
            if (list.size > mImageViewList.size) {
                for (i in mImageViewList.size until list.size) {
                    val imageView = AppCompatImageView(context)
                    mImageViewList.add(imageView)
                    addView(imageView, generateDefaultLayoutParams())
                }
            }

            for (i in 0 until list.size) {
                val imageView = mImageViewList[i]
                if (imageView.parent != null) {
                    (imageView.parent as ViewGroup).removeView(imageView)
                }
                addView(imageView, generateDefaultLayoutParams())
            }
        }

        // Items are stored after the children are attached because onLayout pairs child i with
        // item i.
        mAvatarList.clear()
        mAvatarList.addAll(list)
        requestLayout()
    }

    fun setAvatarLoadEngine(engine: AvatarLoadEngine<T>) {
        avatarLoadEngine = engine
    }


    /**
     * Callers implement this to fill an image view for an item; position is the item's index in
     * the list.
     */
    interface AvatarLoadEngine<T> {
        fun loadAvatar(item:T, position:Int,  imageView:ImageView)
    }
}
