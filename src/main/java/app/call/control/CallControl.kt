package app.call.control

import com.dorvolor.av.lib.CommunicateMember

/**
 * description 呼叫控制
 */
interface CallControl {
    /**
     * 通话时拉人，邀请会议成员
     */
    fun inviteMember(uid: String, session: String?)

    /**
     * 通话加载成员
     */
    suspend fun loadMembers(session: String?): List<CommunicateMember>

    /**
     * 开始通话
     */
    fun startCall(session: String?, type: String?)

    /**
     * 结束; callOff is false when omitted.
     */
    fun hangup(callOff: Boolean = false, roomId: String?)

    /**
     * 释放资源
     */
    fun release()
}
