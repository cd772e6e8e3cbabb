/*
 * Acts on the option chosen from a chat message's long-press menu. The constructor captures the
 * message, the pressed view and its list position. onOptionMenuClick maps the menu id to copy,
 * translate, recall, forward, quote or multi-select. The real work goes to ChatActivity,
 * ChatManager or the shared multi-select helper.
 */
package com.dorvolor.im.chat.chat

import android.view.View
import app.ViewIds
import app.chat.model.TmmMessage
import app.ui.ext.showToast
import com.blankj.utilcode.util.ClipboardUtils
import cn.wildfirechat.remote.ChatManager
import com.blankj.utilcode.util.KeyboardUtils
import com.dorvolor.im.R
import com.dorvolor.im.chat.component.ChatInputView
import com.dorvolor.im.chat.ui.forward.ForwardMessageToSomeBodyActivity
import com.dorvolor.im.setting.AppSettingPreference
import com.dorvolor.im.view.SingleDialogCommon
import cn.wildfirechat.remote.GeneralCallback
import me.kareluo.ui.OptionMenu
import me.kareluo.ui.OptionMenuView

/**
 * originalView only supplies a context for the first-translation dialog, and position is used only
 * by translateMessage.
 */
class ChatActivityQuickPanelCallback(
    private val activity: ChatActivity,
    private val message: TmmMessage,
    private val originalView: View,           //原View
    private val position: Int                 //messageIndex
) : OptionMenuView.OnOptionMenuClickListener {
    /**
     * Returns true for every menu item, including ids that match no branch below.
     */
    override fun onOptionMenuClick(i: Int, menu: OptionMenu): Boolean {
        // Branches on menu.id; ids outside 0 to 5 do nothing.
        when (menu.id) {
            0 -> {
                ClipboardUtils.copyText(message.messageBody)
                // The toast is shown right after the copy, with no check on the copied text.
                val operateOk = activity.resources.getString(R.string.operate_success)
                operateOk.showToast()
            } //复制
            1 -> {
                // The flag is cleared before the dialog, so the introduction is offered once even
                // if the user never confirms; translation then runs only on confirm.
                if (AppSettingPreference.getInstance().isFirstTranslateMessage()) {
                    AppSettingPreference.getInstance().setFirstTranslateMessage(false)
                    val context = originalView.context
                    val alertDialogWrapper = SingleDialogCommon(context)
                    alertDialogWrapper.setOnConfirmListener { activity.translateMessage(message, position) }
                    alertDialogWrapper.showMessage(activity.getString(R.string.string_translate_introduce_content))
                } else {
                    activity.translateMessage(message, position)
                }
            } //翻译
            // Recall and forward act on the wrapped message.message, while quote at id 4 takes the
            // TmmMessage itself.
            2 -> {
                // Both callbacks are empty, so the outcome of this call is ignored.
                ChatManager.Instance().recallMessage(message.message, object : GeneralCallback {
                    override fun onSuccess() {}
                    override fun onFail(i: Int) {}
                })
            }
            // getMessage() must be non-null here, or !! throws NullPointerException.
            3 -> ForwardMessageToSomeBodyActivity.start(activity, listOf(message.message!!)) //转发
            4 -> activity.showQuoteMessage(message)
            5 -> {
                KeyboardUtils.hideSoftInput(activity)//多选
                // ChatMessageMultipleSelect is one shared object, so the selecting flag set here
                // stays in effect after this callback returns. DeleteMessagePositiveCallback later
                // clears the selection in that same object.
                val multipleSelect = ChatMessageMultipleSelectObserver.ChatMessageMultipleSelect
                multipleSelect.setSelecting(true)
                // Selecting is set first so the full rebind draws every cell in selection mode.
                activity.adapter.notifyDataSetChanged()
                val inputPanel = activity.findViewById<ChatInputView>(ViewIds.chatInputBoxView)
                // Both exit callbacks leave selection through onBackPressed; delete and forward
                // receive the selected messages.
                multipleSelect.showActionMenu(activity, inputPanel, { activity.onBackPressed() }, { deletes: List<TmmMessage> -> activity.onDeleteMessage(deletes) }, { messages: List<TmmMessage> -> activity.onForwardMessage(messages) }) { activity.onBackPressed() }
            }
        }
        return true
    }
}
