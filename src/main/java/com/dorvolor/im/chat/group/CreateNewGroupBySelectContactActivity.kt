/*
 * Lets the user pick entries from a contact list and then either creates a group chat, opens a
 * one-to-one chat, or hands the picks back to the caller. onCreate reads the mode from intent
 * extras, hosts CreateNewGroupBySelectContactsFragment, and passes search box text to that
 * fragment. The toolbar button's ThrottledClickListener reads selectedMembers from GroupViewModel
 * to choose between group creation, a single chat and returning the selection. Each of its
 * finishing paths ends in finishWithResult, which sets a result or opens ChatActivity and then
 * finishes. Group creation is asynchronous: its Flow is observed as LiveData, and a delayed
 * Runnable does the finishing.
 */
package com.dorvolor.im.chat.group

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import cn.wildfirechat.model.Conversation
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.base.component.BaseActivity
import app.ui.ext.initToolbar
import app.ui.ext.setVisible
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.im.chat.ui.forward.SelectContact
import app.group2.GroupInfo2
import com.dorvolor.im.view.CommonSearchView
import timber.log.Timber

class CreateNewGroupBySelectContactActivity : BaseActivity() {

    /**
     * Public so the nested listener classes can reach selectedMembers and createGroupChat through
     * their activity reference.
     */
    val viewModel: GroupViewModel by viewModels()

    companion object {
        // Request code that startForResult uses, so the launching fragment can tell this screen's
        // result apart from others.
        const val FORWARD_MESSAGE_CREATE_NEW_CHAT_REQUEST_CODE = 10001

        // Sets neither returnResult nor openCreateGroup, so onCreate falls back to false and true:
        // create mode, where finishing opens the chosen chat instead of returning a result.
        fun start(
            context: Context,
            createGroupUserId: String,
            selectUid: String? = null,
            selectUserAvatar: String? = null,
            selectUserName: String? = null
        ) {
            val intent = Intent(context, CreateNewGroupBySelectContactActivity::class.java)
            intent.putExtra("createGroupUserId", createGroupUserId)
            intent.putExtra("selectUid", selectUid)
            intent.putExtra("selectUserAvatar", selectUserAvatar)
            intent.putExtra("selectUserName", selectUserName)
            ContextCompat.startActivity(context, intent, null)
        }

        // Launches from a fragment so the result is delivered back to that fragment. With
        // openCreateGroup false the screen becomes a multi-select picker whose button reads done
        // instead of create. The optional list travels as an array extra under "selectContacts".
        fun startForResult(
            context: Fragment,
            createGroupUserId: String,
            list: List<SelectContact>? = null,
            returnResult: Boolean = false,
            openCreateGroup: Boolean = true
        ) {
            val intent = Intent(context.context, CreateNewGroupBySelectContactActivity::class.java)
            intent.putExtra("createGroupUserId", createGroupUserId)
            intent.putExtra("returnResult", returnResult)
            intent.putExtra("openCreateGroup", openCreateGroup)
            intent.putExtra("selectContacts", list?.toTypedArray())
            context.startActivityForResult(intent, FORWARD_MESSAGE_CREATE_NEW_CHAT_REQUEST_CODE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_new_group_by_select_contacts_layout)
        // These defaults match what start() leaves unset: no result is returned, and the screen
        // opens in create mode.
        val returnResult = intent.getBooleanExtra("returnResult", false)
        val openCreateGroup = intent.getBooleanExtra("openCreateGroup", true)

        // Create mode passes -1 to the fragment and selection mode passes 9.
        // A recreated activity keeps the fragment that the fragment manager restored.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as? CreateNewGroupBySelectContactsFragment
            ?: CreateNewGroupBySelectContactsFragment.newInstance(
                if (openCreateGroup) -1 else 9
            ).also {
                supportFragmentManager.beginTransaction().apply {
                    add(R.id.fragmentContainerView, it)
                }.commit()
            }

        val title = if (openCreateGroup){
            getString(R.string.string_new_group_title)
        }else{
            getString(R.string.string_select_multiple_chat)
        }

        val rightText = if (openCreateGroup){
            getString(R.string.string_create)
        }else{
            getString(R.string.string_done)
        }

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.initToolbar(title)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        // In create mode the button starts disabled while nothing is selected. In selection mode
        // it stays enabled even with an empty selection.
        toolbar.findViewById<MaterialButton>(R.id.toolbarRightBtn).apply {
            setVisible()
            if (openCreateGroup) {
                isEnabled = viewModel.selectedMembers.isNotEmpty()
            }
            text = rightText
            // The 500 ms throttle stops a quick double tap from running the handler twice, for
            // example starting two group creations.
            setOnClickListener(
                ThrottledClickListener(
                    throttleMillis = 500L,
                    creationActivity = this@CreateNewGroupBySelectContactActivity,
                    openCreateGroup = openCreateGroup,
                    returnResult = returnResult
                )
            )
        }

        findViewById<CommonSearchView>(R.id.searchView).apply {
            enableSearch(true)
            // Both typing and submitting filter the fragment's list; closing the search view
            // reloads the full list.
            setOnQueryTextListeners(SearchListener(fragment))
        }
    }

    /**
     * With returnResult, the selection and the mode go back to the caller as RESULT_OK under
     * "SelectContact". Otherwise the conversation, if one is given, opens in ChatActivity.
     * finish() runs in both cases, so a null conversation without returnResult just closes the
     * screen.
     */
    fun finishWithResult(returnResult: Boolean, openCreateGroup: Boolean, selectContacts: List<SelectContact>?, conversation: Conversation? = null){
        if (returnResult){
            val intent = Intent()
            intent.putExtra("SelectContact", selectContacts?.toTypedArray())
            intent.putExtra("openCreateGroup", openCreateGroup)
            setResult(RESULT_OK, intent)
        }else{
            conversation?.let {
                ChatActivity.launch(this, it)
            }
        }
        finish()
    }

    class SearchListener(private val fragment: CreateNewGroupBySelectContactsFragment) :
        CommonSearchView.CommonSearchViewListener {

        override fun onSearchClick() {
        }

        override fun onQueryTextSubmit(query: String?): Boolean {
            fragment.search(query)
            // Returning false leaves the search view's own submit handling in place.
            return false
        }

        override fun onQueryTextChange(newText: String?): Boolean {
            fragment.search(newText)
            return false
        }

        override fun onSearchClose() {
            fragment.refreshData()
        }
    }

    // Throttling OnClickListener
    class ThrottledClickListener(
        private val throttleMillis: Long,
        private val creationActivity: CreateNewGroupBySelectContactActivity,
        private val openCreateGroup: Boolean,
        private val returnResult: Boolean
    ) : View.OnClickListener {

        /**
         * Starts at 0 and elapsedRealtime counts from boot, so the first click passes unless the
         * device booted less than throttleMillis ago.
         */
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            // A zero throttle turns off the time check entirely.
            if (throttleMillis == 0L) {
                handleThrottledClick()
                return
            }

            val currentTime = SystemClock.elapsedRealtime()
            // Example: throttle 500, last handled click stored at 10000; a tap at 10300 gives 300
            // < 500 and is dropped, while a tap at 10600 runs.
            if (currentTime - lastClickTime < throttleMillis) {
                return // Ignore this click
            }

            handleThrottledClick()
            // The time is taken after handling, so the window counts from when the handler
            // returned.
            lastClickTime = SystemClock.elapsedRealtime()
        }

        private fun handleThrottledClick() {
            // Only more than two selected members in create mode builds a group. With one or two,
            // create mode opens a single chat with the first selected member; for example, two
            // picks chat only with the first one.
            if (creationActivity.viewModel.selectedMembers.size > 2 && openCreateGroup) {
                creationActivity.showLoading()
                // Both launchers take a non-null createGroupUserId, and the !! below throws if the
                // extra is missing.
                val createGroupUserId = creationActivity.intent.getStringExtra("createGroupUserId")
                creationActivity.viewModel.createGroupChat(
                    creationActivity.viewModel.selectedMembers.toList(),
                    createGroupUserId!!
                ).asLiveData().observe(creationActivity, CreateGroupObserver())
            } else {
                if (openCreateGroup){
                    val singleConversationInfo =
                        creationActivity.viewModel.selectedMembers.first()
                    val conversation = StChatManager
                            .singleConversation(singleConversationInfo.uid!!)

                    handleNameAndAvatar(
                        uid = singleConversationInfo.uid,
                        avatar = singleConversationInfo.avatarUrl.orEmpty(),
                        name = singleConversationInfo.userName!!,
                        conversation = conversation
                    )
                }else{

                    // Selection mode returns every selected entry. An uid that StChatManager knows
                    // as a group is typed Group, any other uid is Single; a contact without an
                    // avatar gets an empty one, and a null name throws.
                    creationActivity.finishWithResult(returnResult, openCreateGroup, creationActivity.viewModel.selectedMembers.map {GroupMemberInfo ->
                        val type = if (StChatManager.hasGroup(GroupMemberInfo.uid!!)) Conversation.ConversationType.Group.value else Conversation.ConversationType.Single.value
                        Timber.d("=============================$type")
                        SelectContact(
                            uid = GroupMemberInfo.uid,
                            avatarUrl = GroupMemberInfo.avatarUrl.orEmpty(),
                            name = GroupMemberInfo.userName!!,
                            conversationType = type
                        )
                    }.toList())
                }
            }
        }

        /**
         * Inner so it can use creationActivity and handleNameAndAvatar. Each emitted value is cast
         * to GroupInfo2?, so a null emission only hides the loading dialog after the delay and
         * leaves the screen open.
         */
        inner class CreateGroupObserver<T : Any?> : Observer<T> {
            override fun onChanged(groupInfo: T) {
                // Post a delayed Runnable to hide the loading dialog and finish with the created group
                Handler(Looper.getMainLooper()).postDelayed(
                    CreateGroupDelayedRunnable(groupInfo as GroupInfo2?),
                    500
                )
            }

            // Hides the loading dialog and finishes with the created group, if any
            inner class CreateGroupDelayedRunnable(private val groupInfo: GroupInfo2?) :
                Runnable {
                override fun run() {
                    creationActivity.hideLoading()
                    groupInfo?.let {
                        // The group's clientGroupId serves both as the conversation target and as
                        // the uid of the returned contact.
                        val conversation = StChatManager
                                .groupConversation(it.clientGroupId)
                        handleNameAndAvatar(
                            uid = it.clientGroupId,
                            avatar = it.imageUrl,
                            name = it.name,
                            conversation = conversation
                        )
                    }
                }
            }
        }

        /**
         * Wraps the single chosen chat as a one-item list and finishes with it. The conversation
         * type comes from the conversation itself, so it is Group after group creation and Single
         * for a picked member. A null uid throws.
         */
        private fun handleNameAndAvatar(uid: String?, avatar: String, name: String, conversation: Conversation) {

            val contact = SelectContact(
                uid!!,
                avatar,
                name,
                conversation.type.value
            )

            creationActivity.finishWithResult(returnResult, openCreateGroup, listOf(contact), conversation)
        }
    }

}
