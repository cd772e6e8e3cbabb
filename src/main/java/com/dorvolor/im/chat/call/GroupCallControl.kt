/*
 * Supplies the member list for a group call by asking CallManager for the channel's members on the
 * IO dispatcher. Any exception, including the one from a null channel id, is logged and yields an
 * empty list.
 */
package com.dorvolor.im.chat.call

import android.content.Context
import android.util.Log
import app.call.control.BaseCallControl
import app.repository.RepositoryProvider
import com.dorvolor.av.lib.CallManager
import com.dorvolor.av.lib.CommunicateMember
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GroupCallControl(context: Context, action: Int) : BaseCallControl(context, action) {

    init {
        // The repository property is only read here and its value is dropped.
        RepositoryProvider.contactsRepository
    }

    override suspend fun loadMembers(channelId: String?): MutableList<CommunicateMember> {
        return withContext(Dispatchers.IO) {
            var members: MutableList<CommunicateMember>? = null
            try {
                // 调用Rtc方法
                members = CallManager.getInstance().fetchMembers(channelId!!)
            } catch (e: Exception) {
                Log.d("fetch", e.message ?: "")
                e.printStackTrace()
            }
            members
        } ?: ArrayList()
    }
}
