/*
 * Shows one phone-number row: an edit field plus an icon whose click either asks the container's
 * listener for a new row or removes this row from its parent. setAddOrRemove chooses the mode,
 * icon and text, and setAddOrRemoveListener wires in the container callback. When the icon is
 * tapped, ThrottledClickListener reads the isAdd and addOrRemoveListener fields directly. Clicks
 * less than 500 ms after the last handled click are dropped.
 */
package com.dorvolor.im.contacts.ui

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import app.ViewIds
import app.ui.input.listener.InputViewListener
import com.dorvolor.im.R

class MobileInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Cleared on detach, so a row that has been removed can no longer call back into the
     * container.
     */
    private var addOrRemoveListener: InputViewListener? = null
    private var isAdd: Boolean = true

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_mobile_input_view, this, true)
        setBackgroundResource(R.drawable.drawable_input_box_background)
        // The throttle listener keeps a reference to this row so it can read its private mode and
        // listener.
        findViewById<AppCompatImageView>(ViewIds.mobileAddOrRemove)
            .setOnClickListener(ThrottledClickListener(500, this))
    }


    internal fun removeSelf() {
        val parent = parent
        if (parent is ViewGroup) {
            // The last row in a parent is never removed, so the container always keeps at least
            // one input.
            if (parent.childCount > 1) {
                parent.removeView(this)
            }
        }
    }

    fun defaultLayoutParams(): ViewGroup.LayoutParams {
        // Full width with a fixed dp_62 height; the container passes these params when it adds
        // each row.
        return ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            resources.getDimensionPixelSize(R.dimen.dp_62)
        )
    }

    fun getText(): String {
        val mobileEdit = findViewById<AppCompatEditText>(ViewIds.mobileEdit)

        return mobileEdit.text.toString()
    }

    override fun onDetachedFromWindow() {
        addOrRemoveListener = null
        super.onDetachedFromWindow()
    }

    fun setAddOrRemove(addType: Int, content: String = "") {
        // ADD_DEFAULT (0) and ADD_ADD give isAdd. ADD_SUB rows remove themselves when
        // clicked.
        isAdd = addType <= ADD_ADD
        findViewById<AppCompatEditText>(ViewIds.mobileEdit).setText(content)
        findViewById<AppCompatImageView>(ViewIds.mobileAddOrRemove).setImageResource(
            when (addType) {
                ADD_ADD -> R.drawable.ic_container_add
                ADD_SUB -> R.drawable.ic_striping_delete
                else -> 0
            }
        )
    }

    fun setAddOrRemoveListener(listener: InputViewListener) {
        addOrRemoveListener = listener
    }


    companion object {
        const val ADD_DEFAULT = 0
        const val ADD_ADD = 1
        const val ADD_SUB = 2
    }

    private class ThrottledClickListener(
        private val intervalMillis: Long,
        private val view: MobileInputView
    ) : View.OnClickListener {

        /**
         * Set only after a handled click, so a click that the throttle drops does not extend the
         * wait.
         */
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            // An interval of 0 turns throttling off and handles every click at once.
            if (intervalMillis == 0L) {
                if (view.isAdd) {
                    view.addOrRemoveListener?.onInputView(view)
                } else {
                    view.removeSelf()
                }
                return
            }
            // With 500 ms, a click handled at 10000 ms followed by one at 10300 ms is dropped
            // because 300 < 500, while one at 10600 ms is handled.
            val currentTimeMillis = SystemClock.elapsedRealtime()
            // 检查时间间隔
            if (currentTimeMillis - lastClickTime < intervalMillis) {
                return
            } else {
                if (view.isAdd) {
                    // 添加
                    view.addOrRemoveListener?.onInputView(view)
                } else {
                    view.removeSelf()
                }
            }

            // The clock is read again after the handler, so the window is measured from the end of
            // the add or remove work.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }
}
