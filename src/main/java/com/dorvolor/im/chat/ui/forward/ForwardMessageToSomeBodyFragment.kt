/*
 * Lets the user pick one or more recent conversations and forward to them the messages passed in
 * the host activity's intent. initView reads the messages and wires up the toolbar, the search box
 * and the conversation list. A list click either forwards at once (single mode) or toggles the
 * contact in ForwardMessageViewModel.selectedContacts (multi mode). DoneClickListener switches
 * between the modes, or opens ForwardMessageConfirmDialog through showForwardDialog once something
 * is selected; CreateGroupClickListener opens a contact picker whose answer comes back through
 * onActivityResult. The listeners and the back handler share multiSelectMode, hasSelection and
 * sending, and updateDoneButton must run after every selection change to keep hasSelection and the
 * button label in step.
 */
package com.dorvolor.im.chat.ui.forward

import android.content.Intent
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.HorizontalScrollView
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import app.contact.select.SelectContactHolder
import app.ViewIds
import app.ui.binding.ContactItemBinding
import app.ui.binding.RecentChatBinding
import app.ui.ext.CellWrapper
import app.ui.ext.addLinearItemDecoration
import app.ui.ext.buildCells
import app.ui.ext.initToolbar
import app.ui.ext.loadAvatar
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.utils.ToastHelper
import cn.wildfirechat.message.Message
import cn.wildfirechat.message.TextMessageContent
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.lihang.ShadowLayout
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.core.StConversationManager
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.im.chat.group.CreateNewGroupBySelectContactActivity
import com.dorvolor.im.view.CommonSearchView

/**
 * Runs the whole forward screen, reaching into the activity's toolbar, search and selection views
 * by ViewIds rather than through its own layout.
 */
class ForwardMessageToSomeBodyFragment : BaseFragment() {
    /**
     * Holds selectedContacts, the one list that drives check box state, the top selection strip
     * and the Done count.
     */
    private val viewModel by viewModels<ForwardMessageViewModel>()
    private lateinit var binding: RecentChatBinding
    private lateinit var adapter: MultiTypeAdapter
    /**
     * Built only when multi mode is shown through showTopSelectionView, so it stays null until
     * then and is always used with ?.
     */
    private var topSelectAdapter: MultiTypeAdapter? = null
    /**
     * Mirrors whether selectedContacts is non-empty; it is set only in updateDoneButton and read
     * by DoneClickListener to choose between opening the dialog and switching mode.
     */
    private var hasSelection = false
    /**
     * In multi mode a list click toggles a check box instead of forwarding at once; bind reads
     * this flag, so the adapter must be notified after every change.
     */
    private var multiSelectMode = false
    /**
     * Taken from the "message" parcelable array extra; it is null when the extra is absent, and
     * then showForwardDialog does nothing.
     */
    private var messagesToForward: List<Message>? = null
    /**
     * Set once the user confirms a send, so the back handler that follows skips resetting the
     * selection.
     */
    private var sending = false
    /**
     * The unfiltered result of the last refreshData; search always filters this list, not what the
     * adapter currently shows.
     */
    private var allContacts: List<SelectContact> = emptyList()

    override fun getLayoutId(): Int = R.layout.frgament_forward_message_single_select_layout

    override fun initView() {
        // Reset on each initView so that an earlier send does not suppress the back handler's
        // reset.
        sending = false
        activity?.let { activity ->
            messagesToForward = (activity.intent.getParcelableArrayExtra("message")
                ?.map { it as Message })
            val title = activity.getString(R.string.string_select_a_chat)
            activity.findViewById<MaterialToolbar>(ViewIds.toolbar).initToolbar(title)
            activity.findViewById<MaterialToolbar>(ViewIds.toolbar)
                .setNavigationOnClickListener(NavigateBackClickListener(activity))
            // In multi mode, unless a send is in progress, back first clears the selection,
            // refreshes both lists and relabels the Done button; in every case the activity then
            // finishes.
            activity.onBackPressedDispatcher.addCallback {
                if (multiSelectMode) {
                    multiSelectMode = false
                    if (!sending) {
                        viewModel.selectedContacts.clear()
                        adapter.notifyDataSetChanged()
                        topSelectAdapter?.clearItems()
                        updateDoneButton()
                    }
                    activity.finish()
                } else {
                    activity.finish()
                }
            }
            // When the toChat extra is true, the mode button is hidden and the screen stays in
            // single-select mode; the same extra makes a single-recipient send open that chat
            // afterwards.
            if (activity.intent.getBooleanExtra("toChat", false)) {
                activity.findViewById<MaterialToolbar>(ViewIds.toolbar)
                    .findViewById<MaterialButton>(ViewIds.toolbarRightBtn).setGone()
            } else {
                activity.findViewById<MaterialToolbar>(ViewIds.toolbar)
                    .findViewById<MaterialButton>(ViewIds.toolbarRightBtn).setVisible()
            }

            val multipleText = activity.getString(R.string.string_multiple_text)
            val singleText = activity.getString(R.string.string_single_text)
            activity.findViewById<MaterialToolbar>(ViewIds.toolbar)
                .findViewById<MaterialButton>(ViewIds.toolbarRightBtn).apply {
                    // The label starts as multipleText; DoneClickListener compares against this
                    // exact string to decide which way to switch.
                    text = multipleText
                    setOnClickListener(
                        DoneClickListener(
                            500L,
                            activity,
                            multipleText,
                            singleText,
                            title,
                            this@ForwardMessageToSomeBodyFragment
                        )
                    )
                }
            activity.findViewById<CommonSearchView>(ViewIds.commonSearchView).enableSearch(true)
            activity.findViewById<CommonSearchView>(ViewIds.commonSearchView)
                .setOnQueryTextListeners(object : CommonSearchView.CommonSearchViewListener {
                    // Both submit and every text change run search; returning false leaves the
                    // default handling to the view.
                    override fun onQueryTextSubmit(query: String?): Boolean {
                        search(query)
                        return false
                    }

                    override fun onQueryTextChange(newText: String?): Boolean {
                        search(newText)
                        return false
                    }

                    override fun onSearchClick() {
                    }

                    // Closing the search restores the full conversation list.
                    override fun onSearchClose() {
                        refreshData()
                    }
                })
        }
        view?.let { view ->
            binding = RecentChatBinding.bind(view)
            binding.rvRecentChatList.addLinearItemDecoration()
            val adapterBuilder = binding.rvRecentChatList.buildCells()
            // One handler serves every row: in multi mode the row toggles its selection, otherwise
            // that conversation alone goes to the forward dialog.
            val cellClick = CellWrapper<SelectContact>(
                callback = { itemView, position, item, _ ->
                    if (multiSelectMode) {
                        toggleContact(itemView, position, item)
                    } else {
                        sendSingleContact(item)
                    }
                })
            adapterBuilder.register(
                ContactCellFactory(R.layout.item_recent_chat_view, this), cellClick
            )
            adapter = adapterBuilder.build()
            binding.rvRecentChatList.adapter = adapter
            // refreshData submits to the lateinit adapter, so it must run after the adapter is
            // built; calling it earlier would throw UninitializedPropertyAccessException.
            refreshData()
            binding.btnOtherEnter.setOnClickListener(CreateGroupClickListener(500L, this))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with request code 10001 that carry data are handled; all others are
        // ignored.
        if (requestCode == 10001 && data != null) {
            val list: List<SelectContact>? = data.getParcelableArrayExtra("SelectContact")?.map {
                it as SelectContact
            }
            // A missing flag counts as true, so the returned contacts go straight to the forward
            // dialog; false means the returned list replaces the current multi-select selection.
            val createNewGroup = data.getBooleanExtra("openCreateGroup", true)
            // A fresh ArrayList, so an absent array gives an empty selection rather than null.
            val contactList = ArrayList(list ?: emptyList())
            if (!createNewGroup) {
                viewModel.selectedContacts = contactList
                topSelectAdapter?.submitList(viewModel.selectedContacts)
                adapter.notifyDataSetChanged()
            } else {
                showForwardDialog(contactList)
            }
            // Runs in both branches so hasSelection and the Done label match the new selection.
            updateDoneButton()
        }
    }

    /**
     * Routes toolbar navigation through onBackPressed, so the back callback registered in initView
     * runs for it too.
     */
    class NavigateBackClickListener(private val activity: FragmentActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            activity.onBackPressed()
        }
    }

    /**
     * Debounced handler for the toolbar's right button; each instance keeps its own lastClickTime.
     */
    class DoneClickListener(
        private val delay: Long,
        private val activity: FragmentActivity,
        private val multipleText: String,
        private val singleText: String,
        private val title: String,
        private val fragment: ForwardMessageToSomeBodyFragment
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            // A zero delay skips the debounce and runs the same logic at once.
            if (delay == 0L) {
                if (fragment.hasSelection) {
                    val list = fragment.viewModel.selectedContacts
                    fragment.showForwardDialog(list)
                } else {
                    // With nothing selected, the button's current label picks the direction:
                    // multipleText enters multi mode, while any other label leaves it, including
                    // singleText set by updateDoneButton after the last contact is deselected; the
                    // branch returns the label to show next.
                    val text =
                        if (activity.findViewById<MaterialToolbar>(ViewIds.toolbar)
                                .findViewById<MaterialButton>(ViewIds.toolbarRightBtn).text == multipleText
                        ) {
                            fragment.multiSelectMode = true
                            fragment.adapter.notifyDataSetChanged()
                            activity.findViewById<MaterialToolbar>(ViewIds.toolbar)
                                .findViewById<AppCompatTextView>(ViewIds.titleView).text =
                                activity.getString(
                                    R.string.string_select_multiple_chat
                                )
                            fragment.binding.btnOtherEnter.text =
                                activity.getString(R.string.string_select_from_contacts)
                            // Multi mode swaps the search view for the horizontal box that holds
                            // the selection strip and its own edit text.
                            activity.findViewById<ShadowLayout>(ViewIds.toolbarContainer)
                                .findViewById<CommonSearchView>(ViewIds.commonSearchView).setGone()
                            activity.findViewById<ShadowLayout>(ViewIds.toolbarContainer)
                                .findViewById<HorizontalScrollView>(ViewIds.searchBoxView).setVisible()
                            // Builds the selection strip adapter and connects edtSearchBox to
                            // search.
                            fragment.showTopSelectionView()
                            singleText
                        } else {
                            activity.findViewById<ShadowLayout>(ViewIds.toolbarContainer)
                                .findViewById<CommonSearchView>(ViewIds.commonSearchView).setVisible()
                            activity.findViewById<ShadowLayout>(ViewIds.toolbarContainer)
                                .findViewById<HorizontalScrollView>(ViewIds.searchBoxView).setGone()
                            fragment.multiSelectMode = false
                            fragment.adapter.notifyDataSetChanged()
                            activity.findViewById<MaterialToolbar>(ViewIds.toolbar)
                                .findViewById<AppCompatTextView>(ViewIds.titleView).text = title
                            fragment.binding.btnOtherEnter.text =
                                activity.getString(R.string.string_new_chat)
                            multipleText
                        }
                    activity.findViewById<MaterialToolbar>(ViewIds.toolbar)
                        .findViewById<MaterialButton>(ViewIds.toolbarRightBtn).text = text
                }
                return
            }
            // Example with delay 500: a click handled at 10000 ms sets lastClickTime; a click at
            // 10300 gives 300 < 500 and is dropped, while one at 10600 is handled.
            val currentClickTime: Long = SystemClock.elapsedRealtime()
            if (currentClickTime - lastClickTime < delay) {
                return
            }
            // Same logic as the zero-delay path above, now past the debounce.
            if (fragment.hasSelection) {
                val list = fragment.viewModel.selectedContacts
                fragment.showForwardDialog(list)
            } else {
                val text =
                    if (activity.findViewById<MaterialToolbar>(ViewIds.toolbar)
                            .findViewById<MaterialButton>(ViewIds.toolbarRightBtn).text == multipleText
                    ) {
                        fragment.multiSelectMode = true
                        fragment.adapter.notifyDataSetChanged()
                        activity.findViewById<MaterialToolbar>(ViewIds.toolbar)
                            .findViewById<AppCompatTextView>(ViewIds.titleView).text = activity.getString(
                            R.string.string_select_multiple_chat
                        )
                        fragment.binding.btnOtherEnter.text =
                            activity.getString(R.string.string_select_from_contacts)
                        activity.findViewById<ShadowLayout>(ViewIds.toolbarContainer)
                            .findViewById<CommonSearchView>(ViewIds.commonSearchView).setGone()
                        activity.findViewById<ShadowLayout>(ViewIds.toolbarContainer)
                            .findViewById<HorizontalScrollView>(ViewIds.searchBoxView).setVisible()
                        fragment.showTopSelectionView()
                        singleText
                    } else {
                        activity.findViewById<ShadowLayout>(ViewIds.toolbarContainer)
                            .findViewById<CommonSearchView>(ViewIds.commonSearchView).setVisible()
                        activity.findViewById<ShadowLayout>(ViewIds.toolbarContainer)
                            .findViewById<HorizontalScrollView>(ViewIds.searchBoxView).setGone()
                        fragment.multiSelectMode = false
                        fragment.adapter.notifyDataSetChanged()
                        activity.findViewById<MaterialToolbar>(ViewIds.toolbar)
                            .findViewById<AppCompatTextView>(ViewIds.titleView).text = title
                        fragment.binding.btnOtherEnter.text =
                            activity.getString(R.string.string_new_chat)
                        multipleText
                    }
                activity.findViewById<MaterialToolbar>(ViewIds.toolbar)
                    .findViewById<MaterialButton>(ViewIds.toolbarRightBtn).text = text
            }
            // Updated only after a handled click, so dropped clicks do not stretch the wait.
            lastClickTime = SystemClock.elapsedRealtime()
        }

    }

    /**
     * Debounced in the same way as DoneClickListener; the picker's answer comes back to
     * onActivityResult.
     */
    inner class CreateGroupClickListener(
        private val delay: Long,
        private val fragment: ForwardMessageToSomeBodyFragment
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            if (delay == 0L) {
                // In multi mode the current selection is passed, or null when it is empty, along
                // with an extra false argument; in single mode no preselection is passed.
                if (fragment.multiSelectMode) {
                    val list = fragment.viewModel.selectedContacts
                    CreateNewGroupBySelectContactActivity.startForResult(
                        fragment, UserDataManager.instance.uid, list.ifEmpty {
                            null
                        }, true, false
                    )
                } else {
                    CreateNewGroupBySelectContactActivity.startForResult(
                        fragment, UserDataManager.instance.uid, null, true
                    )
                }
                return
            }
            val currentClickTime: Long = SystemClock.elapsedRealtime()
            if (currentClickTime - lastClickTime < delay) {
                return
            }
            if (fragment.multiSelectMode) {
                val list = fragment.viewModel.selectedContacts
                CreateNewGroupBySelectContactActivity.startForResult(
                    fragment, UserDataManager.instance.uid, list.ifEmpty {
                        null
                    }, true, false
                )
            } else {
                CreateNewGroupBySelectContactActivity.startForResult(
                    fragment, UserDataManager.instance.uid, null, true
                )
            }
            lastClickTime = SystemClock.elapsedRealtime()
        }

    }

    /**
     * Row holder for the conversation list; it is inner so bind can read the fragment's
     * multiSelectMode and view model.
     */
    inner class ContactViewHolder(itemView: View) :
        DelegateHolder<SelectContact>(itemView) {
        private val binding = ContactItemBinding.bind(itemView)

        init {
            // Row clicks go through a 500 ms debounced listener to toggleSelection.
            itemView.setOnClickListener(ContactItemClickListener(500L, this))
        }

        override fun bind(item: SelectContact, position: Int) {
            if (multiSelectMode) {
                binding.checkBox.setVisible()
            } else {
                binding.checkBox.setGone()
            }
            // Check state comes from list membership by SelectContact equality, so recycled rows
            // show the right state.
            binding.checkBox.isSelected = viewModel.selectedContacts.contains(item)
            binding.avatarImg.loadAvatar(item.avatarUrl)
            binding.tvName.text = item.name
        }

        private fun toggleSelection() {
            // With 9 or more already selected, tapping any row shows the limit toast, forces the
            // check box unselected and still passes the click on, so it is reported as unselected.
            if (viewModel.selectedContacts.size >= 9) {
                ToastHelper.showToastText(
                    requireContext().getString(R.string.contact_choose_limit, 9)
                )
                binding.checkBox.isSelected = false
                onItemClick(
                    binding.checkBox, adapterPosition,
                    getItem(adapterPosition)
                )
                return
            } else {
                // Below the limit the check box flips, and the new state is passed on with the
                // row's adapter position and item.
                binding.checkBox.isSelected = !binding.checkBox.isSelected
                onItemClick(
                    binding.checkBox, adapterPosition,
                    getItem(adapterPosition)
                )
            }
        }

        /**
         * Per-holder debounce, following the same timing rule as DoneClickListener.
         */
        inner class ContactItemClickListener(
            private val delay: Long,
            private val holder: ContactViewHolder
        ) : View.OnClickListener {
            private var lastClickTime: Long = 0
            override fun onClick(v: View) {
                if (delay == 0L) {
                    holder.toggleSelection()
                    return
                }
                val currentClickTime: Long = SystemClock.elapsedRealtime()
                if (currentClickTime - lastClickTime < delay) {
                    return
                }
                holder.toggleSelection()
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    /**
     * Delegate for the main list; its matcher accepts every item, so all rows use this one layout
     * and holder.
     */
    private inner class ContactCellFactory(
        private val layoutId: Int,
        private val fragment: ForwardMessageToSomeBodyFragment
    ) : ItemDelegate<SelectContact, DelegateHolder<SelectContact>>() {
        override fun getLayoutId2(): Int = layoutId
        override fun createView(itemView: View): DelegateHolder<SelectContact> =
            fragment.ContactViewHolder(itemView)

        override fun getMatcher(): ItemMatcher<SelectContact> = object : ItemMatcher<SelectContact> {
            override fun matches(position: Int, item: SelectContact): Boolean = true
        }

        /**
         * hashCode is the layout id, so delegates built with the same layout hash equally.
         */
        override fun hashCode(): Int = layoutId
    }

    private fun refreshData() {
        // System and service accounts are dropped here, so they never appear as forward targets.
        val list = StConversationManager.getConversations().filterNot {
            StChatManager.isSystemAccount(it.conversationId)
                    || StChatManager.isServiceAccount(it.conversationId)
        }.map {
            SelectContact(it.conversationId, it.avatarUrl, it.name, it.conversationType)
        }
        // Kept for search, which filters this copy rather than the adapter's contents.
        allContacts = list
        adapter.submitList(list)
    }

    /**
     * An empty or null query reloads the full list. Otherwise the full conversation list is
     * filtered, case-insensitively by name. When nothing matches, the list is left unchanged.
     */
    private fun search(query: String?) {
        if (query.isNullOrEmpty()) {
            refreshData()
            return
        }
        // Example: with names "Anna" and "Hannah", the query "ANN" matches both, since the match
        // ignores case.
        val results = ArrayList<SelectContact>()
        allContacts.forEach {
            if (it.name.contains(query, true)) {
                results.add(it)
            }
        }
        if (results.isNotEmpty()) {
            adapter.submitList(results)
        }
    }

    /**
     * Only when the view is an AppCompatImageView does its selected state decide between add and
     * remove; for any other view the selection is unchanged, but the strip and the Done button are
     * still refreshed.
     */
    private fun toggleContact(view: View, position: Int, contact: SelectContact) {
        if (view is AppCompatImageView) {
            if (view.isSelected) {
                viewModel.addContact(position, contact)
            } else {
                viewModel.removeContact(contact)
            }
        }
        topSelectAdapter?.submitList(viewModel.selectedContacts)
        updateDoneButton()
    }

    /**
     * Example: with 3 selected, the label becomes the done string followed by "(3)" and
     * hasSelection is true; with none it shows singleText, which DoneClickListener reads as
     * leaving multi mode.
     */
    private fun updateDoneButton() {
        activity?.let {
            if (viewModel.selectedContacts.isNotEmpty()) {
                hasSelection = true
                it.findViewById<MaterialToolbar>(ViewIds.toolbar)
                    .findViewById<MaterialButton>(ViewIds.toolbarRightBtn).text =
                    "${it.getString(R.string.string_done)}(${viewModel.selectedContacts.size})"
            } else {
                it.findViewById<MaterialToolbar>(ViewIds.toolbar)
                    .findViewById<MaterialButton>(ViewIds.toolbarRightBtn).text =
                    it.getString(R.string.string_single_text)
                hasSelection = false
            }
        }
    }

    private fun sendSingleContact(contact: SelectContact) {
        showForwardDialog(listOf(contact))
    }

    /**
     * One message previews its digest and whether it is text; several preview
     * string_one_by_one_forward formatted with the count (4 messages put 4 into that string), and
     * isText is false.
     */
    private fun showForwardDialog(selectContacts: List<SelectContact>) {
        messagesToForward?.let { list ->
            var content: String
            val isText: Boolean = if (list.size == 1) {
                content = list[0].digest()
                list[0].content is TextMessageContent
            } else {
                val msg = getString(R.string.string_one_by_one_forward)
                content = String.format(msg, list.size)
                false
            }
            val dialog = ForwardMessageConfirmDialog(requireContext())
            dialog.showForwardContent(content, isText, selectContacts)
            // On confirm it sets sending, then passes a copy of the recipients, the messages and
            // the dialog's value to the view model, may open a chat, shows a toast and goes back.
            dialog.setOnSendAction {
                sending = true
                viewModel.sendMessage(selectContacts.toMutableList(), messagesToForward!!, it)

                activity?.let { activity ->
                    val doForward = activity.intent.getBooleanExtra("toChat", false)
                    // A chat opens only for exactly one recipient with toChat set; a send to
                    // several recipients just returns.
                    if (selectContacts.size == 1 && doForward) {
                        val contact = selectContacts.first()
                        ChatActivity.launch(
                            requireContext(),
                            StChatManager.newConversation(contact.uid, contact.conversationType)
                        )
                    }
                }
                ToastHelper.showToastText(
                    getString(
                        R.string.prompt_operate_success,
                        getString(R.string.name_send)
                    )
                )
                // This runs the back callback, where sending being true keeps it from resetting
                // the selection before finishing.
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Called each time multi mode is entered; it creates a new strip adapter and sets it on
     * rvSelectList in place of any earlier one.
     */
    private fun showTopSelectionView() {
        activity?.let { activity ->
            activity.findViewById<ShadowLayout>(ViewIds.toolbarContainer)
                .findViewById<RecyclerView>(ViewIds.rvSelectList).setHasFixedSize(true)
            val adapterBuilder = activity.findViewById<ShadowLayout>(ViewIds.toolbarContainer)
                .findViewById<RecyclerView>(ViewIds.rvSelectList).buildCells()
            // Tapping a chip removes that contact from the selection and refreshes both lists and
            // the Done label.
            val positionCheck: CellWrapper<SelectContact> =
                CellWrapper<SelectContact>(callback = { _, _, item, _ ->
                    viewModel.selectedContacts.remove(item)
                    adapter.notifyDataSetChanged()
                    topSelectAdapter?.notifyDataSetChanged()
                    updateDoneButton()
                })
            adapterBuilder.register(
                SelectedContactCellFactory(R.layout.item_select_contact2), positionCheck
            )
            topSelectAdapter = adapterBuilder.build()
            activity.findViewById<ShadowLayout>(ViewIds.toolbarContainer)
                .findViewById<RecyclerView>(ViewIds.rvSelectList).adapter = topSelectAdapter
            val searchEdit = activity.findViewById<ShadowLayout>(ViewIds.toolbarContainer)
                .findViewById<AppCompatEditText>(ViewIds.edtSearchBox)
            searchEdit.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Every edit in the multi-mode box filters the main list through search.
                override fun afterTextChanged(s: Editable?) {
                    search(s.toString())
                }

            })
        }
    }

    /**
     * Delegate for the top strip using SelectContactHolder; it matches every item and hashes to
     * its layout id, like ContactCellFactory.
     */
    private class SelectedContactCellFactory(private val layoutId: Int) :
        ItemDelegate<SelectContact, DelegateHolder<SelectContact>>() {
        override fun getLayoutId2(): Int = layoutId
        override fun createView(itemView: View): DelegateHolder<SelectContact> = SelectContactHolder(itemView)
        override fun getMatcher(): ItemMatcher<SelectContact> = object : ItemMatcher<SelectContact> {
            override fun matches(position: Int, item: SelectContact): Boolean = true
        }

        override fun hashCode(): Int = layoutId
    }
}
