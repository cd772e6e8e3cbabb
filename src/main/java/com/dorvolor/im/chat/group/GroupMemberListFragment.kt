/*
 * Shows a group's members in a five-column grid and reloads them when the fragment resumes, when
 * user info changes, and when the activity-scoped GroupViewModel reports a membership change.
 * Every reload goes through getMembers. It reads the groupId taken from the host activity's intent
 * and the "all_members" argument, then passes the resulting list to a two-type adapter. Tapping a
 * member cell opens that contact's profile, and tapping an action cell opens member selection with
 * the cell's roleType. Both lateinit fields are set in initView, and reading either one before
 * that throws.
 */
package com.dorvolor.im.chat.group

import android.os.Bundle
import android.view.View
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.wildfirechat.remote.OnUserInfoUpdateListener as UserInfoUpdateListener
import cn.wildfirechat.model.UserInfo
import cn.wildfirechat.remote.ChatManager
import com.dorvolor.api.repository.RelationshipRepository
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import com.dorvolor.im.contacts.vo.GroupMemberInfo
import app.ui.ext.setGone
import app.ui.ext.setVisible
import androidx.lifecycle.asLiveData
import com.dorvolor.im.chat.group.getMembers as getMembersWithActions
import im.group.adapter.GroupMemberActionAdapter
import im.group.adapter.GroupMemberHeaderAdapter
import app.adapter.ItemEventListener
import app.adapter.MultiTypeAdapter as SimpleCellDelegateAdapter

@Keep
class GroupMemberListFragment : BaseFragment(), UserInfoUpdateListener {

    private val mGroupChatViewModel: GroupViewModel by activityViewModels()
    private lateinit var adapter: SimpleCellDelegateAdapter
    /**
     * Stops loads from overlapping: it is set when a request starts and cleared on that request's
     * first emission, so triggers that arrive in between are dropped, not queued.
     */
    private var requestData = false
    lateinit var groupId: String

    override fun getLayoutId(): Int {
        return R.layout.fragment_group_member_list_layout
    }

    override fun initView() {
        // The non-null assertion throws if the host intent has no "groupId" extra.
        groupId = activity?.intent?.getStringExtra("groupId")!!

        requireView().findViewById<RecyclerView>(R.id.groupMemberListView).apply {
            layoutManager = GridLayoutManager(this@GroupMemberListFragment.context, 5)
            adapter = SimpleCellDelegateAdapter.Builder().apply {
                register(GroupMemberHeaderAdapter(), object : ItemEventListener<GroupMemberInfo> {
                    override fun onItemEvent(view: View, position: Int, info: GroupMemberInfo, extra: Boolean) {
                        toContactsInfoActivity(info.uid!!)
                    }
                })
                register(
                    GroupMemberActionAdapter(),
                    object : ItemEventListener<GroupMemberInfo> {
                        override fun onItemEvent(view: View, position: Int, info: GroupMemberInfo, extra: Boolean) {
                            // The action cell's roleType becomes the selection screen's actionType
                            // extra.
                            GroupSelectMembersActivity.launch(requireContext(), groupId, info.roleType)
                        }
                    }
                )
            }.build().also { this@GroupMemberListFragment.adapter = it }
        }

        requireView().findViewById<AppCompatTextView>(R.id.allMembersEnterBtn).run {
            // After an accepted click, further clicks within 500 ms are ignored before the
            // all-members screen opens again.
            setOnClickListener(ThrottledClickListener(500L, this@GroupMemberListFragment))
        }

        // Removed again in onDestroy, and every update in between calls getMembers.
        ChatManager.Instance().addUserInfoUpdateListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observed with the fragment as owner, so membership changes trigger reloads for the
        // fragment's whole lifetime, not only while its view exists.
        mGroupChatViewModel.membersChanged.observe(this) {
            getMembers()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ChatManager.Instance().removeUserInfoUpdateListener(this)
    }

    override fun onResume() {
        super.onResume()
        getMembers()
    }

    override fun onUserInfoUpdate(list: MutableList<UserInfo>?) {
        getMembers()
    }

    private fun getMembers(forceUpdate: Boolean = false) {
        if (requestData) {
            return
        }
        requestData = true
        // Falls back to false when there are no arguments or the key is absent.
        val allMembers = this@GroupMemberListFragment.arguments?.getBoolean("all_members") ?: false
        // Every call that gets past the guard adds a new observer bound to the fragment's
        // lifecycle, on a flow from the GroupViewModel extension imported as
        // getMembersWithActions.
        mGroupChatViewModel.getMembersWithActions(groupId, forceUpdate, allMembers).asLiveData().observe(this) {
            requestData = false
            adapter.submitList(it)
            // In all-members mode the entry button is hidden. Otherwise it is only shown once the
            // list reaches 10 entries, so a list of 9 leaves it as it was, and this branch never
            // hides it again.
            if (allMembers) {
                requireView().findViewById<AppCompatTextView>(R.id.allMembersEnterBtn).setGone()
            } else if (it.size >= 10) {
                requireView().findViewById<AppCompatTextView>(R.id.allMembersEnterBtn).setVisible()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun toContactsInfoActivity(uid: String) {
        ContactsInfoActivity.launch(requireActivity(), uid, RelationshipRepository.SourceType.GROUP)
    }
}
