/*
 * Supplies contact lists to a selection base fragment and pre-ticks contacts passed in the host
 * activity's intent. It copies each change in the ticked set into an activity-scoped
 * GroupViewModel and shows the count in the activity toolbar's title or right button. The intent
 * extra "openCreateGroup", which defaults to true, chooses the mode. In new-group mode the current
 * user is added to the stored members. In the other mode, getSelectedContactList is read again so
 * that pre-ticked contacts drop out of the stored set once they are no longer ticked.
 */
package com.dorvolor.im.chat.group

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.ui.ext.toPinyinFirst
import app.common.core.widget.avatar.color.ColorGenerator
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.im.R
import com.dorvolor.im.chat.ui.forward.SelectContact
import com.dorvolor.im.contacts.add.ContactListViewModel
import com.dorvolor.im.contacts.add.ContactsViewModel
import com.dorvolor.im.contacts.list.ContactsVo
import com.dorvolor.im.contacts.ui.ContactListSelectBaseFragment
import com.dorvolor.im.contacts.vo.GroupMemberInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.dorvolor.im.R as BaseR

class CreateNewGroupBySelectContactsFragment : ContactListSelectBaseFragment() {
    /**
     * Scoped to the activity, so the stored members are shared with the host activity rather than
     * lost with this fragment.
     */
    private val mGroupChatViewModel by activityViewModels<GroupViewModel>()
    private val mContactListViewModel by viewModels<ContactListViewModel>()
    private val mContactsViewModel by viewModels<ContactsViewModel>()

    companion object {
        // The limit is packed into the arguments under the key "SELECT_LIMIT".
        fun newInstance(selectLimit: Int) = CreateNewGroupBySelectContactsFragment().apply {
            arguments = Bundle().apply {
                putInt("SELECT_LIMIT", selectLimit)
            }
        }
    }

    /**
     * Passing true makes the view model sync the friend list, and the result is copied into a new
     * mutable list.
     */
    override suspend fun getContactList(): MutableList<ContactsVo>? {
        return mContactsViewModel.getSyncFriendContactList(true).toMutableList()
    }

    /**
     * Cached user entities are mapped through transformContactVo into ContactsVo rows.
     */
    override suspend fun getFriendContactListByCache(): MutableList<ContactsVo>? {
        return mContactListViewModel.loadCachedContacts(::transformContactVo).toMutableList()
    }

    /**
     * Also updates the toolbar as a side effect, so any caller triggers a count refresh.
     */
    override suspend fun getSelectedContactList(): MutableList<ContactsVo> {
        val selectUid = activity?.intent?.getStringExtra("selectUid")
        val selectUserAvatar = activity?.intent?.getStringExtra("selectUserAvatar")
        val selectUserName = activity?.intent?.getStringExtra("selectUserName")
        val selectContacts = activity?.intent?.getParcelableArrayExtra("selectContacts")
        val openCreateGroup = activity?.intent?.getBooleanExtra("openCreateGroup", true)

        // A "selectContacts" array wins over a single "selectUid". With neither, the list is empty
        // and the count is 0.
        val selectedMembers: MutableList<ContactsVo> = when {
            selectContacts != null -> {
                selectContacts.map {
                    // Each element must be a SelectContact, or this cast throws
                    // ClassCastException.
                    it as SelectContact
                }.map {
                    ContactsVo(uid = it.uid, userName = it.name, avatar = it.avatarUrl)
                }.toMutableList()
            }

            selectUid != null -> {
                mutableListOf(ContactsVo(uid = selectUid, userName = selectUserName, avatar = selectUserAvatar))
            }

            else -> mutableListOf()
        }
        showSelectCount(openCreateGroup, selectedMembers.size)
        return selectedMembers
    }

    /**
     * 显示已勾选成员总数
     * @param openCreateGroup 打开创建群聊的方式
     * @param count 已勾选成员总数
     */
    private fun showSelectCount(openCreateGroup: Boolean?, count: Int) {
        // Runs on lifecycleScope, so the view work happens on the main thread even when called
        // from the Dispatchers.Default block below. It returns early if the fragment is detached.
        lifecycleScope.launch {
            val isCreateNewGroup = openCreateGroup == true
            val currentActivity = activity ?: return@launch
            currentActivity.findViewById<MaterialToolbar>(BaseR.id.toolbar).let { toolbar ->
                val title = toolbar.findViewById<AppCompatTextView>(BaseR.id.titleView)
                val rightButton: MaterialButton = toolbar.findViewById<MaterialButton>(BaseR.id.toolbarRightBtn)

                val titleText: String
                val rightButtonText: String
                if (isCreateNewGroup) {
                    titleText = currentActivity.getString(R.string.string_new_group_title)
                    rightButtonText = currentActivity.getString(R.string.string_create)
                    // Only new-group mode gates the button: it is enabled from one member up. The
                    // other mode leaves the enabled state untouched.
                    rightButton.isEnabled = count >= 1
                } else {
                    titleText = currentActivity.getString(R.string.string_select_multiple_chat)
                    rightButtonText = currentActivity.getString(R.string.string_done)
                }

                // With a count of 3, new-group mode shows the title with "(3)" appended and a
                // plain button label. The other mode shows the plain title and the button label
                // with "(3)" appended. A count of 0 shows both texts plain.
                if (count > 0) {
                    if (isCreateNewGroup) {
                        title.text = "$titleText($count)"
                    } else {
                        title.text = titleText
                        rightButton.text = "$rightButtonText($count)"
                    }
                } else {
                    title.text = titleText
                    rightButton.text = rightButtonText
                }
            }

        }
    }

    override fun onSelectedMembers(selectedMembers: Set<ContactsVo>) {
        val openCreateGroup = activity?.intent?.getBooleanExtra("openCreateGroup", true)
        val convert = selectedMembers.map {
            GroupMemberInfo(
                uid = it.uid,
                userName = it.userName,
                avatarUrl = it.avatar
            )
        }.toMutableSet()
        // The intent is read on every change because the mode is not cached.
        if (openCreateGroup == true) {
            // 如果是新建群聊的话，勾选的时候直接设置到mGroupChatViewModel
            // 需要加上用户自己
            val currentUser = UserDataManager.getInstance()
            convert.add(
                GroupMemberInfo(
                    uid = currentUser.uid,
                    userName = currentUser.userName,
                    avatarUrl = currentUser.userAvatar
                )
            )
            mGroupChatViewModel.selectedMembers = convert
            // Reports 0 when nothing is ticked, even though the set then holds the current user.
            // Otherwise the size includes the user, so two ticked contacts show 3.
            showSelectCount(openCreateGroup, if (selectedMembers.isEmpty()) 0 else mGroupChatViewModel.selectedMembers.size)
        } else {
            lifecycleScope.launch {
                withContext(Dispatchers.Default) {
                    val selectedUidList = getSelectedContactList()
                    // After this, the list holds only the pre-ticked contacts that are no longer
                    // ticked, compared by ContactsVo equality.
                    selectedUidList.removeAll(selectedUidList.intersect(selectedMembers))
                    // Removes those contacts from the ticked set before it is converted and
                    // stored.
                    val filter = selectedMembers.minus(selectedUidList)
                    mGroupChatViewModel.selectedMembers = (filter.map {
                        GroupMemberInfo(
                            uid = it.uid,
                            userName = it.userName,
                            avatarUrl = it.avatar
                        )
                    }.toMutableSet())
                }
                // Read after withContext returns, so the stored set is already replaced when the
                // count is shown.
                val count = mGroupChatViewModel.selectedMembers.size
                showSelectCount(openCreateGroup, count)
            }
        }
    }

    /**
     * The alias falls back to the name when it is null or empty, and the search keyword is the
     * pinyin initials of that same display text. avatarRes takes the generator's next color on
     * each call.
     */
    private fun transformContactVo(userEntity: UserEntity): ContactsVo {
        return ContactsVo(
            uid = userEntity.id,
            userName = userEntity.name,
            avatar = userEntity.avatar,
            avatarRes = ColorGenerator.MATERIAL.nextColor(),
            phoneNumber = userEntity.phone,
            tmmId = userEntity.tmmId,
            aliasName = if (userEntity.alias.isNullOrEmpty()) userEntity.name else userEntity.alias,
            searchKeyWord = (if (userEntity.alias.isNullOrEmpty()) userEntity.name else userEntity.alias)?.toPinyinFirst()
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
