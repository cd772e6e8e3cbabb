/*
 * Opens a chat from a deep link or a parcelled Conversation once the IM service is up, then
 * finishes. onCreate stops early when no user name is stored. Otherwise it calls openChatOnConnect
 * at once or waits for onServiceConnected; a service disconnect just finishes the activity.
 * openChatOnConnect either opens the chat now or hands openConversation to the connection
 * observer's onConnecting callback. openConversation turns the intent into a Conversation and
 * routes to ChatActivity or MainActivity.
 */
package com.dorvolor.im.deeplink

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import app.group.GroupManager
import cn.wildfirechat.model.Conversation
import cn.wildfirechat.model.NullGroupInfo
import cn.wildfirechat.model.NullUserInfo
import cn.wildfirechat.remote.ChatManager
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.android.sdk.callback.ConnectionStatusChangeObserver
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.im.main.MainActivity
import cn.wildfirechat.remote.ServiceStatusListener

class DeepLinkChatActivity : BaseActivity(), ServiceStatusListener {

    lateinit var connectionStatusChangeObserver:ConnectionStatusChangeObserver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before the early return because openChatOnConnect may assign its onConnecting
        // callback. It is bound to this activity's lifecycle and to the uid and token current at
        // creation.
        connectionStatusChangeObserver = ConnectionStatusChangeObserver(lifecycle,
            UserDataManager.getInstance().uid,
            UserDataManager.getInstance().imToken)

        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        if (!UserDataManager.getInstance().hasUserName()){
            finish()
            return
        }
        if (ChatManager.Instance().isIMServiceConnected()) {
            openChatOnConnect()
        } else {
            // Paired with the removal in onDestroy, which runs whether or not the listener was
            // ever added.
            ChatManager.Instance().addIMServiceStatusListener(this)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        ChatManager.Instance().removeIMServiceStatusListener(this)
    }

    override fun onServiceConnected() {
        openChatOnConnect()
    }

    override fun onServiceDisconnected() {
        finish()
    }

    /**
     * 打开聊天窗口
     */
    fun openChatOnConnect() {
        // When the connection status is 1 the conversation opens now. Otherwise it is deferred to the
        // observer's onConnecting callback.
        if (ChatManager.Instance().connectionStatus == 1) {
            openConversation()
        } else {
            connectionStatusChangeObserver.onConnecting = {
                openConversation()
            }
        }
    }

    /**
     * 打开会话
     */
    fun openConversation() {
        var conversation: Conversation? = null
        // A "kye" extra containing the message link is parsed from its uid and type query
        // parameters. Any other "kye" value, or no "kye" at all, falls back to the "conversation"
        // parcel extra.
        if (intent.hasExtra("kye")) {
            val kye = intent.getStringExtra("kye")!!
            if (kye.contains("app://deeplink.example/message")) {
                val uri: Uri = Uri.parse(kye)
                // A missing uid, or a missing or non-numeric type, leaves no conversation.
                val uid: String? = uri.getQueryParameter("uid")
                val type: Int? = uri.getQueryParameter("type")?.toIntOrNull()
                if (uid == null || type == null) {
                    conversation = null
                } else if (type == Conversation.ConversationType.Single.ordinal) {
                    // 单发消息
                    val userInfo = StChatManager.getUserInfo(uid, true)
                    // A NullUserInfo result leaves conversation null, which sends the user to
                    // MainActivity below.
                    if (userInfo !is NullUserInfo){
                        conversation = StChatManager.singleConversation(uid)
                    }
                } else {
                    // 群消息
                    val groupinfo = GroupManager.getGroupInfo(uid, true)
                    if (groupinfo !is NullGroupInfo){
                        conversation = StChatManager.groupConversation(uid)
                    }
                }
            } else {
                conversation = intent.getParcelableExtra<Conversation>("conversation")
            }
        } else {
            // 普通启动
            conversation = intent.getParcelableExtra<Conversation>("conversation")
        }
        // The user name is checked again because it can change while the activity waits for a
        // connection. With a conversation, a logged-in user gets the chat and anyone else gets
        // MainActivity. Without one, MainActivity opens only for a logged-in user. The activity
        // finishes in every case.
        conversation?.let {
            if (UserDataManager.getInstance().hasUserName()){
                ChatActivity.launch(this,it)
            }else{
                startActivity(Intent(this, MainActivity::class.java))
            }
        } ?: let {
            if (UserDataManager.getInstance().hasUserName()){
                startActivity(Intent(this, MainActivity::class.java))
            }
        }
        finish()
    }

}
