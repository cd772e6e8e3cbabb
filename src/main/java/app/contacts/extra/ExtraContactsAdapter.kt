/*
 * Row delegate for the non-contact entries of a contact list. It binds an icon resource and a
 * name, and on a tap runs the entry's own action before notifying the listener.
 */
package app.contacts.extra

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import com.dorvolor.im.R
import com.dorvolor.im.contacts.list.ContactsVo

/**
 * Header rows of a contact list (new friends, invite, groups, share ...): every ContactsVo whose
 * type is not 0. The row shows the item's icon resource and name.
 */
class ExtraContactsAdapter : ItemDelegate<ContactsVo, ExtraContactsAdapter.ExtraViewHolder>() {

    /**
     * Decides by content alone and ignores the position; items with isTypeZero set are not drawn
     * by this delegate.
     */
    object ExtraItemFilter : ItemMatcher<ContactsVo> {
        override fun matches(position: Int, itemData: ContactsVo): Boolean {
            return !itemData.isTypeZero
        }
    }

    override fun getMatcher(): ItemMatcher<ContactsVo> = ExtraItemFilter

    override fun getLayoutId2(): Int = R.layout.item_contacts_extra

    override fun createView(view: View): ExtraViewHolder = ExtraViewHolder(view)

    class ExtraViewHolder(view: View) : DelegateHolder<ContactsVo>(view) {
        override fun bind(itemData: ContactsVo, position: Int) {
            // avatarRes is a drawable resource id, so it is set directly and nothing is loaded
            // from a URL.
            itemView.findViewById<AppCompatImageView>(R.id.avatar).setImageResource(itemData.avatarRes)
            itemView.findViewById<AppCompatTextView>(R.id.name).text = itemData.userName
            // The click listener is replaced on every bind because holders are reused for other
            // items.
            itemView.setOnClickListener {
                // A row with its own action runs it; the event goes to the registered listener
                // either way.
                itemData.action?.invoke()
                dispatchEvent(it, layoutPosition, itemData, false)
            }
        }
    }
}
