/*
 * Shows friend contacts sorted by quickChar for selection, with contacts passed in the arguments
 * preselected. It switches between the full list and keyword search results as the activity-scoped
 * view model's keyword changes. Selections are written back to that view model.
 */
package com.dorvolor.im.contacts.list

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import app.ui.ext.observeWithOwner
import com.dorvolor.im.contacts.add.ContactsViewModel
import com.dorvolor.im.contacts.ui.ContactsOfSelectableIfNeedFragment

/**
 * 联系人选择器
 */

class ContactsChooseFragment : ContactsOfSelectableIfNeedFragment() {

    companion object Factory {

        /**
         * The contacts are stored under the "SELECTED_CONTACTS" key, which getSelectedContactList
         * reads back.
         */
        fun newInstance(selectLimit: Int, contactsVo: java.util.ArrayList<ContactsVo>): ContactsChooseFragment {
            return ContactsChooseFragment().also {
                it.arguments = Bundle().apply {
                    putInt("SELECT_LIMIT",selectLimit)
                    putParcelableArrayList("SELECTED_CONTACTS",contactsVo)
                }
            }
        }
    }
    /**
     * 按关键字搜索联系人
     */
    private fun searchContacts(keywords: String) {
        // Empty keywords are handled by refreshData in the keyword observer, so only non-empty
        // text reaches the search.
        if (keywords.isNotEmpty()) {
            mContactsViewModel.searchContacts(keywords).apply {
                // Each search adds another observer tied to the view lifecycle.
                observeWithOwner(viewLifecycleOwner) {
                    setOnSucceed {
                        it?.data?.also { data ->
                            adapter.submitList(data)
                        }
                    }
                    setOnError {
                        //通讯录加载失败
                    }
                }}
        }
    }

    val mContactsViewModel by activityViewModels<ContactsViewModel>()
    override suspend fun getContactList(): List<ContactsVo> =
        mContactsViewModel.getSyncFriendContactList().sortedWith(ContactComparator<ContactsVo>()).toList()

    /**
     * If the arguments or the key are absent, this returns an empty list and nothing is
     * preselected.
     */
    override suspend fun getSelectedContactList(): List<ContactsVo> = arguments?.getParcelableArrayList<ContactsVo>("SELECTED_CONTACTS")?:ArrayList()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mContactsViewModel.keyword.observe(viewLifecycleOwner){ keywords ->
            if (keywords.isEmpty()){
                refreshData()
            }else{
                searchContacts(keywords)
            }
        }

    }


    class ContactComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            // compareValues puts a null quickChar before any non-null one.
            return compareValues((o1 as ContactsVo).quickChar, (o2 as ContactsVo).quickChar)
        }
    }

    override fun onSelectedMembers(selectedMembers: Set<ContactsVo>) {
        // This replaces the whole selection set rather than merging into it.
        mContactsViewModel.selectedContacts.value = selectedMembers
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
