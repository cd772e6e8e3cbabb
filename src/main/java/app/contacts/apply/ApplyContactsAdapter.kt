/*
 * Row delegate that binds each friend request's avatar, name and accept state. It forwards both a
 * tap on the row and a tap on the accept button to the delegate's listener.
 */
package app.contacts.apply

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.ui.ext.loadDefaultAvatarIfNeed
import app.ui.ext.setGone
import app.ui.ext.setVisible
import com.dorvolor.api.entity.ContactsApplyEntity
import com.dorvolor.im.R

/**
 * A friend request in the new-friends list: the person's avatar and name, and the accept button
 * while the request waits (status 0) or "accepted" once agreed. A tap on the row or on the button
 * goes to the listener with that view.
 */
class ApplyContactsAdapter : ItemDelegate<ContactsApplyEntity, ApplyContactsAdapter.ApplyViewHolder>() {

    /**
     * Matches every item at every position, so each ContactsApplyEntity in the list is drawn with
     * this row.
     */
    override fun getMatcher(): ItemMatcher<ContactsApplyEntity> = ItemMatcher { _, _ -> true }

    override fun getLayoutId2(): Int = R.layout.item_contacts_apply

    override fun createView(view: View): ApplyViewHolder = ApplyViewHolder(view)

    class ApplyViewHolder(view: View) : DelegateHolder<ContactsApplyEntity>(view) {
        override fun bind(itemData: ContactsApplyEntity, position: Int) {
            itemView.findViewById<AppCompatImageView>(R.id.avatar).loadDefaultAvatarIfNeed(itemData.avatarUrl, itemData.name)
            itemView.findViewById<AppCompatTextView>(R.id.name).text = itemData.name
            val add = itemView.findViewById<View>(R.id.add)
            val added = itemView.findViewById<View>(R.id.added)
            // Only status 0 shows the accept button. Every other value, including unknown ones,
            // shows the accepted mark.
            if (itemData.status == 0) {
                add.setVisible()
                added.setGone()
            } else {
                add.setGone()
                added.setVisible()
            }
            // Listeners are set again on every bind because holders are reused. layoutPosition is
            // read at tap time, so a row that has moved since binding reports its current
            // position.
            itemView.setOnClickListener { dispatchEvent(it, layoutPosition, itemData, false) }
            add.setOnClickListener { dispatchEvent(it, layoutPosition, itemData, false) }
        }
    }
}
