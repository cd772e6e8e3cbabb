package com.dorvolor.api.repository

import com.dorvolor.api.entity.me.UserEntity
import java.util.Comparator

internal class ContactsRepository : AbstractRepository() {
    internal class UserNameComparator<T> : Comparator<T> {
        override fun compare(o: T, o1: T): Int {
            // Throws ClassCastException for anything but UserEntity; compareValues puts null names
            // first.
            return compareValues(
                (o as UserEntity).name, (o1 as UserEntity).name
            )
        }
    }
}
