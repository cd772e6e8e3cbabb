/*
 * Shows incoming friend applications below a fixed invite-contacts row. One adapter serves two
 * item types: ContactsVo rows open the invite flow after a contacts permission request, and
 * ContactsApplyEntity rows open a profile or accept the request. Each onResume fetches page 1
 * again and rebuilds the whole list. Accepting calls the view model, marks the row's status as 1
 * on success and sets RESULT_OK on the host activity.
 */
package com.dorvolor.im.contacts.newly

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.annotation.Keep
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.constant.PermissionConstants
import com.dorvolor.api.entity.ContactsApplyEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.contacts.add.ContactsViewModel
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import com.dorvolor.im.contacts.invite.ContactsInviteActivity
import com.dorvolor.im.contacts.list.ContactsVo
import app.ui.ext.addLinearItemDecoration
import app.ui.ext.requestPermission
import app.adapter.ItemEventListener
import app.adapter.MultiTypeAdapter
import app.contacts.apply.ApplyContactsAdapter
import app.contacts.extra.ExtraContactsAdapter
import kotlinx.android.synthetic.main.fragment_contacts_new.*

/**
 * 加好友的消息列表
 */
@Keep
class RequestFriendListFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_contacts_new

    private val contactsViewModel : ContactsViewModel by viewModels()
    // initView must assign this before onResume, because the observer in requestContactsNew writes
    // to it.
    private lateinit var adapter : MultiTypeAdapter
    /**
     * 初始化View和界面
     */
    override fun initView() {
        //初始化MultiTypeAdapter列表
        adapter = MultiTypeAdapter.Builder().apply {
            // The only ContactsVo row built here is the invite row, so the click ignores position
            // and item.
            register(ExtraContactsAdapter(), object : ItemEventListener<ContactsVo> { //item click event listener
                override fun onItemEvent(view: View, position: Int, _object: ContactsVo?, isLongClick: Boolean) {
                    this@RequestFriendListFragment.toContactsInviteActivity()
                }
            })
            register(ApplyContactsAdapter(), object : ItemEventListener<ContactsApplyEntity> { // item click listener
                override fun onItemEvent(view: View, position: Int, _object: ContactsApplyEntity?, isLongClick: Boolean) {

                    // One listener serves both the row and its add button, told apart by view id;
                    // a null entity or objUid throws at the !! operators.
                    if (view.id == R.id.itemView) {
                        ContactsInfoActivity.launch(requireActivity,_object!!.objUid!!)
                    }

                    if (view.id == R.id.add) {
                        // The position is passed on so the same row can be updated in place once
                        // the request succeeds.
                        this@RequestFriendListFragment.becomeFriends(_object!!,position)
                    }
                }
            })
        }.build()
        newListView.layoutManager = LinearLayoutManager(context)
        newListView.adapter = adapter
        newListView.addLinearItemDecoration(endOffset = 0)
    }
    override fun onResume() {
        super.onResume()
        requestContactsNew()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun requestContactsNew() {
        contactsViewModel.getApplyListOfNewFriends(1).observe(this,Observer{ it: ContactsViewModel.ResultState<MutableList<ContactsApplyEntity>> ->
            adapter.items.clear()
            adapter.notifyDataSetChanged()
            adapter.items.add(0,ContactsVo(
                    userName = getString(R.string.string_Invite_your_contacts),
                    type = 4,
                    avatarRes = R.drawable.ic_contacts_invite
            ))
            // The fetched applications are appended after the invite row.
            adapter.addItems(it.data)
        })
    }
    private fun becomeFriends( data : ContactsApplyEntity,position:Int) {
        showLoading()
        // A null application id throws here, before any request is made.
        contactsViewModel.agreeWithBeFriend(data.id!!,data.objUid) {
            hideLoading()
            if (it.success) {
                (adapter.items[position] as ContactsApplyEntity).apply { status = 1 }
                adapter.notifyItemChanged(position)
                // RESULT_OK with an empty intent tells whoever started the host activity that a
                // friend was accepted.
                activity?.setResult(Activity.RESULT_OK, Intent())
            }
        }
    }
    /**
     * 跳转到邀请通讯录
     */
    private fun toContactsInviteActivity() {
        // The invite screen opens only from the callback that runs once contacts permission is
        // granted.
        requestPermission(PermissionConstants.getPermissions(PermissionConstants.CONTACTS)) {
            startActivity(Intent(context, ContactsInviteActivity::class.java))
        }
    }
}
