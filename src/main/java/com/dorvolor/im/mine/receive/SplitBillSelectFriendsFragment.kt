/*
 * Lets the user pick friends to split a bill with, building on a shared contact-selection screen.
 * initView builds an entry for the current user, which both list loaders place first and which is
 * reported as already selected. Each selection change rewrites the toolbar's right button,
 * enabling it once two or more members are picked. A debounced click stores the set in the
 * activity-scoped SplitViewModel and navigates to the edit screen with the count. A header row
 * opens group selection, and search filters the view model's contact list by user name.
 */
package com.dorvolor.im.mine.receive

import android.os.SystemClock
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.ViewIds
import app.adapter.ItemDelegate
import app.contacts.extra.ExtraContactsAdapter
import app.common.core.widget.avatar.color.ColorGenerator
import app.ui.ext.setVisible
import app.ui.ext.toPinyinFirst
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.contacts.add.ContactListViewModel
import com.dorvolor.im.contacts.add.ContactsViewModel
import com.dorvolor.im.contacts.list.ContactsVo
import com.dorvolor.im.contacts.ui.ContactListSelectBaseFragment
import com.dorvolor.im.mine.vm.SplitViewModel
import com.dorvolor.im.view.CommonSearchView

class SplitBillSelectFriendsFragment : ContactListSelectBaseFragment() {

    val mContactsViewModel: ContactsViewModel by viewModels()
    val splitVM: SplitViewModel by activityViewModels()
    val mContactListViewModel: ContactListViewModel by viewModels()
    /**
     * Assigned in initView before super.initView(); getSelectedContactList and both list loaders
     * read it and would throw if called before that assignment.
     */
    private lateinit var mContactsMe: ContactsVo

    override fun enableOnSelectedMembers(): Boolean {
         return false
    }

    override suspend fun getSelectedContactList(): List<ContactsVo> {
         // Only the current user is reported as initially selected.
         return mutableListOf(mContactsMe)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override suspend fun getContactList(): List<ContactsVo> {
        val list = mContactsViewModel.getSyncFriendContactList(true).toMutableList()
        // Index 0 keeps the current user at the head of the friend list.
        list.add(0,mContactsMe)
        return list
    }

    override suspend fun getFriendContactListByCache(): List<ContactsVo> {
        // Cached users are mapped into ContactsVo; avatarRes takes a random color on each load, so
        // it can change between loads.
        val list = mContactListViewModel.loadCachedContacts { userEntity ->
            // Alias takes precedence over the plain name when it is set
            val displayName = if (userEntity.alias.isNullOrEmpty()) userEntity.name else userEntity.alias
            ContactsVo(
                uid = userEntity.id,
                userName = userEntity.name,
                avatar = userEntity.avatar,
                avatarRes = ColorGenerator.MATERIAL.randomColor(),
                phoneNumber = userEntity.phone,
                tmmId = userEntity.tmmId,
                isEnable = userEntity.isFriendFlag,
                aliasName = displayName,
                quickChar = displayName?.toPinyinFirst())
        }.toMutableList()
        list.add(0,mContactsMe)
        return list
    }

    override fun initView() {
        val name_me = getString(R.string.name_me)
         // The label appends the localized "me" string to the user name, and isEnable is false for
         // this entry.
         mContactsMe = ContactsVo(
            uid = UserDataManager.getInstance().uid,
            userName = UserDataManager.getInstance().userName+"($name_me)",
            avatar = UserDataManager.getInstance().userAvatar,
            isEnable = false,
            quickChar = name_me,
            aliasName = UserDataManager.getInstance().userName+"($name_me)",
        )
        super.initView()

        // The view model is scoped to the activity and outlives this fragment, so earlier picks
        // are cleared here.
        splitVM.clearSelection()

        activity?.findViewById<MaterialToolbar>(ViewIds.toolbar)
            ?.findViewById<MaterialButton>(ViewIds.toolbarRightBtn)
            ?.run {
                setVisible()
                // Starts disabled with a count of 1, which stands for the current user alone.
                isEnabled = false
                text = activity?.getString(R.string.string_ok_number,1)
            }
        activity?.findViewById<CommonSearchView>(ViewIds.searchView)?.enableSearch(true)
        activity?.findViewById<CommonSearchView>(ViewIds.searchView)
            ?.setOnQueryTextListeners(object :
                CommonSearchView.CommonSearchViewListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    // Returning false from both query callbacks leaves the view's default handling
                    // in place.
                    search(query);
                    return false;
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    search(newText);
                    return false;
                }

                override fun onSearchClose() {
                    // Closing search restores the full list.
                    refreshData();
                }

                override fun onSearchClick() {
                }

            })
    }

    override fun onSelectedMembers(selectedMembers: Set<ContactsVo>) {
        val name_me = getString(R.string.name_me)
        var fullname = getString(R.string.string_ok)
        val user = UserDataManager.getInstance()
        // The current user is added to mSelectedMembers again on every selection change.
        mSelectedMembers.add(
            ContactsVo(
                uid = user.uid,
                userName = user.getUserEntity()?.name,
                avatar = user.getUserEntity()?.avatar,
                quickChar = name_me
            )
        )
        // With three selected the label becomes the ok string followed by "(3)"; with none it
        // stays bare.
        if (selectedMembers.size>0){
            fullname +="(${selectedMembers.size})"
        }
        activity?.findViewById<MaterialToolbar>(ViewIds.toolbar)
            ?.findViewById<MaterialButton>(ViewIds.toolbarRightBtn)?.text = fullname
        activity?.findViewById<MaterialToolbar>(ViewIds.toolbar)
            ?.findViewById<MaterialButton>(ViewIds.toolbarRightBtn)?.isEnabled = selectedMembers.size>=2
        activity?.findViewById<MaterialToolbar>(ViewIds.toolbar)
            ?.findViewById<MaterialButton>(ViewIds.toolbarRightBtn)?.setOnClickListener(
                DebouncedClickListener(500,this,mSelectedMembers)
            )


    }

    fun submitSelectionAndNavigate(selectedMembers: MutableSet<ContactsVo>) {
        // Stored on the activity-scoped view model so the edit screen can read the chosen
        // contacts.
        splitVM.pendingContacts.value = selectedMembers
        if (selectedMembers.size >= 3) {
            findNavController().navigate(
                R.id.action_select_to_edit,
                bundleOf("selectCount" to selectedMembers.size)
            )
        } else {
            findNavController().navigate(
                R.id.action_select_to_edit,
                bundleOf("selectCount" to selectedMembers.size)
            )
        }
    }



    /**
     * Drops clicks that come sooner than delay ms after the last accepted one; with 500, clicks at
     * 1000 and 1300 ms accept only the first, and one at 1600 passes. A delay of 0 turns
     * debouncing off.
     */
    class DebouncedClickListener(
        private val delay: Long,
        private val fragment: SplitBillSelectFriendsFragment,
        private val selectedMembers: MutableSet<ContactsVo>
    ) : View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if(delay != 0L){
                if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                    return // 忽略此次点击
                }
                fragment.submitSelectionAndNavigate(selectedMembers)
                // Taken after navigation, so the window counts from the accepted click.
                lastClickTime = SystemClock.elapsedRealtime()
            }else{
                fragment.submitSelectionAndNavigate(selectedMembers)
            }

        }
    }


    override fun search(text: String?) {
        if (text.isNullOrEmpty()) {
            refreshData() // 恢复全部
            return
        }

        val filtered = mContactsViewModel.contactsList
            .filter { it.userName?.contains(text) != false }
        adapter.submitList(filtered)
    }


    /** 给 Header 放一个做选群的按钮 */
    override fun createHeaderCellView(): Map<ContactsVo, MutableList<ItemDelegate<ContactsVo, ExtraContactsAdapter.ExtraViewHolder>>> {
        // Type 3 with an action marks this as a tappable header that opens group selection.
        val selectGroup=   ContactsVo(userName = "Select Group", type = 3, action = {
            findNavController().navigate(
                    R.id.action_splitBillSelectFriendsFragment_to_splitBillSelectGroupListFragment
                )
        })
        val memberHeader = mutableListOf<ItemDelegate<ContactsVo, ExtraContactsAdapter.ExtraViewHolder>>(ExtraContactsAdapter())
        return mapOf(
            selectGroup to memberHeader
        )
    }
}
