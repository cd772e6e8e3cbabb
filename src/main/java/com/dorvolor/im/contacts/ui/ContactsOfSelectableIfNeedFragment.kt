/*
 * Shows a contact list where rows can be picked one at a time or all at once, with optional header
 * rows, sticky letter headers and a side index bar. initView reads the select mode and limit and
 * registers the header delegates. It then starts a coroutine that loads preselected contacts off
 * the main thread, registers the contact row delegate, builds the adapter, installs the decoration
 * and index listener, and calls refreshData. The data list holds the header items first and the
 * contacts after them, and headerViewCount marks the boundary that refreshData keeps. Subclasses
 * supply contacts through getContactList and are told of changes through onSelectedMembers, which
 * receives the shared selection set.
 */
package com.dorvolor.im.contacts.ui

import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.contacts.invite.ContactsAdapter
import app.contacts.extra.ExtraContactsAdapter
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.MultiTypeAdapter
import app.widget.decoration.StickyHeaderDecoration
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.contacts.list.ContactsVo
import com.dorvolor.im.style.widget.SideIndexBar
import kotlinx.android.synthetic.main.fragment_contacts_of_selecteable_if_need_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Subclasses must implement getContactList and onSelectedMembers, and may override the header,
 * preselection and enableOnSelectedMembers hooks.
 */
@Deprecated("Deprecated", replaceWith = ReplaceWith("", "com.dorvolor.im.contacts.ui.ContactListSelectBaseFragment"))
abstract class ContactsOfSelectableIfNeedFragment : BaseFragment() {

    /**
     * Assigned only inside the coroutine started by initView, so refreshData and selectAllContacts
     * must not run before that coroutine reaches build.
     */
    lateinit var adapter: MultiTypeAdapter

    /**
     * Each key becomes one header row in the list, and each value's delegates are registered on
     * the adapter builder; the default is empty, so there are no headers.
     */
    open fun createHeaderCellView(): Map<ContactsVo, List<ItemDelegate<ContactsVo, ExtraContactsAdapter.ExtraViewHolder>>> {
        return mutableMapOf()
    }

    private var headerViewCount = 0

    /**
     * Each key is inserted at index 0, so with keys A then B the list starts B, A: headers end up
     * in reverse map iteration order, ahead of every contact.
     */
    private fun setupHeader(builder: MultiTypeAdapter.Builder): Map<ContactsVo, List<ItemDelegate<ContactsVo, ExtraContactsAdapter.ExtraViewHolder>>> {
        val headMap = createHeaderCellView()
        // Recorded so that refreshData can clear only the contact part of data and keep these
        // header rows.
        headerViewCount = headMap.size
        for (it in headMap) {
            data.add(0, it.key)
            for (itemDelegate in it.value) {
                builder.register(itemDelegate)
            }
        }
        return headMap
    }

    companion object {
        const val SELECTED_CONTACTS = "SELECTED_CONTACTS"
        const val SELECT_LIMIT = "SELECT_LIMIT"
        const val SELECT_MODE = "SELECT_MODE"

        const val SELECT_MULTIPLE = 1
        const val SELECT_SINGLE = 2
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_contacts_of_selecteable_if_need_layout
    }

    private val mSelectedMembers = mutableSetOf<ContactsVo>()
    private val mAlreadySelectedMembers = mutableSetOf<ContactsVo>()

    fun getSelectedMembers(): Set<ContactsVo> {
        return mSelectedMembers
    }

    /**
     * Stays -1 when the arguments carry no SELECT_LIMIT; the value goes unchanged to
     * ContactsAdapter.
     */
    private var mCheckLimit = -1
    private var selectMode = SELECT_MULTIPLE

    open fun enableOnSelectedMembers(): Boolean {
        return true
    }

    abstract fun onSelectedMembers(selectedMembers: Set<ContactsVo>)

    override fun initView() {

        // 根据bundle解析好友选择需求
        // eg:多选单选...
        arguments?.apply {
            mCheckLimit = getInt(SELECT_LIMIT, -1)
            selectMode = getInt(SELECT_MODE, SELECT_MULTIPLE)
        }
        activity?.run {
            // The activity intent value replaces the argument value; an intent without SELECT_MODE
            // keeps the argument's mode.
            selectMode = intent.getIntExtra(SELECT_MODE, selectMode)
        }
        MultiTypeAdapter.Builder().apply {
            attachRecyclerView(contactsListView)
        }.let {
            val headMap = setupHeader(it)
            lifecycleScope.launch {
                // Preselected contacts are loaded on the IO dispatcher; an empty result leaves
                // both selection sets untouched.
                val selectedMember = withContext(Dispatchers.IO) {
                    getSelectedContactList()
                }
                if (selectedMember.isNotEmpty()) {
                    // When enabled, preselected contacts become the current selection and are
                    // reported at once; otherwise they go into the separate already-selected set
                    // that is handed to ContactsAdapter.
                    if (enableOnSelectedMembers()) {
                        mSelectedMembers.clear()
                        mSelectedMembers.addAll(selectedMember)
                        onSelectedMembers(mSelectedMembers)
                    } else {
                        mAlreadySelectedMembers.addAll(selectedMember)
                    }
                }

                // 联系人选择接口
                contactsInviteCellView = ContactsAdapter(
                    mSelectedMembers,
                    mAlreadySelectedMembers,
                    mCheckLimit,
                    selectMode
                )
                // The listener ignores the event arguments and reports mSelectedMembers, the same
                // set instance given to ContactsAdapter above, so the callback sees that set as it
                // stands after the event.
                it.register(contactsInviteCellView!!, object : ItemEventListener<ContactsVo> {
                    override fun onItemEvent(
                        view: View,
                        position: Int,
                        data: ContactsVo,
                        selected: Boolean
                    ) {
                        onSelectedMembers(mSelectedMembers)
                    }

                })
                // Built only after the header delegates and the contact delegate are registered,
                // so the adapter knows every row type.
                adapter = it.build()
                val layoutManager = LinearLayoutManager(context)
                contactsListView.layoutManager = layoutManager
                contactsListView.adapter = adapter

                val portraitSize = resources.getDimensionPixelSize(R.dimen.dp_32)
                val dp20 = resources.getDimensionPixelSize(R.dimen.dp_20)
                val sp14 = resources.getDimensionPixelSize(R.dimen.sp_14)
                val dp20_ = resources.getDimensionPixelSize(R.dimen.dp_20)
                val portraitPaddingStart = resources.getDimensionPixelSize(R.dimen.dp_20)
                val groupNameColor = ContextCompat.getColor(requireActivity(), R.color.text_A2A8C3)
                val backgroundLeft = ContextCompat.getColor(requireActivity(), R.color.divider_decoration_block)
                val backgroundRight = ContextCompat.getColor(requireActivity(), R.color.divider_ECEDF2)
                val dp1 = resources.getDimensionPixelSize(R.dimen.dp_0_5)
                val decoration = object : StickyHeaderDecoration(
                    textSize = sp14,
                    textLeftPadding = dp20_,
                    headerHeight = portraitSize,
                    textColor = groupNameColor,
                    backgroundColor = backgroundLeft,
                    dividerColor = backgroundRight,
                    dividerSize = dp1,
                    leftOffset = dp20,
                    rightOffset = portraitPaddingStart,
                ) {
                    // Returns null for out-of-range positions and for header items, so those rows
                    // get no sticky group. For contacts, a null or empty quickChar gives "#". A
                    // first code point that is a letter or digit gives the whole quickChar (e.g.
                    // "A"), and anything else, such as "@", gives "☆".
                    override fun getGroupName(position: Int): String? {
                        return if (adapter.items.isEmpty()) {
                            null
                        } else {
                            if (position >= adapter.items.size) {
                                null
                            } else {
                                val item = adapter.items[position]
                                if (item is ContactsVo && !headMap.containsKey(item)) {
                                    (item.quickChar ?: "")
                                        .let { name ->
                                            if (name.isEmpty()) "#" else {
                                                if (Character.isLetterOrDigit(name.codePointAt(0))
                                                ) name else "☆"
                                            }
                                        }
                                } else {
                                    return null
                                }
                            }
                        }
                    }
                }.apply {
                    setBackgroundColor(backgroundLeft)
                }
                contactsListView.addItemDecoration(decoration)
                // Scans positions from the top and scrolls the first one whose group name equals
                // the tapped index to the top with zero offset; if none matches, nothing scrolls.
                sideIndexBar.setOnIndexChangedListener(object :
                    SideIndexBar.OnIndexChangedListener {
                    override fun onIndexChanged(s: String, position: Int) {
                        for (pos in 0 until adapter.items.size) {
                            val groupName = decoration.getGroupName(pos)
                            if (s == groupName) {
                                val listView = contactsListView
                                (listView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                                    pos,
                                    0
                                )
                                break
                            }
                        }
                    }
                })
                // Called last, once adapter and the decoration exist, because refreshData submits
                // to adapter.
                refreshData()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private val data = mutableListOf<ContactsVo>()

    /**
     * Runs on lifecycleScope. It shows loading and removes the contact rows while keeping the
     * first headerViewCount rows. It then fetches contacts on IO, appends them and submits the
     * same list instance.
     */
    fun refreshData() {
        lifecycleScope.launch {
            showLoading()
            if (headerViewCount > 0) {
                // With 2 headers and 10 contacts, subList(2, 12).clear() leaves just the 2
                // headers.
                data.subList(headerViewCount, data.size).clear()
            } else {
                data.clear()
            }
            val datas = withContext(Dispatchers.IO) {
                getContactList()
            }
            data.addAll(datas)
            hideLoading()
            adapter.submitList(data)
        }
    }

    /**
     * Selecting adds every item in data whose isEnable is false and isTypeZero is true to the
     * existing selection. Deselecting clears the whole selection, preselected members included.
     * Either way, the set is then pushed to ContactsAdapter, all rows are redrawn, and
     * onSelectedMembers is called.
     */
    fun selectAllContacts(isSelect: Boolean) {
        if (isSelect) {
            val listTotal = mutableListOf<ContactsVo>()
            data.forEach {
                if (!it.isEnable && it.isTypeZero) {
                    listTotal.add(it)
                }
            }
            mSelectedMembers.addAll(listTotal)
        } else {
            mSelectedMembers.clear()
        }
        contactsInviteCellView?.setSelected(mSelectedMembers)
        adapter.notifyDataSetChanged()
        onSelectedMembers(mSelectedMembers)
    }

    abstract suspend fun getContactList(): List<ContactsVo>

    /**
     * The default returns an empty list, which skips the preselection step in initView.
     */
    open suspend fun getSelectedContactList(): List<ContactsVo> {
        return mutableListOf()
    }

    /**
     * Set in initView's coroutine and null until then, so selectAllContacts skips setSelected
     * before it exists.
     */
    private var contactsInviteCellView: ContactsAdapter? = null
}
