/*
 * Sorts contacts ascending by quickChar, casting each compared item to ContactsVo.
 */
package com.dorvolor.im.chat.group

import com.dorvolor.im.contacts.list.ContactsVo

/**
 * 按首字母正序排列联系人
 */

class ContactComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        // Every item must be a ContactsVo, or the cast throws.
        val a: ContactsVo = o1 as ContactsVo
        val b = o2 as ContactsVo
        return compareValues(a.quickChar, b.quickChar)
    }

}
