/*
 * Base view holder for one chat message row. It looks up shared child views once, wires
 * multi-select clicks and the long press in init, and in bind fills the avatar, name, time, send
 * status and selection state from a TmmMessage. A checkbox tap reaches CoverClickListener, which
 * clicks the cover view, whose CheckBoxClickListener toggles the selection, so each step has its
 * own 500 ms throttle. The avatar and status listeners are recreated on each bind because they
 * capture the bound message.
 */
package com.dorvolor.im.chat.ui.message

import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import app.adapter.DelegateHolder
import app.chat.model.TmmMessage
import app.res.ids.DateFormats
import app.ui.ext.loadDefaultAvatarIfNeed
import app.ui.ext.setGone
import app.ui.ext.setVisible
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.repository.RelationshipRepository
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.extension.userDisplayName
import com.dorvolor.im.chat.chat.ChatMessageMultipleSelectObserver.ChatMessageMultipleSelect
import com.dorvolor.im.chat.component.MessageContentView
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import com.dorvolor.im.utils.helper.AppConfigHelper
import java.util.Locale

abstract class MessageCellView(view: View) : DelegateHolder<TmmMessage>(view) {

    /**
     * Each lookup yields null when the subclass layout lacks that id, which is why every use is
     * null-safe.
     */
    val contentView = view.findViewById<MessageContentView>(R.id.messageContainerView)
    val statusImage = view.findViewById<AppCompatImageView>(R.id.messageStatusImg)
    val timeView = view.findViewById<AppCompatTextView>(R.id.messageTimeTv)
    val userNameView = view.findViewById<AppCompatTextView>(R.id.messageUserNameTv)
    val avatarView = view.findViewById<AppCompatImageView>(R.id.messageUserAvatarImg)
    val translateContainer = view.findViewById<LinearLayoutCompat>(R.id.translateContentView)
    val translateTextView = view.findViewById<AppCompatTextView>(R.id.translateTextContentView)
    val translateProgress = view.findViewById<ProgressBar>(R.id.translateProgressBar)
    val translateFlagView = view.findViewById<AppCompatTextView>(R.id.translateFlagView)

    val checkBox = view.findViewById<AppCompatImageButton>(R.id.checkBox)
    val coverView = view.findViewById<View>(R.id.cover)


    val quoteView = view.findViewById<AppCompatTextView>(R.id.tvQuoteMessage)

    init {
        // 多选模式下点击 checkbox，转交给整个区域处理
        checkBox?.setOnClickListener(CoverClickListener(500L, this))

        // 多选模式下的选中（点击 整个区域）
        coverView?.setOnClickListener(CheckBoxClickListener(500L, this))


        // Returning true consumes the long press so no click follows it. The item is read at press
        // time because the holder may now be showing a different position.
        contentView?.setOnLongClickListener {
            val item = getItem2(adapterPosition)
            dispatchEvent(it, adapterPosition, item, true)
            return@setOnLongClickListener true
        }

    }

    override fun bind(message: TmmMessage, position: Int) {
        // The checkbox and cover appear only while multi-select is active. The checkbox is
        // restored from the shared selection because the holder may have shown another message
        // before.
        if (ChatMessageMultipleSelect.isSelecting) {
            checkBox?.setVisible()
            coverView?.setVisible()

            checkBox?.isSelected = ChatMessageMultipleSelect.isSelected(message)
        } else {
            checkBox?.setGone()
            coverView?.setGone()
        }
        contentView?.showBottom(false)

        // The time is formatted with the app's configured language rather than the device locale.
        timeView?.text = DateFormats.formatDate(context2, Locale.forLanguageTag(AppConfigHelper.getInstance().getAppLanguage()), (message.createTime))

        // Own messages show the logged-in user's avatar and name. Other messages look up the
        // sender by uid, which must be non-null here.
        if (message.isOutMessage) {
            val user = UserDataManager.getInstance().getUserEntity()
            avatarView?.loadDefaultAvatarIfNeed(user?.avatar, user?.name)
            userNameView?.text = user?.name
        } else {
            val stUserInfo = StChatManager.getUserInfo(message.uid!!)
            avatarView?.loadDefaultAvatarIfNeed(stUserInfo.portrait, stUserInfo.name)

            userNameView?.text = stUserInfo.userDisplayName()
        }


        avatarView?.setOnClickListener(AvatarClickListener(500L, this, message))

        // Read takes priority over sent, and sent over sending. Any other status shows the error
        // icon, and the ReissueClickListener set here acts on that state.
        statusImage?.run {
            setOnClickListener(ReissueClickListener(500L, this, this@MessageCellView, message))
            setImageResource(R.drawable.ic_conversation_message_sended)
            if (message.isReaded()) {
                setImageResource(R.drawable.ic_conversation_message_readed)
            } else if (message.isSent()) {
                setImageResource(R.drawable.ic_conversation_message_received)
            } else if (message.isSending() || message.isSending()) {
                setImageResource(R.drawable.ic_conversation_message_sended)
            } else {
                setImageResource(R.drawable.ic_conversation_message_error)
            }
        }
    }

    fun openContactInfo(userId: String, type: RelationshipRepository.SourceType) {
        // This throws if context2 is null.
        ContactsInfoActivity.launch(context2!!, userId, type)
    }
}
