/*
 * Supplies the selectable contact list for the invite screen on top of
 * ContactsOfSelectableIfNeedFragment. Contacts come from ContactsViewModel.getContactsByPhone, and
 * a single header row offers a generic share. Each change in selection is pushed into the
 * activity-scoped view model, which the host activity observes. Search re-queries the same
 * contacts and replaces the adapter's list with the matches.
 */
package com.dorvolor.im.contacts.invite

import android.content.Intent
import androidx.annotation.Keep
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.dorvolor.im.R
import com.dorvolor.im.contacts.add.ContactsViewModel
import com.dorvolor.im.contacts.list.ContactsVo
import com.dorvolor.im.contacts.ui.ContactsOfSelectableIfNeedFragment
import app.adapter.ItemDelegate
import app.contacts.extra.ExtraContactsAdapter
import com.blankj.utilcode.util.IntentUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Keep
class ContactsInviteFragment : ContactsOfSelectableIfNeedFragment(){

   /**
    * Activity scope makes this the same instance the activity observes for the invite count.
    */
   private val mContactsViewModel : ContactsViewModel by activityViewModels()

    override fun createHeaderCellView(): Map<ContactsVo, List<ItemDelegate<ContactsVo, ExtraContactsAdapter.ExtraViewHolder>>> {

        val delegates = mutableListOf<ItemDelegate<ContactsVo,ExtraContactsAdapter.ExtraViewHolder>>(
            ExtraContactsAdapter()
          )

        //分享TMM的cell
        val createGroup = ContactsVo(null,getString(R.string.contact_share_TMM),null,R.drawable.ic_contacts_share,5,null,false,null,"#", action = {
            startActivity(Intent.createChooser(IntentUtils.getShareTextIntent(getString(R.string.string_share_with_contacts)), ""))
        })


        // One header row, drawn by ExtraContactsAdapter, whose action opens the system chooser for
        // a plain-text share.
        return mapOf(createGroup to delegates)

    }

    override suspend fun getContactList(): List<ContactsVo> {
        return mContactsViewModel.getContactsByPhone()
    }

    override fun onSelectedMembers(selectedMembers: Set<ContactsVo>) {
        mContactsViewModel.selectedContacts.value = selectedMembers
    }

    /**
     * Loading and filtering run on the IO dispatcher, and the list is submitted back on the
     * lifecycle scope. Matching is a case-sensitive substring test on name or phone number, e.g.
     * "138" keeps every number containing 138. A null query becomes "", which matches every
     * contact with a non-null name or number.
     */
    fun search(newText: String?) {
            lifecycleScope.launch {
                val search = withContext(Dispatchers.IO) {
                    mContactsViewModel.getContactsByPhone().filter {
                        val index1 = it.userName?.contains(newText ?: "")?:false
                        val index2 = it.phoneNumber?.contains(newText ?: "")?:false
                        index1||index2
                    }
                }
                adapter.submitList(search)
            }

    }

}
