/*
 * Row view for the conversation list that inflates its layout into itself once and, on every bind,
 * rewrites each child from a TmmConversation.
 */
package com.dorvolor.im.chat.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.ui.ext.loadDefaultAvatarIfNeed
import com.blankj.utilcode.util.TimeUtils
import com.dorvolor.im.R
import com.dorvolor.im.sdk.message.TmmConversation

/**
 * One row of the conversation list: avatar, name, last message, time, unread badge and mute mark.
 */
class ConversationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        // Inflating with this view as the attached root makes the layout's views its descendants,
        // which the findViewById calls in setConversation rely on.
        LayoutInflater.from(context).inflate(R.layout.conversation_view, this, true)
    }

    /**
     * Every field is set on each call, so a recycled row never keeps the previous conversation's
     * state.
     */
    fun setConversation(@Suppress("UNUSED_PARAMETER") position: Int, conversation: TmmConversation) {
        findViewById<AppCompatImageView>(R.id.conversationAvatarImg)
            .loadDefaultAvatarIfNeed(conversation.avatarUrl, conversation.name)
        findViewById<AppCompatTextView>(R.id.conversationNameTv).text = conversation.name
        findViewById<AppCompatTextView>(R.id.conversationMessageTv).text = conversation.lastMessage
        // A non-null defaultDisplayDate wins. Otherwise a positive dateUpdated in milliseconds is
        // formatted as month-day hour:minute, and zero or less gives empty text, so an old time is
        // cleared.
        findViewById<AppCompatTextView>(R.id.conversationTimeTv).text = conversation.defaultDisplayDate
            ?: if (conversation.dateUpdated > 0) TimeUtils.millis2String(conversation.dateUpdated, "MM-dd HH:mm") else ""
        findViewById<AppCompatTextView>(R.id.conversationUnreadTv).apply {
            // Counts of 99 or more show "99+", as in the chat screen's badge.
            visibility = if (conversation.unReadCount > 0) View.VISIBLE else View.GONE
            // For example, 0 hides the badge, 5 shows "5", and 99 or 150 both show "99+".
            text = if (conversation.unReadCount >= 99) "99+" else conversation.unReadCount.toString()
        }
        findViewById<AppCompatImageView>(R.id.conversationMuteImg).visibility =
            if (conversation.isMute) View.VISIBLE else View.GONE
        // Pinned conversations get a tinted row.
        setBackgroundColor(
            if (conversation.isStick) ContextCompat.getColor(context, R.color.conversation_sticky_bg_color)
            else ContextCompat.getColor(context, android.R.color.transparent)
        )
    }
}
