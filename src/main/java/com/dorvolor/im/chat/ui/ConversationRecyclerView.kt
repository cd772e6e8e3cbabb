/*
 * Extends RecyclerView so that a registered callback runs on every finger lift, and adds
 * isVisBottom to tell whether the last item is visible. showQuickPanel builds a centered popup
 * from the context-menu layout, with no fade, and anchors it to the given view.
 */
package com.dorvolor.im.chat.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import razerdp.basepopup.QuickPopupConfig as PopupSettings
import razerdp.basepopup.QuickPopupBuilder

/**
 * 扩展RecyclerView，手指抬起时回调触摸监听
 */
class ConversationRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Holds at most one callback; each registration replaces the previous one.
     */
    private var _touch: (() -> Unit)? = null
    private var mLastDownTime = 0L


    private fun showQuickPanel(originalView: View?, x: Float, y: Float) {
        with(QuickPopupBuilder.with(context).run {
            contentView(R.layout.chat_message_item_context_menu)
            config(PopupSettings().apply {
                fadeInAndOut(false)
                gravity(Gravity.CENTER)
            })
            build()
        }) {
            showPopupWindow(originalView)
        }
    }


    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP) {
            // Runs before normal dispatch, whether or not children or scrolling then consume the
            // event.
            _touch?.invoke()
        }
        return super.dispatchTouchEvent(ev)
    }

    //当前是否滑动到底部
    val isVisBottom: Boolean
        get() {
            // Throws if no layout manager is set, or if it is not a LinearLayoutManager.
            val layoutManager = layoutManager as LinearLayoutManager?
            //屏幕中最后一个可见子项的position
            val lastVisibleItemPosition = layoutManager!!.findLastVisibleItemPosition()
            //当前RecyclerView的所有子项个数
            val itemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val recyclerViewState = scrollState
            //如果屏幕中最后一个可见子项的position等于当前RecyclerView的所有子项个数，则视为已经滑动到底部
            return itemCount > 0 && lastVisibleItemPosition == totalItemCount - 1
        }

    fun onTouchEventConversationRecyclerView(touch: () -> Unit) {
        _touch = touch
    }

}
