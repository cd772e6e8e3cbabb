/*
 * Shows a bottom sheet of actions for one conversation. newInstance stores the chat type and
 * conversation in the arguments and shows the sheet. onViewCreated reads them back, hides contact
 * info for group chats and wires each button to a listener. Each listener gets a 500 ms repeat
 * guard and a reference back to this fragment. The listeners read conversation, call
 * setMuteNotification or getCompleteCallback, and dismiss the sheet.
 */
package com.dorvolor.im.chat.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.core.StConversationManager
import com.dorvolor.im.sdk.message.TmmConversation
import app.ui.ext.setGone
import app.ui.ext.setVisible
import kotlinx.android.synthetic.main.dialog_conversation_item_more_bottom_sheet_view.*
import kotlinx.coroutines.launch

class DialogBottomSheetConversationItemMore : BottomSheetDialogFragment() {
  /**
   * Default value only, until onViewCreated overwrites it from the arguments.
   */
  var chatType: Int = StConversationManager.getSingleTypeOrdinal()

  /**
   * Set in onViewCreated, so the listeners and mute methods must not run before the view exists.
   */
  lateinit var conversation: TmmConversation

  /**
   * Kept only in memory, not in the arguments, so a fragment rebuilt by the system has no callback
   * until setCompleteCallback is called again.
   */
  private var completeCallback: (() -> Unit)? = null

  companion object {
    fun newInstance(
      chatType: Int,
      conversation: TmmConversation,
      manager: FragmentManager,
    ): DialogBottomSheetConversationItemMore {
      val fragment = DialogBottomSheetConversationItemMore()
      val args = Bundle()
      args.putInt("chatType", chatType)
      args.putParcelable("conversation", conversation)
      fragment.arguments = args

      fragment.show(manager, "DialogBottomSheetConversationItemMore")
      return fragment
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    return inflater.inflate(R.layout.dialog_conversation_item_more_bottom_sheet_view,
        container,
        false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Both keys are written only by newInstance; the !! throws if the fragment was created any
    // other way.
    chatType = arguments?.getInt("chatType")!!
    conversation = arguments?.getParcelable<TmmConversation>("conversation")!!

    val item1 = contactInfoBtn
    when (chatType) {
      // A group conversation has no single contact, so the contact info entry is hidden.
      StConversationManager.getGroupTypeOrdinal() -> {
        item1.setGone()
      }

      else -> {
        item1.setVisible()
      }
    }

    item1.setOnClickListener(ContactInfoClickListener(500, this))

    val item2 = markAsReadBtn
    item2.setOnClickListener(MarkAsReadClickListener(500, this))

    updateMuteButtonText()
    val item3 = muteBtn
    item3.setOnClickListener(MuteClickListener(500, this))

    val item4 = cancelBtn
    item4.setOnClickListener(CancelClickListener(500, this))
  }

  fun setMuteNotification() {
    lifecycleScope.launch {
      // The new value is the inverse of the current one, so each call toggles mute.
      val isMute = !conversation.isMute
      StChatManager.setConversationMuted(conversation.conversation.type, conversation.conversationId, isMute)
      // Runs after the suspending call returns, then the callback and dismiss follow in that
      // order.
      updateMuteButtonText()
      completeCallback?.invoke()
      dismiss()
    }
  }

  private fun updateMuteButtonText() {
    val muteButton = muteBtn
    muteButton.text = getString(if (conversation.isMute) R.string.string_un_mute else R.string.string_mute)
  }

  fun setCompleteCallback(
    complete: () -> Unit,
  ) {
    this.completeCallback = complete
  }

  /**
   * Read by the delete listener, which invokes it before dismissing the sheet.
   */
  fun getCompleteCallback(): (() -> Unit)? = completeCallback
}
