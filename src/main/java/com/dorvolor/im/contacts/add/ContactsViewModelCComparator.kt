/*
 * Sorts contact entries by quickChar, with a null quickChar first; an element that is not a
 * ContactsVo makes the cast throw.
 */
package com.dorvolor.im.contacts.add

import com.dorvolor.im.contacts.list.ContactsVo

import java.util.Comparator

class ContactsViewModelCComparator<T> : Comparator<T> {
  override fun compare(o1: T, o2: T): Int = compareValues(
      (o1 as ContactsVo).quickChar,
      (o2 as ContactsVo).quickChar
  )
}
