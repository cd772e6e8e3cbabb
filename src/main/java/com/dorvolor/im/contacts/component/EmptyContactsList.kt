/*
 * Supplies a new, empty mutable contacts list each time it is invoked.
 */
package com.dorvolor.im.contacts.component

import com.dorvolor.im.contacts.list.ContactsVo

object EmptyContactsList : () -> List<ContactsVo> {
    override fun invoke(): List<ContactsVo> {
        return arrayListOf()
    }
}
