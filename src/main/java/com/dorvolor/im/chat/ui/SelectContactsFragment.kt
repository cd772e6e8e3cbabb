/*
 * Gives a contact picker its list from two sources and hands one picked contact back to the
 * calling activity as its result. The cached path runs each stored user through
 * transformContactVo. The synced path returns the friend list as the view model builds it. Both
 * come back to the base class as mutable lists. When a selection arrives, the first contact's
 * fields are written as Intent extras, and the host activity finishes with RESULT_OK.
 */
package com.dorvolor.im.chat.ui

import android.app.Activity
import android.content.Intent
import androidx.annotation.Keep
import androidx.fragment.app.viewModels
import app.ui.ext.toPinyinFirst
import app.common.core.widget.avatar.color.ColorGenerator
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.im.contacts.add.ContactListViewModel
import com.dorvolor.im.contacts.add.ContactsViewModel
import com.dorvolor.im.contacts.list.ContactsVo
import com.dorvolor.im.contacts.ui.ContactListSelectBaseFragment

@Keep
class SelectContactsFragment : ContactListSelectBaseFragment() {
    private val mContactListViewModel: ContactListViewModel by viewModels()
    private val mContactsViewModel: ContactsViewModel by viewModels()
    /**
     * Maps every cached user entity through transformContactVo, so cached rows take their display
     * name and search key from the alias-or-name rule below.
     */
    override suspend fun getFriendContactListByCache(): MutableList<ContactsVo>? {
        return mContactListViewModel.loadCachedContacts { transformContactVo(it) }.toMutableList()
    }

    override suspend fun getContactList(): MutableList<ContactsVo>? {
        val result = mContactsViewModel.getSyncFriendContactList(true)
        return result.toMutableList()
    }

    /**
     * The display name is the alias unless it is null or empty; for example, alias "" with name
     * "Li" gives "Li". The colour is drawn at random on each call, so one contact can get a
     * different colour on each load. If the display name is null, the search key is null too.
     */
    private fun transformContactVo(userEntity: UserEntity): ContactsVo {
        val avatar = userEntity.avatar
        val displayName =
            if (!userEntity.alias.isNullOrEmpty()) userEntity.alias else userEntity.name
        val kPolicy = ColorGenerator.MATERIAL.randomColor
        return ContactsVo(
            userEntity.id, displayName, avatar, kPolicy, phoneNumber = userEntity.phone,
            tmmId = userEntity.tmmId, searchKeyWord = displayName?.toPinyinFirst(),
            aliasName = displayName
        )
    }

    /**
     * Only the first member of the set is returned to the caller. The extra keys must match what
     * the receiving activity reads; a contact without an avatar or TMM ID gives an empty one.
     */
    override fun onSelectedMembers(selectedMembers: Set<ContactsVo>) {
        // Requires a non-empty set, because first() throws on an empty one. The uid, userName and
        // aliasName fields must also be non-null, or the !! checks throw.
        val selectedContacts: ContactsVo = selectedMembers.first()
        val intent = Intent()
        intent.putExtra("uid", selectedContacts.uid!!)
        intent.putExtra("name", selectedContacts.userName!!)
        intent.putExtra("avatar", selectedContacts.avatar ?: "")
        intent.putExtra("tmmId", selectedContacts.tmmId ?: "")
        intent.putExtra("aliasName", selectedContacts.aliasName!!)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }
}
