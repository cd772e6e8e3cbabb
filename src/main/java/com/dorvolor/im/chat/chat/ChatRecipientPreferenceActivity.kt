/*
 * Shows per-contact settings for a one-to-one chat: the contact's name and avatar, shortcuts to
 * the contact profile, group creation and history search, a clear-history action, and switches for
 * muting and pinning. The extras written by launch are read back in onCreate under the same keys.
 * The uid from them is handed to every click listener and chat manager call. Each of the four
 * click listeners debounces taps, then either calls back into this activity or starts another
 * screen. Clearing history ends this screen with RESULT_OK so the caller that started it for a
 * result can react.
 */
package com.dorvolor.im.chat.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import app.ui.ext.initToolbar
import app.ui.ext.loadNamedAvatar
import cn.wildfirechat.model.Conversation
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.core.StConversationManager
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.chat.vm.ChatMessageViewModel
import com.dorvolor.im.widget.SwitchButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 聊天相关设置界面
 */
class ChatRecipientPreferenceActivity : BaseActivity() {

    companion object {

        /**
         * 清空消息成功
         */
        const val CLEAR_SUCCEED = "clearSucceed"

        /**
         * 启动当前界面
         */
        fun launch(activity: Activity, uid: String?, userName: String?, userAvatar: String?) {
            // The extra keys here must match the getStringExtra keys in onCreate; request code
            // 10001 is what the calling activity receives in its result callback, together with
            // the RESULT_OK set by clearMessages.
            val intent = Intent(activity, ChatRecipientPreferenceActivity::class.java)
            intent.putExtra("userName", userName)
            intent.putExtra("userAvatar", userAvatar)
            intent.putExtra("uid", uid)
            ActivityCompat.startActivityForResult(activity, intent, 10001, null)
        }
    }


    /**
     * Supplies the clearAllMessage LiveData used by clearMessages and is scoped to this activity.
     */
    private val viewModel by viewModels<ChatMessageViewModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_recipient_preference_layout)
        val materialToolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        materialToolbar.initToolbar(getString(R.string.chat_recipient_preference_title))
        materialToolbar.setNavigationOnClickListener { onBackPressed() }
        //单聊用户信息
        val accountName = intent.getStringExtra("userName")
        // A missing uid becomes an empty string so it can go to the non-null uid parameters of the
        // listeners and manager calls.
        val uid = intent.getStringExtra("uid").orEmpty()
        val accountAvatar = intent.getStringExtra("userAvatar")
        val itemUserTv = findViewById<AppCompatTextView>(R.id.chatRecipientUserNameView)
        itemUserTv.text = accountName
        //头像
        val itemUserHeaderIv = findViewById<AppCompatImageView>(R.id.chatRecipientUserAvatarView)
        itemUserHeaderIv.loadNamedAvatar(accountAvatar, accountName)
        //打开用户信息界面
        itemUserHeaderIv.setOnClickListener(
            OpenContactInfoClickListener(
                500L,
                this,
                uid
            )
        )
        //创建群组
        val chatRecipientCreateGroup = findViewById<AppCompatImageButton>(R.id.groupChatActionBtn)
        chatRecipientCreateGroup.setOnClickListener(
            CreateGroupClickListener(
                500L,
                this,
                uid,
                accountAvatar,
                accountName
            )
        )
        //清空消息
        findViewById<AppCompatTextView>(R.id.chatClearMessage).setOnClickListener(
            ClearMessagesClickListener(500L, this, uid)
        )

        //消息免打扰
        val chatRecipientNoDisturbingSwitchButton =
            findViewById<SwitchButton>(R.id.chatRecipientMuteSwitchButton)

        // The stored state is set before the listener is attached, so seeding the switch does not
        // write the mute setting back.
        chatRecipientNoDisturbingSwitchButton.isChecked =
            StChatManager.isConversationSilent(Conversation.ConversationType.Single, uid)
        chatRecipientNoDisturbingSwitchButton.setOnCheckedChangeListener(
            SwitchButton.OnCheckedChangeListener { _, _ ->
                lifecycleScope.launch {
                    // The listener's checked argument is ignored; setMuteNotification reads the
                    // switch itself.
                    setMuteNotification(uid = uid)
                }
            }
        )

        //搜索历史
        findViewById<AppCompatTextView>(R.id.chatRecipientSearchHistory).setOnClickListener(
            SearchHistoryClickListener(
                500L, this, uid
            )
        )

        //聊天置顶
        val chatRecipientExtraSwitchButton =
            findViewById<SwitchButton>(R.id.chatRecipientStickySwitchButton)
        chatRecipientExtraSwitchButton.isChecked =
            StChatManager.isConversationTop(Conversation.ConversationType.Single, uid)
        chatRecipientExtraSwitchButton.setOnCheckedChangeListener(
            SwitchButton.OnCheckedChangeListener { _, _ ->
                lifecycleScope.launch {
                    // Takes the current checked state from the switch rather than from the
                    // listener argument and writes it as the pinned flag for the single-chat
                    // conversation with uid.
                    StChatManager.setConversationPinned(
                        findViewById<SwitchButton>(R.id.chatRecipientStickySwitchButton).isChecked,
                        StConversationManager.getSingleType(),
                        uid
                    )
                }

            }
        )
    }

    /**
     * 设置静音
     */
    suspend fun setMuteNotification(uid: String) {
        // The mute write runs on the IO dispatcher, and the lifecycleScope coroutine that called
        // it suspends until it returns.
        withContext(Dispatchers.IO) {
            val mute =
                findViewById<SwitchButton>(R.id.chatRecipientMuteSwitchButton).isChecked
           StChatManager.setConversationMuted(
                StConversationManager.getSingleType(),
                uid,
                mute
            )
        }
    }

    /**
     * 清空消息
     */
    fun clearMessages(uid: String) {
        showLoading()
        viewModel.reset()
        // The first emission of the clear result hides the loading indicator, reports RESULT_OK to
        // the launching activity and closes the screen, whatever value was emitted.
        viewModel.clearAllMessage(uid).observe(this) {
            hideLoading()
            setResult(RESULT_OK)
            finish()
        }
    }

}
