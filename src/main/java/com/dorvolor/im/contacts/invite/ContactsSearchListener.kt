/*
 * Forwards search view events to the invite fragment. Each submitted or changed query runs a fresh
 * filtered search, and closing the search restores the full list through refreshData.
 */
package com.dorvolor.im.contacts.invite

import com.dorvolor.im.view.CommonSearchView

class ContactsSearchListener(private val fragment:ContactsInviteFragment) :
    CommonSearchView.CommonSearchViewListener {
    override fun onQueryTextSubmit(query: String?): Boolean {
        fragment.search(query)
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        fragment.search(newText)
        return false
    }

    override fun onSearchClick() {

    }

    override fun onSearchClose() {
        fragment.refreshData()
    }
}
