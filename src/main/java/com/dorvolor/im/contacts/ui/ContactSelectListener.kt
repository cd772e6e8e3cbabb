/*
 * Answers every item event from the contact rows by passing the fragment's whole current
 * selection, not the tapped item, to onSelectedMembers.
 */
package com.dorvolor.im.contacts.ui

import android.view.View
import app.adapter.ItemEventListener
import com.dorvolor.im.contacts.list.ContactsVo

class ContactSelectListener(private val cls: ContactListSelectBaseFragment) :
    ItemEventListener<ContactsVo> {


    override fun onItemEvent(
        view: View?,
        position: Int,
        mData: ContactsVo,
        hasSelect: Boolean,
    ) {
        cls.onSelectedMembers(cls.mSelectedMembers)
    }

}
