/*
 * Renders a chat message that carries a shared contact card and opens that contact's profile when
 * the bubble is tapped. bind fills the description, avatar, display name and tmmId views from
 * message.vCardMessage, then attaches a ContactCardClickListener. That listener keeps the message
 * it was given at bind time, so the profile it opens is the bound one and not whatever item sits
 * at the position when tapped. It drops taps that come within its delay of the last accepted one.
 */
package app.chat.cell

import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.ViewIds
import app.chat.model.TmmMessage
import app.ui.ext.loadDefaultAvatarIfNeed
import app.ui.ext.setVisible
import com.dorvolor.api.repository.RelationshipRepository
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.chat.ui.message.MessageCellView
import com.dorvolor.im.contacts.info.ContactsInfoActivity

class ContactCardMessageCell(itemView: View) : MessageCellView(itemView) {
    override fun bind(message: TmmMessage, position: Int) {
        super.bind(message, position)
        contentView?.showBottom(true)
        itemView.findViewById<AppCompatTextView>(ViewIds.descView).setVisible()
        itemView.findViewById<AppCompatTextView>(ViewIds.descView).text =
            context2.getString(R.string.string_contact_card)
        contentView?.setMessageBackgroundColor(
            ContextCompat.getColor(context2, R.color.text_in_message_back_color)
        )
        itemView.findViewById<AppCompatImageView>(ViewIds.avatarImg)
            .loadDefaultAvatarIfNeed(message.vCardMessage?.avatarUrl, message.vCardMessage?.name)

        // For outgoing cards the alias is shown when it is non-empty, and the card's name
        // otherwise; for example, an aliasName of "" falls back to name. Incoming cards ask
        // StChatManager with the card's userId and name, and they need vCardMessage to be
        // non-null.
        val nameInfo = if (message.isOutMessage) {
            if (message.vCardMessage?.aliasName.isNullOrEmpty()) {
                message.vCardMessage?.name
            } else {
                message.vCardMessage?.aliasName
            }
        } else {
            StChatManager.getDisplayNameOr(
                message.vCardMessage!!.userId,
                message.vCardMessage!!.name
            )
        }

        itemView.findViewById<AppCompatTextView>(ViewIds.contentTextView).text = nameInfo
        // The tmmId must be non-null here; a card without one throws during bind.
        itemView.findViewById<AppCompatTextView>(ViewIds.contentTmmIdTextView).text = message.vCardMessage?.tmmId!!


        // A new listener is created on every bind, so lastClickTime starts again at 0 each time
        // the cell is rebound.
        contentView?.setOnClickListener(ContactCardClickListener(500, this, message))
    }

    class ContactCardClickListener(
        /** A duration threshold measured in milliseconds used to avoid quickly repeated clicks */
        private val delay: Long,
        private val cell: ContactCardMessageCell,
        private val tmmMessage: TmmMessage
    ) : View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                ContactsInfoActivity.launch(
                    cell.context2,
                    tmmMessage.vCardMessage?.userId!!,
                    RelationshipRepository.SourceType.CARD
                )
            } else {
                // With a delay of 500, an accepted tap at elapsed 10000 ms stores 10000. A tap at
                // 10300 gives 300 < 500 and is dropped, while one at 10500 gives 500 and launches.
                if ((SystemClock.elapsedRealtime() - lastClickTime) < delay) return
                ContactsInfoActivity.launch(
                    cell.context2,
                    tmmMessage.vCardMessage?.userId!!,
                    RelationshipRepository.SourceType.CARD
                )
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }
}
