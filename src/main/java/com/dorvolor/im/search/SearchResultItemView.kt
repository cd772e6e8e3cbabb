/*
 * A search-result row that inflates its layout into itself once. setResult fills the name, avatar
 * and an optional message snippet with date from a ConversationItem, highlighting the keyword in
 * both the name and the snippet.
 */
package com.dorvolor.im.search

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.conversation.ConversationItem
import app.ui.ext.highlightKeyword
import app.ui.ext.loadAvatarWithDefault
import app.ui.ext.setGone
import app.ui.ext.setVisible
import com.dorvolor.im.R
import com.blankj.utilcode.util.TimeUtils

class SearchResultItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.widget_message_search_result_view, this, true)
    }

    fun setResult(position:Int,model: ConversationItem, keyword:String) {
        val nameTv = findViewById<AppCompatTextView>(R.id.name)
        nameTv.text = model.name.highlightKeyword(context,keyword)
        val avatarImg = findViewById<AppCompatImageView>(R.id.avatar)
        // The name is passed as well as the avatar, for the default image shown when there is no
        // avatar.
        avatarImg.loadAvatarWithDefault(model.avatar, model.name)

        // Marked or group items show only the name and avatar; the message view is hidden.
        if (model.isMarked || model.isGroup) {
            val textTv = findViewById<AppCompatTextView>(R.id.message)
            textTv.setGone()
        } else {
            // An empty snippet also hides the message view.
            if (model.messageContent.isEmpty()) {
                val textTv = findViewById<AppCompatTextView>(R.id.message)
                textTv.setGone()
            } else {
                val textTv = findViewById<AppCompatTextView>(R.id.message)
                // setVisible is needed because a reused row may have had its message view hidden
                // while showing an earlier item.
                textTv.setVisible()
                textTv.text = model.messageContent.highlightKeyword(context,keyword)
                val dateTv = findViewById<AppCompatTextView>(R.id.date)
                // The date is set only on this branch, from the item's time in milliseconds,
                // formatted with TimeUtils' default pattern.
                dateTv.text = TimeUtils.millis2String(model.time)
            }
        }

    }
}
