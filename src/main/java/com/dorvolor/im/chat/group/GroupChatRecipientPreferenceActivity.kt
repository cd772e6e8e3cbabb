/*
 * The activity shows and edits the settings of one group conversation, picked by the "groupId"
 * extra that start() puts in the intent. onCreate reads that id, fills the header and switches
 * from GroupManager, the group view model and StChatManager, then gives each row a listener. The
 * private click listeners share one pattern: each holds the activity and a lastClickTime, and
 * drops a click that arrives within delay milliseconds of the last accepted one. Clearing messages
 * and leaving the group both end in clearMessage, which finishes the screen with RESULT_OK and a
 * quitGroup flag for the caller. groupId is lateinit, so everything that reads it must run after
 * onCreate assigns it.
 */
package com.dorvolor.im.chat.group

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import cn.wildfirechat.model.Conversation
import cn.wildfirechat.model.GroupInfo
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.GroupInfoEntity
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.core.StConversationManager
import com.dorvolor.im.android.sdk.core.StGroupActionMessageManager
import com.dorvolor.im.base.component.BaseActivity
import app.ui.ext.initToolbar
import app.ui.ext.observeWithOwner
import com.dorvolor.im.chat.ui.SearchHistoryMessageActivity
import com.dorvolor.im.chat.vm.ChatMessageViewModel
import app.group.GroupManager
import com.dorvolor.im.mine.mine.MyProfileEditActivity
import com.dorvolor.im.model.QrCodeModel
import com.dorvolor.im.qr.QrCodeOfShowActivity
import com.dorvolor.im.widget.SwitchButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// 该类用于控制 更多设置
class GroupChatRecipientPreferenceActivity : BaseActivity() {
    /**
     * Both view models come from viewModels() and are scoped to this activity. groupViewModel is
     * public because DeleteAndExitGroupClickListener reaches it through its activity reference.
     */
    val groupViewModel: GroupViewModel by viewModels()
    val chatMessageViewModel: ChatMessageViewModel by viewModels()
    /**
     * The lazy delegate defers getString until first use, in onResume, when the activity's
     * resources are available.
     */
    private val stringGroupTitle by lazy { getString(R.string.string_group) }
    /**
     * Assigned in onCreate from the "groupId" extra. The listeners read it through
     * activity.groupId, and any read before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var groupId: String


    /**
     * Shows loading, resets chatMessageViewModel, then observes the clear request. On success the
     * activity finishes with RESULT_OK and QUIT_GROUP_KEY set to quitGroup. That lets the caller
     * tell a plain clear (false, the default) from leaving the group (true, from the
     * delete-and-exit listener). On error only the loading indicator is hidden and the screen
     * stays open.
     */
    fun clearMessage(uid: String, quitGroup: Boolean = false) {
        showLoading()
        chatMessageViewModel.reset()
        chatMessageViewModel.clearGroupAllMessage(uid).observeWithOwner(this) {
            setOnSucceed {
                hideLoading()
                setResult(
                    RESULT_OK,
                    Intent().apply {
                        putExtra(QUIT_GROUP_KEY, quitGroup)
                    })
                finish()
            }
            setOnError {
                hideLoading()
            }
        }
    }

    /**
     * Closes the screen when groupViewModel.isMember says the current user,
     * UserDataManager.instance.uid, is not in groupId. forceUpdate is passed straight through; the
     * group action callback in onCreate passes true.
     */
    fun refreshGroupInfo(forceUpdate: Boolean) {
        if (!groupViewModel.isMember(
                groupId = groupId,
                uid = UserDataManager.instance.uid,
                forceUpdate = forceUpdate
            )
        ) {
            finish()
        }
    }

    /**
     * Runs on the Main dispatcher because it reads a view. The value sent to setConversationMuted
     * is the switch's checked state at call time, not the isChecked argument of the listener that
     * launched it.
     */
    suspend fun setMuteNotification(groupId: String) {
        withContext(Dispatchers.Main) {
            findViewById<SwitchButton>(R.id.chatRecipientMuteSwitchButton).isChecked.let {
                StChatManager.setConversationMuted(
                    Conversation.ConversationType.Group,
                    groupId,
                    it,
                )
            }

        }
    }

    /**
     * With 12 members the title becomes the group string followed by "(12)". A count of 0 or less
     * shows the bare string. onResume calls this, so the count refreshes on every return to the
     * screen.
     */
    fun showGroupMemberCount(groupId: String, stringGroupTitle: String) {
        groupViewModel.getMembersCount(groupId).observeWithOwner(
            this
        ) {
            setOnSucceed { memberCount ->
                findViewById<MaterialToolbar>(R.id.toolbar).findViewById<AppCompatTextView>(R.id.titleView).apply {
                    text = if (memberCount > 0) {
                        "$stringGroupTitle($memberCount)"
                    } else {
                        stringGroupTitle
                    }
                }
            }
        }
    }

    /**
     * The leave listener gets the groupId passed in here, not the field, and a 500 ms debounce.
     */
    fun bindGroupHeader(groupId: String, groupName: String) {
        findViewById<AppCompatTextView>(R.id.groupNameTv).apply {
            text = groupName
        }
        findViewById<AppCompatTextView>(R.id.deleteAndExitGroupBtn).apply {
            setOnClickListener(
                DeleteAndExitGroupClickListener(
                    delay = 500L,
                    activity = this@GroupChatRecipientPreferenceActivity,
                    groupId = groupId
                )
            )
        }
    }



    /**
     * Debounce example: delay 500 and lastClickTime at 10 000 ms elapsed. A click at 10 300 is
     * dropped because 300 < 500. A click at 10 600 clears the messages and stores 10 600. With
     * delay 0 every click goes through and no time is stored.
     */
    private class ClearMessageClickListener(
        private val delay: Long,
        private val activity: GroupChatRecipientPreferenceActivity,
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0L

        override fun onClick(v: View) {
            if (delay == 0L) {
                activity.clearMessage(activity.groupId)
            } else {
                // The empty branch is where a too-quick click is dropped.
                if ((SystemClock.elapsedRealtime() - lastClickTime) < delay) {
                } else {
                    activity.clearMessage(activity.groupId)
                    // The stamp is taken after clearMessage has been started, so the window counts
                    // from the accepted click.
                    lastClickTime = SystemClock.elapsedRealtime()
                }
            }
        }
    }

    /**
     * Opens MyProfileEditActivity with groupId and the text groupNameTv shows at click time as the
     * starting value. It uses the same debounce as ClearMessageClickListener.
     */
    private class EditGroupNameClickListener(
        private val delay: Long,
        private val activity: GroupChatRecipientPreferenceActivity
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0L

        override fun onClick(v: View) {
            if (delay == 0L) {
                MyProfileEditActivity.launch(
                    activity,
                    3,
                    activity.getString(R.string.string_edit_group_name),
                    activity.findViewById<AppCompatTextView>(R.id.groupNameTv).text.toString(),
                    activity.groupId
                )

            } else {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < delay) {
                } else {
                    MyProfileEditActivity.launch(
                        activity,
                        3,
                        activity.getString(R.string.string_edit_group_name),
                        activity.findViewById<AppCompatTextView>(R.id.groupNameTv).text.toString(),
                        activity.groupId
                    )
                    lastClickTime = SystemClock.elapsedRealtime()
                }
            }
        }
    }

    /**
     * Opens the history search for this group and passes the group conversation type ordinal from
     * StConversationManager. Same debounce as the other listeners.
     */
    private class SearchHistoryClickListener(
        private val delay: Long,
        private val activity: GroupChatRecipientPreferenceActivity
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0L

        override fun onClick(v: View) {
            if (delay == 0L) {
                SearchHistoryMessageActivity.start(
                    activity,
                    activity.groupId,
                    StConversationManager.getGroupTypeOrdinal(),
                )
            } else {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < delay) {
                } else {
                    SearchHistoryMessageActivity.start(
                        activity,
                        activity.groupId,
                        StConversationManager.getGroupTypeOrdinal(),
                    )
                    lastClickTime = SystemClock.elapsedRealtime()
                }
            }
        }
    }

    /**
     * Shows loading and asks groupViewModel to remove the current user. When the result arrives,
     * loading is hidden. Only a true result goes on to clearMessage with quitGroup = true, which
     * ends the screen. On false the user stays on this page.
     */
    private class DeleteAndExitGroupClickListener(
        private val delay: Long,
        private val activity: GroupChatRecipientPreferenceActivity,
        private val groupId: String
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0L

        override fun onClick(v: View) {
            if (delay == 0L) {
                activity.showLoading()
                activity.groupViewModel.leaveMember(
                    groupId, UserDataManager.instance.uid
                ).observe(activity) {
                    activity.hideLoading()
                    if (it) {
                        activity.clearMessage(groupId, quitGroup = true)
                    }
                }
            } else {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < delay) {
                } else {
                    activity.showLoading()
                    activity.groupViewModel.leaveMember(
                        groupId, UserDataManager.instance.uid
                    ).observe(activity) {
                        activity.hideLoading()
                        if (it) {
                            activity.clearMessage(groupId, quitGroup = true)
                        }
                    }
                    // lastClickTime is stored as soon as the request is issued, not when its
                    // result arrives. A tap 500 ms later is accepted even if the first request has
                    // not answered yet.
                    lastClickTime = SystemClock.elapsedRealtime()
                }
            }
        }
    }

    /**
     * Created only when getGroupInfo delivers a non-null entity. The QR content comes from
     * entity.qrCodeUrl and the avatar from info?.portrait, which may be null. The name is read
     * from groupNameTv at click time, so a rename done on this screen is shown.
     */
    private class GroupQrCodeClickListener(
        private val delay: Long,
        private val entity: GroupInfoEntity,
        private val activity: GroupChatRecipientPreferenceActivity,
        private val info: GroupInfo?
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0L

        override fun onClick(v: View) {
            if (delay == 0L) {
                QrCodeOfShowActivity.launch(
                    activity,
                    QrCodeModel(
                        qrCodeContent = entity.qrCodeUrl,
                        type = QrCodeModel.Type.GROUP.ordinal,
                        name = activity.findViewById<AppCompatTextView>(R.id.groupNameTv).text.toString(),
                        remark = activity.getString(R.string.string_group_qr_code_text),
                        avatarUrl = info?.portrait,
                        title = activity.getString(R.string.group_qr_code)

                    )
                )
            } else {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < delay) {
                } else {
                    QrCodeOfShowActivity.launch(
                        activity,
                        QrCodeModel(
                            qrCodeContent = entity.qrCodeUrl,
                            type = QrCodeModel.Type.GROUP.ordinal,
                            name = activity.findViewById<AppCompatTextView>(R.id.groupNameTv).text.toString(),
                            remark = activity.getString(R.string.string_group_qr_code_text),
                            avatarUrl = info?.portrait,
                            title = activity.getString(R.string.group_qr_code)
                        )
                    )
                    lastClickTime = SystemClock.elapsedRealtime()
                }
            }
        }
    }

        /**
         * Runs super first. The name view is updated from the "UPDATED_USER" extra only when
         * requestCode is 1100 and resultCode is RESULT_OK; every other result is ignored here.
         */
        override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
        ) {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 1100 && resultCode == RESULT_OK) {
                val newName: String = data?.getStringExtra("UPDATED_USER")!!
                findViewById<AppCompatTextView>(R.id.groupNameTv).apply {
                    text = newName
                }
            }
        }





    /**
     * Order matters: setContentView must come before any findViewById, and groupId must be set
     * before bindGroupHeader, the view model calls and the listeners read it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_chat_recipient_preference_layout)
        findViewById<MaterialToolbar>(R.id.toolbar).also { toolbar ->
            toolbar.initToolbar(title = getString(R.string.chat_recipient_preference_title))
            toolbar.setNavigationOnClickListener { onBackPressed() }
        }
        groupId = intent.getStringExtra("groupId")!!
        val groupName = GroupManager.getGroupName(groupId)
        val info = GroupManager.getGroupInfo(groupId)

        // The callback is tied to this lifecycle. Only events that carry forceUpdate = true
        // recheck membership, and that check can close the screen.
        StGroupActionMessageManager(lifecycle).setCallBack { _, forceUpdate ->
            if (forceUpdate) {
                refreshGroupInfo(true)
            }
        }
        bindGroupHeader(groupId, groupName)

        // Runs on every emission, but switches and the QR listener are set only when
        // pageState.isChecked is true. Each such emission replaces the QR row's listener with a
        // new one.
        groupViewModel.getGroupInfo(groupId).observe(this) { pageState ->
            if (pageState.isChecked) {
                // 是否消息免打扰
                lifecycleScope.launch {
                    findViewById<SwitchButton>(R.id.chatRecipientMuteSwitchButton).isChecked =
                        pageState.mute()
                }
                // 是否保存至通讯录
                findViewById<SwitchButton>(R.id.groupSaveToContactsTvSwitchButton).isChecked =
                    pageState.isSaved()
                
                
                // 群聊二维码
                val entity = pageState.value
                // With a null entity the QR row keeps whatever listener it had, or none.
                entity?.let {
                    findViewById<AppCompatTextView>(R.id.groupNameQrCodeTitle).setOnClickListener(
                        GroupQrCodeClickListener(
                            delay = 500L,
                            entity = it,
                            activity = this@GroupChatRecipientPreferenceActivity,
                            info = info
                        )
                    )
                }
            }
        }
        findViewById<AppCompatTextView>(R.id.chatRecipientClearMessage).setOnClickListener(
            ClearMessageClickListener(
                500,
                this
            )
        )
        // The isChecked argument is unused; setMuteNotification reads the switch itself.
        findViewById<SwitchButton>(R.id.chatRecipientMuteSwitchButton).setOnCheckedChangeListener { buttonView, isChecked ->
            lifecycleScope.launch {
                setMuteNotification(groupId)
            }

        }
        // The value returned by saveToContacts is written back into the switch, so the switch
        // shows the returned state rather than the tap.
        findViewById<SwitchButton>(R.id.groupSaveToContactsTvSwitchButton).setOnCheckedChangeListener { buttonView, isChecked ->
            groupViewModel.saveToContacts(groupId, isChecked).observe(this) {
                findViewById<SwitchButton>(R.id.groupSaveToContactsTvSwitchButton).isChecked = it
            }
        }

        // The pinned state is read before the listener below is attached, so this initial
        // assignment cannot start a pin request from it.
        findViewById<SwitchButton>(R.id.chatRecipientStickySwitchButton).isChecked =
            StChatManager.isConversationTop(
                StConversationManager.getGroupType(),
                groupId
            )
        // Pins or unpins the group conversation to match the switch's current checked state.
        findViewById<SwitchButton>(R.id.chatRecipientStickySwitchButton).setOnCheckedChangeListener { buttonView, isChecked ->
            lifecycleScope.launch {
                StChatManager.setConversationPinned(
                    findViewById<SwitchButton>(R.id.chatRecipientStickySwitchButton).isChecked,
                    StConversationManager.getGroupType(),
                    groupId
                )
            }
        }
        findViewById<AppCompatTextView>(R.id.chatRecipientSearchHistory).setOnClickListener(SearchHistoryClickListener(
            500L,
            this
        ))
        findViewById<AppCompatTextView>(R.id.groupNameTv).setOnClickListener(EditGroupNameClickListener(
            500L,
            this
        ))
    }

    /**
     * The member count is fetched again on every resume, for example after returning from the edit
     * or search screens.
     */
    override fun onResume() {
        super.onResume()
        showGroupMemberCount(groupId,stringGroupTitle)
    }

    /**
     * QUIT_GROUP_KEY is the result extra written by clearMessage, and REQUEST_CODE_CLEAR_MESSAGE
     * is the request code start() uses.
     */
    companion object {
        const val QUIT_GROUP_KEY = "quitGroup"
        const val REQUEST_CODE_CLEAR_MESSAGE = 10001

        /**
         * Starts the screen for a result with REQUEST_CODE_CLEAR_MESSAGE, so the caller's
         * onActivityResult receives the QUIT_GROUP_KEY extra. The "groupName" extra is put in the
         * intent, but onCreate takes the name from GroupManager.getGroupName instead.
         */
        fun start(
            context: Activity,
            groupId: String?,
            groupName: String
        ) {
            val intent = Intent(context, GroupChatRecipientPreferenceActivity::class.java).apply {
                putExtra("groupId", groupId)
                putExtra("groupName", groupName)
            }
            ActivityCompat.startActivityForResult(
                context,
                intent,
                REQUEST_CODE_CLEAR_MESSAGE,
                null
            )
        }
    }


}
