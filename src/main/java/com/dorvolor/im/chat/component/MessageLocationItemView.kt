/*
 * Location card that inflates its layout once and, on each bind, shows the address and loads the
 * location's thumbnail url into the image with Glide.
 */
package com.dorvolor.im.chat.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.message.Location

/**
 * Location card in a chat row: the address and the map snapshot.
 */
class MessageLocationItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.message_location_item_view, this, true)
    }

    /**
     * The snapshot is the url of a static map image (see SnapshotHelper).
     */
    fun bindData(location: Location, @Suppress("UNUSED_PARAMETER") isOutMessage: Boolean) {
        findViewById<AppCompatTextView>(R.id.messageLocationTitle).text = location.address
        val image = findViewById<AppCompatImageView>(R.id.messageLocationThumbnailImg)
        // Glide.with(image) ties the request to the view's lifecycle, and a new into() on the same
        // view cancels the earlier request, so a recycled row does not show a stale map.
        Glide.with(image).load(location.thumbnailUrl).into(image)
    }
}
