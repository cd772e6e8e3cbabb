/*
 * Supplies the sticky section letter for each row of the fragment's list, so rows group by
 * quickChar while header items and out-of-range positions get no letter.
 */
package com.dorvolor.im.contacts.ui

import app.widget.decoration.StickyHeaderDecoration
import com.dorvolor.im.contacts.list.ContactsVo

class ContactSectionDecoration(
    private val cls: ContactListSelectBaseFragment,
    private val headers: Map<ContactsVo, *>,
    spareColor: Int,
    spareBackground: Int,
    spareDivider: Int,
    headerHeight: Int,
    paddingStart: Int,
    textSize: Int,
    textColor: Int,
    backgroundColor: Int,
    dividerColor: Int,
    paddingEnd: Int,
    paddingTop: Int,
    dividerSize: Int,
) : StickyHeaderDecoration(
    headerHeight,
    paddingStart,
    textSize,
    textColor,
    backgroundColor,
    dividerColor,
    dividerSize,
    leftOffset = paddingEnd,
    rightOffset = paddingTop
) {

    /**
     * Returns null for an empty list, for a position outside 0 until size, for header items from
     * the map and for any item that is not a contact.
     */
    override fun getGroupName(position: Int): String? {
        if (cls.adapter.items.isEmpty()) {
            return null
        }
        if (position >= cls.adapter.items.size) {
            return null
        }
        if (position < 0) {
            return null
        }
        //获取该Item position的悬浮栏首字母
        when (val vo = cls.adapter.items[position]) {
            is ContactsVo -> {
                // A contact with quickChar "B" gets "B", while a null or empty quickChar gives
                // "#".
                return if (!headers.containsKey(vo))
                    (vo.quickChar ?: "").ifEmpty {
                        "#"
                    }
                else
                    null
            }

            else -> {
                return null
            }
        }
    }
}
