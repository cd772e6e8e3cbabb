/*
 * Holds one process-wide chat multi-select state: a selecting flag and the list of selected
 * messages, plus the bottom action menu built over them. A screen calls register with its
 * lifecycle, which clears the state and adds an observer that clears it again on destroy. Delete
 * hands the selection straight to the caller. Forward first checks canForward on every selected
 * message and, when any fails, asks for confirmation before sending only the forwardable ones.
 */
package com.dorvolor.im.chat.chat

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.chat.model.TmmMessage
import com.dorvolor.im.R
import com.dorvolor.im.view.DialogCommon
import com.blankj.utilcode.util.ToastUtils
import razerdp.basepopup.BasePopupWindow
import razerdp.basepopup.QuickPopupBuilder
import razerdp.widget.QuickPopup
import razerdp.basepopup.QuickPopupConfig

/**
 * Only onDestroy does any work; the other lifecycle callbacks are left empty.
 */
class ChatMessageMultipleSelectObserver : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {}

    override fun onDestroy(owner: LifecycleOwner) {
        ChatMessageMultipleSelect.reset()
    }

    override fun onStart(owner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) {}

    override fun onPause(owner: LifecycleOwner) {}

    override fun onStop(owner: LifecycleOwner) {}

    companion object {
        fun register(lifecycle: Lifecycle) {
            // Clearing before adding the observer means a newly opened screen never starts with
            // selection, flag or popup left over from an earlier one.
            ChatMessageMultipleSelect.reset()
            lifecycle.addObserver(ChatMessageMultipleSelectObserver())
        }
    }


    /**
     * A single object, so every registered screen reads and writes the same selection.
     */
    object ChatMessageMultipleSelect {

        private val LIMIT_COUNT: Int = 10

        /**
         * 是否处于多选操作中
         */
        private var selecting = false

        /**
         * 选中的消息
         */
        private val selectedMessages = mutableListOf<TmmMessage>()

        /**
         * 是否处于多选操作中
         */
        val isSelecting
            get() = selecting

        /**
         * 是否被选中
         */
        fun isSelected(message: TmmMessage): Boolean {
            // Membership is decided by TmmMessage equality, and removeSelected and contains both
            // rely on it.
            return selectedMessages.contains(message)
        }

        /**
         * 添加选中
         */
        fun addSelected(message: TmmMessage) {
            // There is no duplicate or limit check here, so callers are expected to test
            // isSelected and checkSelectionLimit first. Adding the same message twice stores it
            // twice, and one removeSelected then drops only the first copy.
            selectedMessages.add(message)
        }

        /**
         * 删除选中
         */
        fun removeSelected(message: TmmMessage) {
            selectedMessages.remove(message)
        }

        /**
         * 清空选中
         */
        fun clearSelected() {
            selectedMessages.clear()
        }

        /**
         * 设置为正在选中消息
         */
        fun setSelecting(selecting: Boolean) {
            this.selecting = selecting
        }

        /**
         * 检查以及告警选择上限
         */
        fun checkSelectionLimit(): Boolean {
            // With LIMIT_COUNT 10, nine selected returns false and a tenth returns true, showing a
            // toast; the check reports but never blocks.
            val limited = selectedMessages.size >= LIMIT_COUNT
            if (limited) {
                ToastUtils.showShort(R.string.contact_choose_limit, LIMIT_COUNT)
            }
            return limited
        }

        private var popup: QuickPopup? = null
        fun showActionMenu(
            context: Context,
            anchorView: View,
            onDismiss: () -> Unit,
            onDelete: (List<TmmMessage>) -> Unit,
            onForward: (List<TmmMessage>) -> Unit,
            onClear: () -> Unit
        ) {
            popup = QuickPopupBuilder.with(context).contentView(
                R.layout.chat_message_bottom_action_menu
            ).config(

                QuickPopupConfig().apply {
                    // Touches outside reach the views beneath and do not close the menu, so
                    // messages can still be toggled while it is shown.
                    outSideTouchable(true)
                    outSideDismiss(false)
                    linkTo(anchorView)
                    backgroundColor(0)
                    gravity(Gravity.CENTER)
                    withClick(R.id.deleteMessageBtn) {
                        if (selectedMessages.isEmpty()) {
                            return@withClick
                        }
                        // The shared list itself is passed, not a copy, so later selection changes
                        // or a reset are visible through it.
                        onDelete(selectedMessages)
                    }

                    withClick(R.id.forwardMessageBtn) {
                        if (selectedMessages.isEmpty()) {
                            return@withClick
                        }
                        // 查询下是否有不允许转发的消息
                        val notForwards = selectedMessages.filter {
                            !it.canForward()
                        }
                        // For example, three selected with one not forwardable opens the tip
                        // dialog instead of forwarding.
                        if (notForwards.count() > 0) {
                            //不能全部转发，显示提示
                            showForwardTips(context, onForward, onClear)
                        } else {
                            // 选中的消息，全部可以转发
                            onForward(selectedMessages.filter {
                                it.canForward()
                            }.toList())
                        }
                    }

                }
            ).build()
            popup?.showPopupWindow(anchorView)
            // The caller's onDismiss is attached after showing, and reset detaches it before
            // dismissing.
            popup?.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                override fun onDismiss() {
                    onDismiss.invoke()
                }
            })
        }


        private fun showForwardTips(
            context: Context,
            onForward: (List<TmmMessage>) -> Unit,
            onClear: () -> Unit
        ) {
            DialogCommon(context).apply {
                setConfirmTextColor(R.color.theme_color_red)
                setOnCancelListener {

                }
                setOnConfirmListener {
                    // The selection is read again when confirm is tapped, not when the dialog
                    // opened, so changes made meanwhile count.
                    val forwards = selectedMessages.filter {
                        it.canForward()
                    }
                    if (forwards.isNotEmpty()) {
                        onForward(forwards.toList())
                    } else {
                        // When no selected message can be forwarded, confirming calls onClear
                        // instead of forwarding an empty list.
                        onClear()
                    }
                }
            }.showDialog(
                context.getString(R.string.string_not_forward_tips),
                confirmBtnText = context.getString(R.string.name_send)
            )
        }

        /**
         * Runs on register and on owner destroy; it turns selecting off, empties the list and
         * drops any open menu.
         */
        fun reset() {
            selecting = false
            selectedMessages.clear()
            // The callback registered with setOnDismissListener is detached before dismiss(), so the popup does not keep a
            // callback from an earlier screen.
            popup?.setOnDismissListener(null)
            popup?.dismiss()
            popup = null
        }

    }
}
