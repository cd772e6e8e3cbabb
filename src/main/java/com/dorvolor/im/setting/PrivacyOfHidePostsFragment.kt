/*
 * Manages an editable grid of contacts for a moments visibility setting chosen by the "type"
 * argument: member cells of type 0, followed by two action cells, add (1001) and remove (1002).
 * This is why every count shown in the title subtracts 2. AppSettingHidePostsViewModel loads the
 * list and holds pending additions and removals. The activity-scoped ShareDataViewModel carries a
 * uid-to-contact map to and from the contact picker reached through navigation, and its loading
 * LiveData signals when picked contacts should be merged in. The toolbar Done button is enabled
 * only while something is pending; pressing it commits through commitBrowseMoments and then
 * reloads with request(). Tapping the remove cell switches the shared MemberHeaderCell into delete
 * mode, and any touch-down on the fragment's root view switches it back.
 */
package com.dorvolor.im.setting

import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.chat.ui.ConversationRecyclerView
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import com.dorvolor.im.contacts.list.ContactsVo
import com.dorvolor.im.setting.vm.AppSettingHidePostsViewModel
import contacts.viewmodel.ContactsViewModel2 as ShareDataViewModel
import app.adapter.ItemDelegate
import app.adapter.DelegateHolder
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import app.ui.ext.loadDefaultAvatarIfNeed
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.ViewIds

@Keep
class PrivacyOfHidePostsFragment : BaseFragment() {
    private lateinit var adapter: MultiTypeAdapter
    /**
     * Created lazily on first access. The factory reads the "type" argument and the application,
     * and the !! calls throw if the fragment has no arguments bundle or no activity at that
     * moment.
     */
    private val mAppSettingViewModel: AppSettingHidePostsViewModel by viewModels {
        AppSettingHidePostsViewModel.AppSettingViewModelFactory(
            arguments?.getInt("type")!!,
            activity?.application!!
        )
    }

    /**
     * Base title from the "title" argument, set in initView; the member count suffix is appended
     * separately wherever the list changes.
     */
    private var title: String? = null

    /**
     * Activity-scoped, so it outlives this fragment's navigation to the contact picker and serves
     * as the channel for the contacts map in both directions.
     */
    private val mShareDataViewModel by activityViewModels<ShareDataViewModel>()
    /**
     * Enables Done when at least one pending removal or addition exists: with both collections
     * empty it is disabled, and a single queued deletion enables it. The button is looked up in
     * the activity toolbar each time, so nothing happens if the toolbar or button is absent.
     */
    private fun changeDoneBtnState() {
        activity?.findViewById<MaterialToolbar>(ViewIds.toolbar)?.let {
            it.findViewById<MaterialButton>(ViewIds.toolbarActionButton)?.let {
                it.isEnabled =
                    !(mAppSettingViewModel.selectDeleteMembers.isEmpty() && mAppSettingViewModel.selectAddMembers.isEmpty())
            }
        }
    }

    /**
     * Handles clicks on the two action cells; only the groupChatActionBtn id is acted on.
     */
    private fun memberActionItemClick(
        view: View,
        data: ContactsVo,
        groupMemberHeaderCellView: MemberHeaderCell
    ) {
        when (view.id) {
            R.id.groupChatActionBtn -> {
                // 1002 is the remove action, any other action item adds contacts
                if (data.type == 1002) {
                    // More than 2 entries means at least one real member besides the two action
                    // cells, so delete mode is entered only when there is something to remove.
                    if (mAppSettingViewModel.allMembers.size > 2) {
                        groupMemberHeaderCellView.deleteMode = true
                        // A fresh list is submitted so rows rebind while deleteMode is true and
                        // show their delete buttons.
                        adapter.submitList(mAppSettingViewModel.getMomentsLimitUsersByDelete())
                    }
                } else {
                    // The last two items are the add and remove action cells
                    mShareDataViewModel.contacts =
                        mAppSettingViewModel.allMembers.subList(
                            0,
                            mAppSettingViewModel.allMembers.size - 2
                        )
                            .associateBy { it.uid!! }
                            .toMutableMap()
                    // The same arguments bundle is forwarded, so the picker receives the same type
                    // and title, while the map stored just above hands it the current members
                    // keyed by uid.
                    findNavController().navigate(
                        R.id.action_privacyOfHidePostsFragment_to_momentsLimitSelectContactFragment,
                        arguments
                    )
                }
            }
        }
    }

    /**
     * In normal mode a tap on the cell opens the contact's info screen; in delete mode the same
     * tap, or a tap on the delete button, removes the member at position.
     */
    private fun memberHeaderItemClick(
        view: View,
        groupMemberHeaderCellView: MemberHeaderCell,
        data: ContactsVo,
        position:Int
    ) {

        if (view.id == R.id.cellItemView) {
            if (!groupMemberHeaderCellView.deleteMode) {
                toContactsInfoActivity(data.uid!!)
            } else {
                removeData(position, data)
            }
        }

        if (view.id == R.id.deleteBtn) {
            removeData(position, data)
        }
    }

    /**
     * Pending state depends on where the member came from. An existing member (newAdd false) is
     * queued for deletion by uid, while one added in this session is dropped from the pending
     * additions and from the shared picker map, so it is no longer pending as an addition.
     */
    private fun removeData(position: Int, data: ContactsVo) {
        if (!data.newAdd) {
            mAppSettingViewModel.selectDeleteMembers.add(data.uid!!)
        } else {
            with(mAppSettingViewModel.selectAddMembers) {
                if (containsKey(data.uid)) remove(data.uid)
            }

            with(mShareDataViewModel.contacts){
                remove(data.uid)
            }
        }

        // The row is removed from the adapter's items directly with a targeted notify rather than
        // a new list submission; the Done state and title count are then refreshed.
        adapter.items.removeAt(position)
        adapter.notifyItemRemoved(position)
        changeDoneBtnState()
        // The count excludes the action cells: 5 members plus 2 action cells give 7 entries and a
        // title like "Title(5)".
        showTitle(title?.let { "$it(${mAppSettingViewModel.allMembers.size - 2})" })
    }

    /**
     * Each call attaches a new observer, bound to the view lifecycle, to the LiveData returned by
     * getMomentsLimitUsers. Each result replaces the whole list, and the title shows its size
     * minus the two action cells, so 4 entries display as (2).
     */
    fun request() {
        mAppSettingViewModel.getMomentsLimitUsers().observe(viewLifecycleOwner) {
            hideLoading()
            changeDoneBtnState()
            adapter.submitList(it)
            showTitle(title?.let { t -> "$t(${it.size - 2})" })

        }
    }

    /**
     * Writes into the activity toolbar's title view; a null title leaves the text empty.
     */
    private fun showTitle(title: String?) {
        activity?.findViewById<MaterialToolbar>(ViewIds.toolbar)?.let {
            it.findViewById<AppCompatTextView>(ViewIds.toolbarTitleView)?.let {
                it.text = title
            }
        }
    }

    private fun toContactsInfoActivity(uid: String) {
        ContactsInfoActivity.launch(requireContext(), uid)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_app_set_privacy_of_hide_posts_layout
    }

    /**
     * Order matters here: title is read before showTitle uses it, and adapter is built before
     * request() at the end, since request's callback and the onCreate observer both use adapter.
     */
    override fun initView() {
        title = arguments?.getString("title")
        activity?.findViewById<MaterialToolbar>(ViewIds.toolbar)?.let {
            it.findViewById<MaterialButton>(ViewIds.toolbarActionButton)?.let {
                it.text = getString(R.string.string_done)
            }
        }
        changeDoneBtnState()
        showTitle(title?.let { it })
        var groupMemberListView = requireView().findViewById<ConversationRecyclerView>(ViewIds.groupMemberListView)
        // Five cells per row.
        groupMemberListView.layoutManager = GridLayoutManager(context, 5)
        // One MemberHeaderCell instance is shared by the adapter registration and both click
        // handlers, so flipping its deleteMode changes how every member row binds on the next
        // rebind.
        var memberHeaderCell = MemberHeaderCell(false)

        // Each register call pairs a cell type with its click callback; branch is unused here.
        adapter = MultiTypeAdapter.Builder()
            .attachRecyclerView(groupMemberListView)
            .register(memberHeaderCell) { view, position, data, branch ->
                memberHeaderItemClick(view, memberHeaderCell, data, position)
            }
            .register(ActionMemberCell()) { view, position, data, branch ->
                memberActionItemClick(view, data, memberHeaderCell)
            }
            .build()
        groupMemberListView.adapter = adapter
        activity?.findViewById<MaterialToolbar>(ViewIds.toolbar)?.let {
            it.findViewById<MaterialButton>(ViewIds.toolbarActionButton)?.apply {
                // Debounced commit: clicks less than 500 ms after the last accepted one are
                // ignored. For example, after a click accepted at 1000 ms, a click at 1300 ms is
                // dropped and one at 1600 ms goes through. Each accepted click shows loading,
                // commits, and reloads through request(), whose callback hides loading.
                setOnClickListener(object : View.OnClickListener {
                    var lastClickTime = 0L
                    private var delay = 500L

                    override fun onClick(v: View) {
                        if (delay == 0L) {
                            showLoading()
                            mAppSettingViewModel.commitBrowseMoments().observe(
                                this@PrivacyOfHidePostsFragment

                            ) {
                                request()
                            }
                            return
                        }
                        if ((SystemClock.elapsedRealtime() - lastClickTime) < delay) {
                            return
                        }
                        showLoading()
                        mAppSettingViewModel.commitBrowseMoments().observe(
                            this@PrivacyOfHidePostsFragment

                        ) {
                            request()
                        }
                        lastClickTime = SystemClock.elapsedRealtime()
                    }
                })
            }
        }
        // Any touch-down on the fragment's root view leaves delete mode and resubmits allMembers,
        // even when delete mode was already off; returning false leaves the event unconsumed.
        view?.apply {
            setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    when (event?.action) {
                        MotionEvent.ACTION_DOWN -> {
                            memberHeaderCell.deleteMode = false
                            adapter.submitList(mAppSettingViewModel.allMembers)
                            changeDoneBtnState()
                        }
                    }
                    return false
                }
            })
        }
        request()
    }

    /**
     * When the shared loading flag turns true with picked contacts present, updateMembers merges
     * them and returns the index passed to notifyItemInserted. Because adapter is assigned in
     * initView, this relies on initView having run before the flag emits. The Done state is
     * refreshed on every emission.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mShareDataViewModel.loading.observe(this) {
            if (it) {
                if (mShareDataViewModel.contacts.isNotEmpty()) {
                    adapter.notifyItemInserted(mAppSettingViewModel.updateMembers(mShareDataViewModel.contacts))
                    showTitle(title?.let { "$it(${mAppSettingViewModel.allMembers.size - 2})" })
                }

            }
            changeDoneBtnState()
        }
    }

    /**
     * Clears the shared map so the activity-scoped view model does not carry this screen's picks
     * into a later instance.
     */
    override fun onDetach() {
        super.onDetach()
        mShareDataViewModel.contacts.clear()
    }

    /**
     * Refreshes the count on return, for example from the contact picker; the size check skips
     * this before the first load has filled allMembers.
     */
    override fun onResume() {
        super.onResume()
        if(mAppSettingViewModel.allMembers.size>0){
            showTitle(title?.let { "$it(${mAppSettingViewModel.allMembers.size - 2})" })
        }
    }

    /**
     * Binds member rows (type 0). deleteMode is read at bind time to show or hide each row's
     * delete button.
     */
    inner class MemberHeaderCell(var deleteMode: Boolean) :
        ItemDelegate<ContactsVo, MemberHeaderCell.MemberHeaderViewHolder>() {
        override fun getMatcher(): ItemMatcher<ContactsVo> = ItemMatcher { position, data ->
            data.type == 0
        }

        override fun createView(itemView: View) = MemberHeaderViewHolder(itemView)

        override fun getLayoutId2(): Int = R.layout.member_header_item_view
        inner class MemberHeaderViewHolder(itemView: View) :
            DelegateHolder<ContactsVo>(itemView) {

            override fun bind(data: ContactsVo, position: Int) {
                itemView.findViewById<AppCompatImageView>(ViewIds.chatRecipientUserAvatarView)
                    .loadDefaultAvatarIfNeed(data.avatar, data.userName)
                itemView.findViewById<AppCompatTextView>(ViewIds.chatRecipientUserNameView).text = data.userName
                if (deleteMode) {
                    itemView.findViewById<AppCompatImageView>(ViewIds.deleteBtn).setVisible()
                } else {
                    itemView.findViewById<AppCompatImageView>(ViewIds.deleteBtn).setGone()
                }
                // Both listeners use the same 500 ms debounce and read layoutPosition at click
                // time rather than the position captured at bind, so the dispatched position and
                // item follow the row after earlier removals have shifted it.
                itemView.findViewById<AppCompatImageView>(ViewIds.deleteBtn)
                    .setOnClickListener(object : View.OnClickListener {
                        private var lastClickTime = 0L
                        private var delay = 500L
                        override fun onClick(v: View) {
                            if (delay == 0L) {
                                val position = layoutPosition
                                val item = getItem(position)
                                dispatchEvent(v, position, item, false)
                                return
                            }
                            if ((SystemClock.elapsedRealtime() - lastClickTime) < delay) {
                                return;
                            }
                            val position = layoutPosition
                            val item = getItem(position)
                            dispatchEvent(v, position, item, false)
                            lastClickTime = SystemClock.elapsedRealtime()
                        }
                    })
                // The whole cell dispatches too, and memberHeaderItemClick decides by view id
                // whether this opens the contact or removes it.
                itemView.setOnClickListener(object : View.OnClickListener {
                    private var lastClickTime = 0L
                    private var delay = 500L
                    override fun onClick(v: View) {
                        if (delay == 0L) {
                            val position = layoutPosition
                            val item = getItem(position)
                            dispatchEvent(v, position, item, false)
                            return
                        }
                        if ((SystemClock.elapsedRealtime() - lastClickTime) < delay) {
                            return;
                        }
                        val position = layoutPosition
                        val item = getItem(position)
                        dispatchEvent(v, position, item, false)
                        lastClickTime = SystemClock.elapsedRealtime()
                    }
                })
            }
        }
    }

    /**
     * Binds the two trailing action cells: type 1001 shows the add icon and the other matched
     * type, 1002, shows the remove icon. Button clicks are dispatched with the same 500 ms
     * debounce and reach memberActionItemClick.
     */
    inner class ActionMemberCell() :
        ItemDelegate<ContactsVo, ActionMemberCell.ActionMemberViewHolder>() {

        override fun getMatcher(): ItemMatcher<ContactsVo> = ItemMatcher { position, data ->
            data.type == 1001 || data.type == 1002
        }

        override fun createView(itemView: View) = ActionMemberViewHolder(itemView)

        override fun getLayoutId2(): Int = R.layout.action_member_item_view
        inner class ActionMemberViewHolder(itemView: View) :
            DelegateHolder<ContactsVo>(itemView) {

            override fun bind(data: ContactsVo, position: Int) {
                if (data.type == 1001) {
                    itemView.findViewById<AppCompatImageButton>(ViewIds.groupChatActionBtn)
                        .setImageResource(R.drawable.ic_chat_recipient_preference_add);
                } else {
                    itemView.findViewById<AppCompatImageButton>(ViewIds.groupChatActionBtn)
                        .setImageResource(R.drawable.ic_chat_recipient_preference_del);
                }
                itemView.findViewById<AppCompatImageButton>(ViewIds.groupChatActionBtn)
                    .setOnClickListener(object : View.OnClickListener {
                        private var lastClickTime = 0L
                        private var delay = 500L
                        override fun onClick(v: View) {
                            if (delay == 0L) {
                                val position = layoutPosition
                                val item = getItem(position)
                                dispatchEvent(v, position, item, false)
                                return
                            }
                            if ((SystemClock.elapsedRealtime() - lastClickTime) < delay) {
                                return;
                            }
                            val position = layoutPosition
                            val item = getItem(position)
                            dispatchEvent(v, position, item, false)
                            lastClickTime = SystemClock.elapsedRealtime()
                        }
                    })
            }
        }
    }
}
