/*
 * Renders a chat message that shares a nearby place: it mirrors the bubble padding by message
 * direction, labels the bottom strip as a nearby share, fills the name, optional address and
 * optional first-image thumbnail from the message's nearby payload, and opens the place's detail
 * screen on tap. Every view is looked up by id on each bind, and each bind installs a fresh click
 * listener in place of the previous one, so its debounce state starts over.
 */
package app.chat.cell

import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.ViewIds
import app.chat.model.TmmMessage
import app.ui.ext.loadImage
import app.ui.ext.setGone
import app.ui.ext.setVisible
import com.dorvolor.im.R
import com.dorvolor.im.chat.ui.message.MessageCellView
import com.dorvolor.im.discover.nearby.NearbyDetailActivity

class NearbyMessageCell(view: View) : MessageCellView(view) {
    /**
     * Near padding goes on one side of the bubble and far padding on the other; the two sides are
     * swapped between outgoing and incoming messages below.
     */
    private val paddingNear = resources2.getDimensionPixelSize(R.dimen.dp_12)
    private val paddingFar = resources2.getDimensionPixelSize(R.dimen.dp_19)
    private val paddingVertical = resources2.getDimensionPixelSize(R.dimen.dp_10)

    override fun bind(message: TmmMessage, position: Int) {
        super.bind(message, position)
        val container = itemView.findViewById<ConstraintLayout>(ViewIds.messageContainer)
        // Outgoing bubbles get the dp_12 padding on the left and dp_19 on the right, incoming ones
        // the reverse; the bottom padding is always 0 in both cases.
        if (message.isOutMessage) {
            container.setPadding(paddingNear, paddingVertical, paddingFar, 0)
        } else {
            container.setPadding(paddingFar, paddingVertical, paddingNear, 0)
        }
        contentView?.showBottom(true)
        val bottomText = itemView.findViewById<AppCompatTextView>(ViewIds.descView)
        bottomText.setVisible()
        bottomText.text = context2.getString(R.string.discover_nearby)
        bottomText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_chat_nearby, 0, 0, 0)
        contentView?.setMessageBackgroundColor(ContextCompat.getColor(context2, R.color.text_in_message_back_color))
        val address = itemView.findViewById<AppCompatTextView>(ViewIds.tvContent)
        // A null payload, a null address or an empty address all hide the address line, so a
        // recycled view does not keep showing text from an earlier message.
        if (message.nearbyMessage?.adr.isNullOrEmpty()) {
            address.setGone()
        } else {
            address.setVisible()
            address.text = message.nearbyMessage?.adr!!
        }
        val name = itemView.findViewById<AppCompatTextView>(ViewIds.tvName)
        name.text = message.nearbyMessage?.name
        val icon = itemView.findViewById<AppCompatImageView>(ViewIds.messageLocationThumbnailImg)
        val images = message.nearbyMessage?.images
        // Only the first image becomes the thumbnail; a null or empty list hides the image view
        // instead.
        if(images.isNullOrEmpty()){
            icon.setGone()
        }else{
            icon.setVisible()
            icon.loadImage(message.nearbyMessage?.images?.let { it.first() }!!)
        }
        contentView?.setOnClickListener(object : View.OnClickListener {
            // 防止重复点击
            private val clickInterval = 500L
            private var lastClickTime: Long = 0L
            // Taps that come within 500 ms of the last accepted tap are dropped, and the time is
            // read from elapsedRealtime so wall-clock changes do not affect it. The timestamp is
            // recorded only after a tap gets through, and a tap still counts even when a null
            // nearby payload means nothing opens.
            override fun onClick(v: View) {
                if (clickInterval == 0L) {
                    message.nearbyMessage?.let {
                        NearbyDetailActivity.start(context2,it._id,it.name)
                    }
                    return
                }
                if ((SystemClock.elapsedRealtime() - lastClickTime) < clickInterval) {
                    return
                }
                message.nearbyMessage?.let {
                    NearbyDetailActivity.start(context2,it._id,it.name)
                }
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })
    }

}
