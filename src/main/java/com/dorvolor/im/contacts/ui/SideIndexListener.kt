/*
 * Scrolls the contact list when the side index bar changes, using the section decoration's group
 * names to find the row for a label.
 */
package com.dorvolor.im.contacts.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import com.dorvolor.im.style.widget.SideIndexBar

class SideIndexListener(
    private val cls: ContactListSelectBaseFragment,
    private val contactSectionDecoration: ContactSectionDecoration,
) :
    SideIndexBar.OnIndexChangedListener {

    override fun onIndexChanged(label: String?, index: Int) {
        val count = cls.adapter.items.size
        // Linear scan for the first row whose group name equals the label. For example, "#" lands
        // on the first contact without a quickChar, and when no row matches the list stays where
        // it is.
        for (i in 0 until count) {
            if (label == contactSectionDecoration.getGroupName(i)) {
                val layoutManager =
                    cls.requireView().findViewById<RecyclerView>(ViewIds.contactsListView).layoutManager
                (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(i, 0)
                break
            }
        }
    }

}
