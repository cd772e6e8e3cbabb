/*
 * Runs on the IntentService worker thread and routes a notification tap. A call message opens the
 * call screen and stops there. Otherwise a conversation opens the chat. With neither, the main
 * screen opens for a logged-in user, and the friend request list may open after it.
 */
package com.dorvolor.im.deeplink

import android.app.IntentService
import android.content.Intent
import app.call.control.CallStateStore
import cn.wildfirechat.model.Conversation
import com.dorvolor.api.UserDataManager
import com.dorvolor.av.lib.message.CallMessage
import com.dorvolor.im.android.sdk.notify.StNotificationManager
import com.dorvolor.im.chat.call.CommunicateScreenActivity
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.im.contacts.newly.RequestFriendListActivity
import com.dorvolor.im.main.MainActivity

class DeepLinkIntentService : IntentService("DeepLinkIntentService") {
    override fun onHandleIntent(intent: Intent?) {
        // A null intent leaves both extras null, so handling goes to the final fallback branch.
        val conversation = if (intent!=null) intent.getParcelableExtra<Conversation>("conversation") else null
        val message = if (intent!=null) intent.getParcelableExtra<CallMessage?>("EXTRA_ROOM_MESSAGE") else null
        message?.let {
            CallStateStore.setCallStartState(false)
            val i =Intent(this, CommunicateScreenActivity::class.java)
            // The new-task flag is needed because the activity is started from a service context,
            // not from an activity.
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            i.action = intent?.action
            i.putExtra("EXTRA_ROOM_MESSAGE", message)
            androidx.core.content.ContextCompat.startActivity(this, i,null)
            // Returning here means a call message wins even when a conversation extra is also
            // present.
            return
        }
        timber.log.Timber.d("================================="+conversation)
        conversation?.let {
            ChatActivity.launch(this, it)
        }?:let {
            val hasUserName = UserDataManager.getInstance().hasUserName()
            if (hasUserName){
                startActivity(Intent(this, MainActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK })
            }
            // The extra defaults to true, so an intent without it also opens the friend request
            // list; a null intent does not. The badge is cleared before the list starts.
            if (intent?.getBooleanExtra("FriendRequest", true) == true){
                StNotificationManager.clearBadge()
                startActivity(Intent(this, RequestFriendListActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK })

            }
        }
    }
}
