package com.dorvolor.im.android.sdk.core

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import cn.wildfirechat.remote.ChatManager
import androidx.lifecycle.LifecycleOwner
import cn.wildfirechat.remote.GeneralCallback
import cn.wildfirechat.remote.OnFriendUpdateListener

/**
 * 好友管理类
 * 负责处理好友相关的操作，包括好友请求、删除好友等功能
 */
class StFriendsManager(lifecycle: Lifecycle) :
    DefaultLifecycleObserver, OnFriendUpdateListener {

    /**
     * Observes the given lifecycle, so ChatManager registration follows its onCreate and onDestroy
     * callbacks.
     */
    init {
        lifecycle.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Registers in onCreate and removes in onDestroy. The count is pushed right away, so a listener set
        // before b gets the current value.
        ChatManager.Instance().addFriendUpdateListener(this)
        notifyFriendRequestCount()
    }

    /**
     * 好友请求数量变化回调
     */
    private var friendRequestListener: ((Int) -> Unit)? = null

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        ChatManager.Instance().removeFriendUpdateListener(this)
    }


    companion object {
        fun deleteFriend(uid: String) {
            ChatManager.Instance().deleteFriend(uid, null)
        }
        /**
         * 清理好友请求方法
         */
        fun clearFriendRequests() {
            ChatManager.Instance().clearUnreadFriendRequestStatus()
        }
        fun getFriendRequestCount(): Int {
            return ChatManager.Instance().unreadFriendRequestStatus
        }
    }

    /**
     * 好友请求更新时通知当前的好友请求数量
     */
    override fun onFriendRequestUpdate() {
        // Nothing is sent when no listener has been set.
        friendRequestListener?.invoke(getFriendRequestCount())
    }

    /**
     * 处理好友列表更新事件
     * 当好友列表发生变化时会触发此回调
     *
     * @param updateFriendList 更新的好友用户ID列表
     */
    override fun onFriendListUpdate(updateFriendList: List<String>) {
    }

    /**
     * 通知好友请求数量更新
     */
    fun notifyFriendRequestCount() {
        friendRequestListener?.invoke(ChatManager.Instance().unreadFriendRequestStatus)
    }

    /**
     * 发送好友请求
     *
     * @param uid 目标好友的用户ID
     * @param reason 添加好友的理由
     * @param callback 操作结果回调，返回状态码：0表示成功，其他表示失败
     */
    fun requestFriend(uid: String, reason: String = "", callback: ((Int) -> Unit)? = null) {
        // 使用FriendRequestCallback来接收回调结果
        val value = callback?.let { cb ->
            FriendRequestCallback(cb)
        }

        // A null callback is passed when none was given. User info is requested at once, without
        // waiting for the request result.
        ChatManager.Instance().sendFriendRequest(uid, reason, value)
        StChatManager.getUserInfo(uid, true)
    }

    /**
     * 设置好友请求监听器
     * 注册监听器以接收好友请求相关的回调
     *
     * @param onFriendRequestUpdate 好友请求数量更新回调
     */
    fun setFriendRequestListener(onFriendRequestUpdate: (Int) -> Unit) {
        // Only one listener is kept, and a new one replaces the old.
        friendRequestListener = onFriendRequestUpdate
    }

    // 处理好友请求结果回调的类
    private class FriendRequestCallback(private val callback: (Int) -> Unit) :
        GeneralCallback {
        override fun onSuccess() {
            callback(0) // 成功时传递0给回调
        }

        override fun onFail(errorCode: Int) {
            callback(errorCode) // 失败时传递错误码给回调
        }
    }
}
