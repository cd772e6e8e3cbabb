/*
 * Base screen for picking contacts from a list. A subclass supplies header rows, cached and full
 * contact lists, and preselected contacts through the open hooks, and it receives each change of
 * choice through onSelectedMembers. initView reads the limit and the mode and registers the header
 * delegates. It then starts a coroutine that loads the preselection, builds the adapter, attaches
 * the sticky section decoration and the side index, and finally calls refreshData. The data list
 * holds the headers at its front and the contacts after them. The same mSelectedMembers set is
 * handed to the row adapter and reported by the selection listener.
 */
package com.dorvolor.im.contacts.ui

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import app.adapter.ItemDelegate
import app.adapter.MultiTypeAdapter
import app.contacts.extra.ExtraContactsAdapter
import app.contacts.invite.ContactsAdapter
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.contacts.list.ContactsVo
import com.dorvolor.im.style.widget.SideIndexBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class ContactListSelectBaseFragment : BaseFragment() {
    val selectedMembers: Set<ContactsVo>
        get() = mSelectedMembers

    /**
     * Backing list for the adapter: the first headerViewCount entries are header items from
     * setupHeader, and the rest are contacts.
     */
    private val data: MutableList<ContactsVo> = mutableListOf()

    /**
     * Contacts currently chosen, kept in insertion order so onSelectedMembers sees them in the
     * order they were added.
     */
    val mSelectedMembers: MutableSet<ContactsVo> = LinkedHashSet()
    /**
     * Preselected contacts kept apart from mSelectedMembers when enableOnSelectedMembers returns
     * false.
     */
    val mAlreadySelectedMembers: MutableSet<ContactsVo> = LinkedHashSet()
    /**
     * Selection limit from SELECT_LIMIT; it is -1 when the argument is absent.
     */
    var mCheckLimit = -1
    private var headerViewCount: Int = 0
    /**
     * Assigned only inside the coroutine started by initView, so setupData, search,
     * selectAllContacts, the decoration and the side index must not reach it before that.
     */
    lateinit var adapter: MultiTypeAdapter
    var selectMode = SELECT_MULTIPLE
    var contactsInviteCellView: ContactsAdapter? = null

    /**
     * Replaces only the contact part of data and keeps the header rows. For example, with 2
     * headers and 10 old contacts, subList(2, 12) is cleared and the new list follows the headers.
     * The same list instance is then submitted to the adapter.
     */
    fun setupData(lists: List<ContactsVo>) {
        if (headerViewCount > 0) {
            data.subList(headerViewCount, data.size).clear()
        } else {
            data.clear()
        }
        data.addAll(lists)
        adapter.submitList(data)
        hideLoading()
    }

    /**
     * Each map key becomes a header row inserted at index 0, so keys A then B in map order leave
     * data starting B, A. Every delegate in an entry's list is registered on the builder, and the
     * map is returned for the section decoration.
     */
    private fun setupHeader(b: MultiTypeAdapter.Builder): Map<ContactsVo, List<ItemDelegate<ContactsVo, ExtraContactsAdapter.ExtraViewHolder>>> {
        /*header 视图*/
        val headerM: Map<ContactsVo, List<ItemDelegate<ContactsVo, ExtraContactsAdapter.ExtraViewHolder>>> =
            createHeaderCellView()
        // Must be set before setupData runs, or the header rows would be cleared along with the
        // contacts.
        headerViewCount = headerM.size
        headerM.entries.forEach {
            data.add(0, it.key)
            it.value.forEach {
                b.register(it)
            }
        }
        return headerM
    }

    /**
     * The default has no headers, which leaves headerViewCount at 0.
     */
    open fun createHeaderCellView(): Map<ContactsVo, List<ItemDelegate<ContactsVo, ExtraContactsAdapter.ExtraViewHolder>>> {
        return mutableMapOf()
    }


    /**
     * Called with the current selection after preselection, after each item event and after
     * selectAllContacts.
     */
    abstract fun onSelectedMembers(selectedMembers: Set<ContactsVo>)
    override fun getLayoutId(): Int {
        return R.layout.fragment_contacts_of_selecteable_if_need_layout
    }

    companion object {
        const val SELECTED_CONTACTS = "SELECTED_CONTACTS"
        const val SELECT_LIMIT = "SELECT_LIMIT"
        const val SELECT_MODE = "SELECT_MODE"
        const val SELECT_MULTIPLE = 1
        const val SELECT_SINGLE = 2
    }

    override fun initView() {
        /*如果是多选，有数量的限制*/
        if (arguments != null) {
            // Missing keys fall back to no limit (-1) and multiple selection.
            mCheckLimit = requireArguments().getInt(SELECT_LIMIT, -1)
            selectMode = requireArguments().getInt(SELECT_MODE, SELECT_MULTIPLE)
        }
        activity?.let {
            // The activity intent wins over the argument. Without the extra, the argument's mode
            // stays.
            selectMode = it.intent.getIntExtra(SELECT_MODE, selectMode)
        }
        // Header delegates go on this builder first, and the contact delegate is added later
        // inside the coroutine.
        val b = MultiTypeAdapter.Builder()
        val headerM = setupHeader(b)
        lifecycleScope.launch {
            val selectedContactList =
                withContext(Dispatchers.IO) { getSelectedContactList() } /*每次进来都需要更新--根据情况*/
            // An empty preselection leaves both sets untouched.
            if (selectedContactList.isNotEmpty()) {
                // When the hook returns true, the preselection replaces the current choice and is
                // reported at once. Otherwise it only marks those contacts as already selected for
                // the row adapter.
                if (enableOnSelectedMembers()) {
                    mSelectedMembers.clear()
                    mSelectedMembers.addAll(selectedContactList.toList())
                    onSelectedMembers(mSelectedMembers)
                } else {
                    mAlreadySelectedMembers.addAll(selectedContactList.toList())
                }
            }
            // Receives the two sets themselves, together with the limit and the mode read above.
            contactsInviteCellView =
                ContactsAdapter(mSelectedMembers, mAlreadySelectedMembers, mCheckLimit, selectMode)
            b.register(
                contactsInviteCellView!!,
                ContactSelectListener(this@ContactListSelectBaseFragment)
            )
            adapter = b.build()
            val linearLayoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(ViewIds.contactsListView).layoutManager = linearLayoutManager
            requireView().findViewById<RecyclerView>(ViewIds.contactsListView).adapter = adapter
            // The same index, block and divider colors fill both color groups of the decoration.
            val block: Int = ContextCompat.getColor(requireActivity, R.color.divider_decoration_block)
            val indexColor: Int = ContextCompat.getColor(requireActivity, R.color.text_A2A8C3)
            val decorationSplitLine: Int = ContextCompat.getColor(requireActivity, R.color.divider_ECEDF2)

            val decoration = ContactSectionDecoration(
                this@ContactListSelectBaseFragment,
                headerM,
                indexColor,
                block,
                decorationSplitLine,
                resources.getDimensionPixelSize(R.dimen.dp_32),
                resources.getDimensionPixelSize(R.dimen.dp_20),
                resources.getDimensionPixelSize(R.dimen.sp_14),
                indexColor,
                block,
                decorationSplitLine,
                resources.getDimensionPixelSize(R.dimen.dp_20),
                resources.getDimensionPixelSize(R.dimen.dp_20),
                resources.getDimensionPixelSize(R.dimen.dp_0_5)
            )
            decoration.setBackgroundColor(block)
            requireView().findViewById<RecyclerView>(ViewIds.contactsListView).addItemDecoration(decoration)
            requireView().findViewById<SideIndexBar>(ViewIds.sideIndexBar)
                .setOnIndexChangedListener(SideIndexListener(this@ContactListSelectBaseFragment, decoration))
            // Runs last, after the adapter and the decoration exist, because setupData submits to
            // the adapter.
            refreshData()
        }
    }


    /**
     * With the default hooks the cache is empty and the full list is null, so only the loading
     * state shows and is then hidden. When both lists are non-empty, setupData runs twice and the
     * full list replaces the cached one.
     */
    fun refreshData() {
        /*先显示缓存的联系人，再加载完整列表*/
        lifecycleScope.launch {
            val friendContactListByCache = withContext(Dispatchers.IO) {
                getFriendContactListByCache()
            }
            if (friendContactListByCache != null && friendContactListByCache.isNotEmpty()) {
                setupData(friendContactListByCache)
            } else {
                showLoading()
            }
            val contactList = withContext(Dispatchers.IO) {
                getContactList()
            }
            hideLoading()
            // A null or empty full list keeps whatever the cache put in place.
            if (!(contactList == null || contactList.isEmpty()))
                setupData(contactList)
        }
    }

    open fun search(query: String?) {
        if (query != null && query.isNotEmpty()) {
            // Filters the full list, so a shorter query widens the result again. Matching is
            // case-sensitive.
            val result = data.filter {
                // Header entries in data are filtered too, so a header whose fields match stays in
                // the result.
                val contactsVo = it as ContactsVo
                contactsVo.userName?.contains(query) ?: false
                        || contactsVo.aliasName?.contains(query) ?: false
                        || contactsVo.phoneNumber?.contains(query) ?: false
                        || contactsVo.tmmId?.contains(query) ?: false
            }
            // When nothing matches, the adapter keeps its previous list.
            if (result.isNotEmpty()) {
                adapter.submitList(result)

            }
        } else {
            // A null or empty query reloads from the hooks rather than resubmitting data.
            refreshData()
        }
    }

    open fun enableOnSelectedMembers(): Boolean {
        return true
    }

    /**
     * The default returns null, which refreshData treats as having no full list.
     */
    open suspend fun getContactList(): List<ContactsVo>? {
        return null

    }

    open suspend fun getFriendContactListByCache(): List<ContactsVo>? {
        return mutableListOf()
    }

    open suspend fun getSelectedContactList(): List<ContactsVo> {
        return mutableListOf()
    }

    fun selectAllContacts(isSelect: Boolean) {
        if (isSelect) {
            // Adds every entry of data whose isEnable is false and isTypeZero is true, including
            // header rows that pass this test. Members already chosen stay, since the set ignores
            // duplicates.
            val contactsVoList = data.toList()
                .filter { !it.isEnable && it.isTypeZero }
            mSelectedMembers.addAll(
                contactsVoList
            )
        } else {
            mSelectedMembers.clear()
        }
        // The row adapter gets the set and the list is fully redrawn before the new selection is
        // reported.
        contactsInviteCellView?.setSelected(mSelectedMembers)
        adapter.notifyDataSetChanged()
        onSelectedMembers(mSelectedMembers)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
