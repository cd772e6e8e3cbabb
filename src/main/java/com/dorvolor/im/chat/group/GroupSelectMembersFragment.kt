/*
 * Picks group members: in mode 1002 it lists the group's members, minus the current user, for
 * removal; any other actionType lists synced friends with the group's current contacts
 * preselected. It does this by overriding hooks of ContactListSelectBaseFragment. Each selection
 * change relabels the toolbar's right button and installs a throttled listener that holds a copy
 * of the selection. A click shows loading, turns the contacts into user ids and sends an add,
 * delete or invite call through GroupViewModel. The observers wait 500 ms, then hide loading and
 * either finish the activity or toast the failures.
 */
package com.dorvolor.im.chat.group

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import com.dorvolor.im.chat.group.deleteMembers as deleteMembersFlow
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.contacts.add.ContactsViewModel
import com.dorvolor.im.contacts.list.ContactsVo
import com.dorvolor.im.contacts.ui.ContactListSelectBaseFragment
import com.dorvolor.im.contacts.vo.GroupMemberInfo
import lib.common.android.util.HandlerUtils
import app.common.core.widget.avatar.color.ColorGenerator
import app.utils.PinyinUtils
import app.utils.ToastHelper

class GroupSelectMembersFragment : ContactListSelectBaseFragment() {

    private lateinit var groupId: String
    private var actionType: Int? = null

    val mContactsViewModel: ContactsViewModel by viewModels()
    val mGroupChatViewModel: GroupViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The `!!` throws if there is no activity or the intent has no "groupId" extra, so the
        // host activity must always be started with one.
        groupId = activity?.intent?.getStringExtra("groupId")!!
        // A missing extra defaults to 1001 (add); the value is null only when the activity or
        // intent is missing, which falls into the invite branch.
        actionType = activity?.intent?.getIntExtra("actionType", 1001)
    }

    override fun onSelectedMembers(selectedMembers: Set<ContactsVo>) {

        var key = getString(R.string.string_ok)

        if (selectedMembers.isNotEmpty()) {
            // With three contacts selected, the label becomes the string_ok text followed by
            // "(3)"; an empty selection shows the plain text.
            key += "(${selectedMembers.size})"
        }
        activity?.findViewById<MaterialToolbar>(R.id.toolbar)
            ?.findViewById<MaterialButton>(R.id.toolbarRightBtn)?.apply {
                text = key

                // A new listener replaces the old one on every selection change, so its throttle
                // state starts again at zero. It gets a copy so that later changes to the set do
                // not alter what a pending click sends.
                setOnClickListener(throttledConfirmClickListener(500L, selectedMembers.toMutableSet()))
            }
    }

    override suspend fun getContactList(): MutableList<ContactsVo> {

        // Every actionType other than 1002, null included, offers the synced friend list.
        if (actionType != 1002) {
            return mContactsViewModel.getSyncFriendContactList(true).toMutableList()
        }

        return toContactsVo(
            mGroupChatViewModel.getMembersInternal(groupId).toMutableList()
        )
    }

    override suspend fun getSelectedContactList(): MutableList<ContactsVo> {

        // Removal mode preselects nothing.
        if (actionType != 1002) {
            return mGroupChatViewModel.getGroupContacts(groupId).toMutableList()
        }

        return mutableListOf()
    }

    /**
     * Returns true only in removal mode (1002).
     */
    override fun enableOnSelectedMembers() = actionType == 1002

    /**
     * 处理节流点击事件（基于SystemClock的可靠时间计算）
     */
    private inner class throttledConfirmClickListener(
        private val interval: Long, private val selectedMembers: MutableSet<ContactsVo>
    ) :
        View.OnClickListener {
        /** 最后一次点击的时间戳（基于系统启动时间） */
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {

            // An interval of 0 turns throttling off.
            if (interval == 0L) {
                // 若为0则每次点击均触发

                showLoading()
                dispatchSelectedMembers(selectedMembers.map {
                    GroupMemberInfo(it.uid, it.userName, it.avatar)
                }.toSet())

                return
            }

            val currentTime = SystemClock.elapsedRealtime()
            // With a 500 ms interval and a last click at 10 000 ms, a click at 10 300 is ignored
            // and one at 10 600 goes through. The initial value of 0 lets the first click pass.
            if (currentTime - lastClickTime < interval) {
                return
            }
            showLoading()

            dispatchSelectedMembers(selectedMembers.map {
                GroupMemberInfo(it.uid, it.userName, it.avatar)
            }.toSet())

            // 更新最后一次点击时间
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    private fun dispatchSelectedMembers(selectedMemberInfos: Set<GroupMemberInfo>) {
        // If the fragment is detached, nothing is sent.
        if (activity != null) {
            val userIds = toUserIds(selectedMemberInfos)

            // 1001 adds the picked friends, 1002 removes the picked members; any other type sends
            // invitations.
            if (actionType == 1001) {
                addGroupMembers(userIds)
            } else if (actionType == 1002) {
                // Deletion reuses InviteMembersObserver, so it finishes the same way as an invite.
                mGroupChatViewModel.deleteMembersFlow(groupId, userIds).asLiveData().observe(this, InviteMembersObserver())
            } else {
                inviteGroupMembers(userIds)
            }
        }
    }

    fun addGroupMembers(userIds: MutableList<String>) {

        // The add path uses AddMembersObserver, which posts its finish task through HandlerUtils
        // instead of the toolbar view.
        mGroupChatViewModel.addMembers(groupId, userIds).observe(this, AddMembersObserver())
    }

    fun inviteGroupMembers(userIds: MutableList<String>) {

        mGroupChatViewModel.joinGroup(groupId, userIds).observe(this, InviteMembersObserver())
    }

    fun toContactsVo(members: MutableList<GroupMemberInfo>): MutableList<ContactsVo> {

        val membersVo = mutableListOf<ContactsVo>()

        if (members.size > 0) {

            // Removes the signed-in user. Each remaining member must have a non-null userName
            // whose pinyin is non-empty, otherwise `!!` or first() throws.
            return members.filterNot {
                UserDataManager.getInstance().isUidMatch(it.uid)

            }.map {
                ContactsVo(
                    uid = it.uid,
                    userName = it.userName!!,
                    avatar = it.avatarUrl ?: it.userName,
                    avatarRes = ColorGenerator.MATERIAL.nextColor(),
                    aliasName = it.userName,
                    quickChar = PinyinUtils.ccs2Pinyin(it.userName).first().uppercaseChar()
                        .toString(),

                    searchKeyWord = it.userName
                )
            }.sortedWith(GroupSelectMembersFragment.ContactSortComparator()).toMutableList()

        }

        // Reached only for an empty input, which gives an empty list.
        return membersVo
    }

    fun toUserIds(members: Set<GroupMemberInfo>): MutableList<String> {
        val userIds = mutableListOf<String>()

        if (members.size > 0) {

            return members.map {
                // A member with a null uid throws here.
                return@map it.uid!!
            }.toMutableList()
        }

        return userIds
    }

    private inner class InviteMembersObserver<T> : Observer<T> {
        override fun onChanged(t: T) {
            // The result is read as a list of failed entries; null or empty means success.
            val failures = t as MutableList<String>?
            activity?.findViewById<MaterialToolbar>(R.id.toolbar)?.postDelayed(
                InviteMembersFinishTask(failures), 500L
            )
        }
    }

    private inner class InviteMembersFinishTask(private val failures: MutableList<String>?) :
        Runnable {
        override fun run() {
            hideLoading()

            // Loading is hidden in both cases. On failure, the entries are joined with ", " and
            // followed by the operate_fail text, and the activity stays open so the user can
            // retry.
            if (failures.isNullOrEmpty()) {
                activity?.finish()
            } else {
                ToastHelper.instance.showToastText(failures.joinToString() + getString(R.string.operate_fail))
            }
        }
    }

    private inner class AddMembersObserver<T> : Observer<T> {
        override fun onChanged(t: T) {
            // The same 500 ms delay and outcome as the invite path, but this one is posted without
            // going through a view.
            val failures = t as MutableList<String>?
            HandlerUtils.postDelayed(AddMembersFinishTask(failures), 500L)
        }
    }

    private inner class AddMembersFinishTask(private val failures: MutableList<String>?) : Runnable {
        override fun run() {
            hideLoading()

            if (failures.isNullOrEmpty()) {
                activity?.finish()
            } else {
                ToastHelper.instance.showToastText(failures.joinToString() + getString(R.string.operate_fail))
            }
        }
    }

    class ContactSortComparator : Comparator<ContactsVo> {
        override fun compare(o1: ContactsVo?, o2: ContactsVo?): Int {
            // Orders only by quickChar; contacts with the same letter keep their earlier order,
            // because sortedWith is stable. Null elements throw.
            return compareValues(o1!!.quickChar, o2!!.quickChar)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
