/*
 * Shows the user's contacts in a RecyclerView with sticky letter headers and a side index bar, and
 * lets the user search them. initView builds a multi-type adapter with two cell types: entry cells
 * that open the friend-request, invite or group-list screens, and person cells that open a chat or
 * a profile. The full list comes from ContactListViewModel with a forced refresh, while non-empty
 * queries go to ContactsViewModel. selectedPosition remembers the last tapped person so that a
 * later delete event from ContactsActionEvent can drop that row.
 */
package com.dorvolor.im.contacts.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.contacts.extra.ExtraContactsAdapter
import app.ui.ext.initToolbar
import app.ui.ext.observeWithOwner
import app.ui.ext.requestPermission
import app.adapter.ItemEventListener
import app.adapter.MultiTypeAdapter as SimpleCellDelegateAdapter
import app.widget.decoration.StickyHeaderDecoration
import com.blankj.utilcode.constant.PermissionConstants
import com.dorvolor.api.repository.RelationshipRepository
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.im.chat.group.MyGroupListActivity
import com.dorvolor.im.contacts.add.ContactListViewModel
import com.dorvolor.im.contacts.add.ContactsAddActivity
import com.dorvolor.im.contacts.add.ContactsViewModel
import com.dorvolor.im.contacts.event.ContactsActionEvent
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import com.dorvolor.im.contacts.invite.ContactsInviteActivity
import com.dorvolor.im.contacts.newly.RequestFriendListActivity
import com.dorvolor.im.style.widget.SideIndexBar
import com.dorvolor.im.view.CommonSearchView
import kotlinx.android.synthetic.main.fragment_contacts_list.*

class ContactsListFragment : BaseFragment() {

    // Scoped to the host activity, so other fragments of the same activity get this same instance.
    private val mContactsViewModel by activityViewModels<ContactsViewModel>()

    private val mContactListViewModel by activityViewModels<ContactListViewModel>()

    // Set to -1 when no person row is selected. A person tap sets it, and the delete listener uses
    // it and then clears it.
    private var selectedPosition = -1

    /**
     * 通信录展示适配器
     */
    private lateinit var adapter: SimpleCellDelegateAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_contacts_list
    }

    override fun initView() {
        toolbar.initToolbar(getString(R.string.name_contacts), R.menu.menu_tool_bar_contacts, 0, false)
        toolbar.setOnMenuItemClickListener {
            startActivity(Intent(activity, ContactsAddActivity::class.java))
            // Returning true consumes the click, and every menu item opens the add-contact screen.
            return@setOnMenuItemClickListener true
        }
        searchView.enableSearch(true)
        searchView.setOnQueryTextListeners(object : CommonSearchView.CommonSearchViewListener {
            override fun onSearchClose() {
                loadContacts()
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                search(query)
                // Submit and text change both go through search, so each change of the query text
                // runs a lookup or a reload.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                search(newText)
                return false
            }

            override fun onSearchClick() {
            }
        })

        this.adapter = SimpleCellDelegateAdapter.Builder()
            .apply {
                register(ExtraContactsAdapter(), object : ItemEventListener<ContactsVo> {
                    override fun onItemEvent(view: View, position: Int, vo: ContactsVo, checked: Boolean) {
                        when (vo.type) {
                            // 好友请求
                            1 -> {
                                RequestFriendListActivity.launch(this@ContactsListFragment)
                                // Redraws adapter position 0, whatever position was tapped.
                                this@ContactsListFragment.adapter.notifyItemChanged(0)
                            }
                            // 邀请好友
                            2 -> {
                                toContactsInviteActivity()
                            }
                            else -> {
                                // Any type other than 1 or 2 opens the group list.
                                MyGroupListActivity.start(requireActivity)
                            }
                        }
                    }
                })
                register(ContactsCellView(), object : ItemEventListener<ContactsVo> {
                    override fun onItemEvent(view: View, position: Int, vo: ContactsVo, checked: Boolean) {
                        // Saved before navigating so that a delete event raised from the opened
                        // screen removes this row.
                        this@ContactsListFragment.selectedPosition = position
                        val chatManager = StChatManager
                        // uid is asserted non-null, so a person row without a uid throws here.
                        // Service and system accounts open a chat directly, and everyone else
                        // opens the profile screen.
                        if (chatManager.isServiceAccount(vo.uid!!) || chatManager.isSystemAccount(vo.uid!!)) {
                            ChatActivity.launch(requireContext(), chatManager.singleConversation(vo.uid!!))
                        } else {
                            // 跳转到个人信息详情
                            ContactsInfoActivity.launch(requireActivity, vo.uid!!, RelationshipRepository.SourceType.CONTACT)
                        }
                    }
                })
            }
            .build()
        contactsListView.layoutManager = LinearLayoutManager(activity)
        contactsListView.adapter = adapter

        // 添加头部分隔tag
        val headerBgColor = ContextCompat.getColor(requireActivity, R.color.divider_decoration_block)
        val headerTextColor = ContextCompat.getColor(requireActivity, R.color.text_A2A8C3)
        val dividerColor = ContextCompat.getColor(requireActivity, R.color.divider_ECEDF2)
        val headerHeight = resources.getDimensionPixelSize(R.dimen.dp_32)
        val headerPaddingStart = resources.getDimensionPixelSize(R.dimen.dp_20)
        val headerTextSize = resources.getDimensionPixelSize(R.dimen.sp_14)
        val textPaddingLeft = resources.getDimensionPixelSize(R.dimen.dp_20)
        val textPaddingRight = resources.getDimensionPixelSize(R.dimen.dp_20)
        val dividerHeight = resources.getDimensionPixelSize(R.dimen.dp_0_5)
        // Rows are grouped by the name that getGroupName returns, and a header is drawn for each
        // group.
        val decoration = object : StickyHeaderDecoration(
            headerHeight,
            headerPaddingStart,
            headerTextSize,
            headerTextColor,
            headerBgColor,
            dividerColor,
            dividerHeight,
            leftOffset = textPaddingLeft, rightOffset = textPaddingRight
        ) {
            override fun getGroupName(position: Int): String? {
                // Positions outside the current item list get no group, so no header is drawn for
                // them.
                if (position < 0 || position >= adapter.items.size) {
                    return null
                }
                val vo = adapter.items[position]
                // Only ContactsVo rows with isTypeZero belong to a letter group. A null quickChar
                // becomes "", so such rows share an empty-named group, while entry rows return
                // null.
                if (vo is ContactsVo && vo.isTypeZero) {
                    return vo.quickChar ?: ""
                }
                return null
            }
        }
        decoration.setBackgroundColor(headerBgColor)
        contactsListView.addItemDecoration(decoration)
        sideIndexBar
            .setOnIndexChangedListener { string, index ->
                val itemCount = adapter.items.size
                // Linear scan for the first row whose group matches the chosen index letter. For
                // example, with rows [entry, entry, A, B, C], choosing "C" scrolls row 4 to the
                // top. If no row matches, nothing scrolls.
                for (i in 0 until itemCount) {
                    if (string == decoration.getGroupName(i)) {
                        val lifeManager = contactsListView.layoutManager
                            as LinearLayoutManager
                        lifeManager.scrollToPositionWithOffset(i, 0)
                        return@setOnIndexChangedListener
                    }
                }
            }
        // Bound to the view lifecycle, so its refresh and delete listeners are tied to this view.
        val actionAdapter = ContactsActionEvent(requireActivity, viewLifecycleOwner.lifecycle)
        actionAdapter.setRefreshListener {
            loadContacts()
        }
        actionAdapter.setDeleteListener {
            // The guard skips a delete when nothing is selected. Resetting to -1 afterwards keeps
            // a repeated delete event from removing another row.
            if (selectedPosition >= 0) {
                adapter.items.removeAt(selectedPosition)
                adapter.notifyItemRemoved(selectedPosition)
                selectedPosition = -1
            }
        }
    }

    /**
     * 加载您的好友列表
     */
    private fun loadContacts() {
        // forceRefresh is true on every call. Each call observes the returned LiveData with the
        // view lifecycle owner and replaces the adapter list with the wrapper's value.
        mContactListViewModel.observeFriendContacts(forceRefresh = true)
            .observe(viewLifecycleOwner) {
                this@ContactsListFragment.adapter.submitList(it.value)
            }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first load happens here, after initView has set up the adapter.
        loadContacts()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not OK are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // 邀请好友页面返回
            2001 -> loadContacts()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter keeps the RecyclerView from holding it after the view is gone.
        contactsListView.adapter = null
    }

    private fun search(key: String?) {
        // A null or empty query restores the full list instead of searching.
        if (key.isNullOrEmpty()) {
            loadContacts()
        }
        if (!key.isNullOrEmpty()) {
            mContactsViewModel.searchContacts(key)
                .observeWithOwner(viewLifecycleOwner) {
                    // Only non-null result data replaces the list. Errors are swallowed, so the
                    // list stays as it was.
                    setOnSucceed { result ->
                        result?.data?.let { adapter.submitList(it) }
                    }
                    setOnError {}
                }
        }
    }

    private fun toContactsInviteActivity() {
        // The invite screen opens only after the contacts permission is granted. Request code 2001
        // matches the case in onActivityResult that reloads the list.
        requestPermission(PermissionConstants.getPermissions(PermissionConstants.CONTACTS), success = {
            startActivityForResult(
                Intent(activity, ContactsInviteActivity::class.java),
                2001
            )
        })
    }
}
