/*
 * Turns incoming chat messages and friend-request updates into system notifications. initialize
 * stores the context, icon, intents and callbacks, registers this object with ChatManager as a
 * message and friend listener, and creates the notification channel. onReceiveMessage then checks
 * each batch against the idle setting and the canNotify callback, drops stale or unpersisted
 * messages in filterStaleMessages, and hands the rest to notifyMessages, which builds a title and
 * digest and calls showNotification. Every pending intent is built from the one shared
 * conversationIntent, whose extras are switched before each use. A process lifecycle observer
 * keeps the shared inBackground flag current and clears all notifications when the app returns to
 * the foreground.
 */
package com.dorvolor.im.android.sdk.notify

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.group.GroupManager
import cn.wildfirechat.message.Message
import cn.wildfirechat.message.core.MessageDirection
import cn.wildfirechat.message.core.PersistFlag
import cn.wildfirechat.message.notification.RecallMessageContent
import cn.wildfirechat.model.Conversation
import cn.wildfirechat.model.ConversationInfo
import cn.wildfirechat.remote.ChatManager
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StConversationManager
import com.dorvolor.im.android.sdk.core.StFriendsManager
import com.dorvolor.im.android.sdk.core.StMessageManager
import com.dorvolor.im.android.sdk.message.ReceiveMoneyMessageContent
import com.dorvolor.im.android.sdk.settiings.ImSettingPreference
import com.blankj.utilcode.util.NotificationUtils
import cn.wildfirechat.remote.OnFriendUpdateListener
import cn.wildfirechat.remote.OnReceiveMessageListener
import util.log.Logger

/**
 * Members that read context or conversationIntent need initialize to have run first, because both
 * are lateinit and throw if read earlier.
 */
class StNotificationManager(): OnFriendUpdateListener, OnReceiveMessageListener {

  /**
   * Holds the conversations notified since the last return to the foreground, in first-notified
   * order; getConversationIndex turns these positions into ids.
   */
  private val notifiedConversations = mutableListOf<Conversation>()

  /**
   * This is lazy because context is only set in initialize, so reading notificationManager before
   * then throws.
   */
  private val notificationManagerLazy: Lazy<NotificationManagerCompat> =
    lazy { NotificationManagerCompat.from(context) }

  private val notificationManager: NotificationManagerCompat
    get() = notificationManagerLazy.value

  private lateinit var context: Context

  private lateinit var conversationIntent: Intent

  /**
   * This placeholder icon is used until initialize supplies the caller's icon.
   */
  private var smallIcon: Int = android.R.drawable.ic_secure

  private val channelId: String = "tmm_notification"


  /**
   * When set and returning false, onReceiveMessage drops the whole batch; null lets every batch
   * through.
   */
  var canNotify: (() -> Boolean)? = null

  /**
   * Receives the content type and the message; a null or empty result makes notifyMessages build
   * its own digest.
   */
  var digestProvider: ((Int, Message) -> String)? = null

  override fun onFriendRequestUpdate() {
    // Nothing is shown while there are no pending requests.
    if (StFriendsManager.getFriendRequestCount() == 0) {
      return
    }

    // The shared intent may still carry a conversation from notifyMessages, so that extra is
    // removed before this is marked as a friend request.
    conversationIntent.removeExtra("conversation")
    conversationIntent.putExtra("FriendRequest", true)


    // Request code and notification id 3 are reserved for this alert; getConversationIndex skips 3
    // so conversations never collide with it, and clearBadge cancels it by the same id.
    val conversationIndex = 3
    val activityContext = this.context
    // With FLAG_UPDATE_CURRENT, an existing pending intent with request code 3 is reused but takes
    // the new extras.
    val pendingIntent = PendingIntent.getService(
      activityContext,
      conversationIndex,
      conversationIntent,
      PendingIntent.FLAG_UPDATE_CURRENT
    )


    val title = activityContext.getString(R.string.string_be_your_friend)

    val notifyId: Int = conversationIndex
    // The title argument is empty, so the string becomes the content text and ticker, and no
    // content title is set.
    showNotification(activityContext, "frirends", notifyId, "", title, pendingIntent)

  }

  override fun onFriendListUpdate(list: List<String>?) {
    Logger.d("====================onFriendListUpdate======================" + list)
  }

  fun initialize(
    applicationContext: Context,
    icon: Int,
    mainIntent: Intent,
    conversationIntent: Intent,
    canNotifyCheck: (() -> Boolean)?,
    digestFunction: ((Int, Message) -> String)?
  ) {
    this.canNotify = canNotifyCheck;
    this.digestProvider = digestFunction;

    this.smallIcon = icon;
    this.context = applicationContext
    this.conversationIntent = conversationIntent

    // Listeners are registered only here, so no callback can reach the lateinit fields before they
    // are assigned.
    ChatManager.Instance().addOnReceiveMessageListener(this)
    ChatManager.Instance().addFriendUpdateListener(this)

    val lifecycleOwner = ProcessLifecycleOwner.get()
    // A newly added lifecycle observer is brought up to the current state, so calling initialize
    // while the app is already visible runs onForeground at once.
    lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
      @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
      fun onBackground() {
        // 1. 更新状态：切到后台
        // 直接赋值给变量
        inBackground = true;

        ChatManager.Instance().enterBackground()
      }

      @OnLifecycleEvent(Lifecycle.Event.ON_START)
      fun onForeground() {
        // Returning to the foreground removes every shown notification and resets the conversation
        // indices.
        cancelAllNotifications(applicationContext)

        // 1. 更新状态：切回前台
        // 直接赋值给变量
        inBackground = false;

        val manager = ChatManager.Instance()

        val userId = manager.token
        // connect is called only when both the user id and the token are non-empty.
        if (!userId.isNullOrEmpty()) {
          val token = manager.userId
          if (!token.isNullOrEmpty()) {
            manager.connect(token, userId)
          }
        }
      }
    })

    // The system keeps a channel's sound and vibration from its first creation, so later
    // preference changes do not alter this channel; below Android O there are no channels and the
    // defaults set in showNotification apply.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val preference = ImSettingPreference.getInstance()
      val channel = NotificationChannel(channelId, "message notify", NotificationManager.IMPORTANCE_HIGH)
      val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        channel.setAllowBubbles(true)
      }
      channel.enableLights(true)
      channel.lightColor = Color.GREEN
      channel.setShowBadge(true)

      channel.enableVibration(preference.isVibrationEnabled())
      if (preference.isSoundEnabled()) {
        channel.setSound(uri, AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
      } else {
        // A null sound makes the channel silent.
        channel.setSound(null, null)
      }
      notificationManager.createNotificationChannel(channel)
    }
  }

  /**
   * A conversation's position in notifiedConversations is its request code and notification id,
   * except that positions from 3 on are moved up by one, since id 3 is the friend-request alert.
   * New messages in the same conversation replace its notification instead of stacking. The list
   * is cleared in cancelAllNotifications, so indices restart at 0 after each return to the
   * foreground.
   */
  private fun getConversationIndex(conversation: Conversation): Int {
    if (!this.notifiedConversations.contains(conversation)) {
      this.notifiedConversations.add(conversation)
    }

    val index = this.notifiedConversations.indexOf(conversation)
    return if (index >= 3) index + 1 else index
  }

  /**
   * Posting with an id already in use replaces that notification, which is how each conversation
   * keeps a single entry.
   */
  fun showNotification(
    context: Context, channelId: String?, id: Int, title: String, text: String, intent: PendingIntent
  ) {
    val preference: ImSettingPreference = ImSettingPreference.getInstance()
    val builder = NotificationCompat.Builder(context, this.channelId)

    builder.setSmallIcon(smallIcon)
    builder.setChannelId(this.channelId)
    builder.setPriority(NotificationCompat.PRIORITY_MAX)
    builder.setAutoCancel(true)
    // For example, sound on and vibration off gives DEFAULT_SOUND, and with both off
    // DEFAULT_LIGHTS is still set.
    if (preference.isSoundEnabled() && preference.isVibrationEnabled()) {
      builder.setDefaults(NotificationCompat.DEFAULT_ALL)
    } else if (preference.isSoundEnabled()) {
      builder.setDefaults(NotificationCompat.DEFAULT_SOUND)
    } else if (preference.isVibrationEnabled()) {
      builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE)
    } else {
      builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
    }

    builder.setTicker(text)
    builder.setContentIntent(intent)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      builder.setCategory(Notification.CATEGORY_MESSAGE)
    }
    // An empty title leaves the notification without a content title, as happens for the
    // friend-request alert.
    if (title.length > 0) {
      builder.setContentTitle(title)
    }

    builder.setContentText(text)
    builder.setPriority(NotificationCompat.PRIORITY_MAX)

    val notification = builder.build()
    // 使用标准 int id
    notificationManager.notify(id, notification)
  }


  /**
   * Returns a filtered copy and leaves the caller's list untouched.
   */
  fun filterStaleMessages(list: MutableList<Message>): MutableList<Message> {
    val statusList: MutableList<Message> = ArrayList()
    statusList.addAll(list)
    val now: Long = System.currentTimeMillis()
    val manager = ChatManager.Instance()
    val startupTimestamp = manager.serverDeltaTime
    val iterator = statusList.iterator()
    while (iterator.hasNext()) {
      // 屏蔽掉 App 每次上次消息时可能出现的历史记忆消息
      val message: Message = iterator.next()
      // A message is kept only if it is persisted and no more than 10000 ms older than now once
      // its server time is corrected by serverDeltaTime. For example, with now 100000 and delta 0,
      // serverTime 95000 gives 5000 and is kept, while serverTime 80000 gives 20000 and is
      // dropped.
      if (message.content.persistFlag == PersistFlag.No_Persist || now - (message.serverTime - startupTimestamp) > 10000) {
        iterator.remove()
      }
    }
    return statusList
  }

  fun cancelAllNotifications(context: Context) {
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // cancelAll also removes the friend-request alert with id 3.
    manager.cancelAll()
    notifiedConversations.clear()
  }

  fun notifyMessages(context: Context, messagesList: MutableList<Message>?) {
    if (messagesList.isNullOrEmpty()) {
      return
    }

    val wfc = ChatManager.Instance()
    // Nothing is posted while push is disabled.
    if (wfc.isPushDisabled()) {
      return
    }

    val isHiddenDetail: Boolean = wfc.isHiddenNotificationDetail()
    // Skipped messages are content type 90, received-money content and sent messages; because &&
    // binds tighter than ||, messages in the currently open conversation are skipped only while
    // the app is in the foreground.
    for (message in messagesList) {

      // 屏蔽掉一些不想要参与通知栏的消息类型
      if (message.content.type == 90 || message.content is ReceiveMoneyMessageContent || StMessageManager.currentConversation == message.conversation && !inBackground || message.direction == MessageDirection.Send) {
        continue
      }

      // Only counted persistent messages and recalls are notified. The !! below throws if
      // ChatManager has no conversation record.
      if (message.content.persistFlag == PersistFlag.Persist_And_Count || message.content is RecallMessageContent) {
        // 获取消息会话的设置信息
        val info: ConversationInfo = wfc.getConversation(message.conversation)!!
        if (info.isSilent) { // 如果用户设置了当前会话处于静默状态，就不再进行后续步骤
          continue
        }
        var digest: String? = digestProvider?.invoke(message.content.type, message)
        // The fallback runs when no provider is set or it returned an empty string; it prefers the
        // push content, or the fixed text when details are hidden, and then the content's own
        // digest.
        if (digestProvider == null || digest.isNullOrEmpty()) {
          val text: String? = message.content.pushContent
          digest = if (isHiddenDetail) "new message" else text
          if (digest.isNullOrEmpty()) {
            digest = message.content.digest(message)
          }
          val unread: Int = wfc.getUnreadCount(message.conversation).unread
          // For example, 4 unread with digest Hello gives [4]Hello; the count prefix is added only
          // on this fallback path.
          if (unread > 1) {
            digest = "[$unread]$digest"
          }
        }
        val conversation: Conversation = message.conversation
        // Single chats use the sender's display name, groups use the name from GroupManager when
        // group info exists, and other types use a fixed text.
        val title: String = if (StConversationManager.run { conversation.isSingle() }) {
          val source = wfc.getUserDisplayName(wfc.getUserInfo(message.sender, false))
          if (TextUtils.isEmpty(source)) "new message" else source
        } else if (conversation.type === Conversation.ConversationType.Group) {
          val info = wfc.getGroupInfo(conversation.target, true)
          if (info == null) "group chat" else GroupManager.getGroupName(
            conversation.target
          )
        } else {
          "new message"
        }

        // Pending-intent matching ignores extras, so only the distinct request code keeps each
        // conversation's pending intent separate, and FLAG_UPDATE_CURRENT refreshes its
        // conversation extra.
        conversationIntent.removeExtra("FriendRequest")
        conversationIntent.putExtra("conversation", message.conversation)
        val conversationIndex = getConversationIndex(conversation)
        val activityContext = context
        val pendingIntent = PendingIntent.getService(
          activityContext,
          conversationIndex,
          conversationIntent,
          PendingIntent.FLAG_UPDATE_CURRENT
        )
        showNotification(
          activityContext,
          "tmm notification tag",
          conversationIndex,
          title,
          digest ?: "",
          pendingIntent
        )
      }
    }
  }

  override fun onReceiveMessage(
    messagesList: MutableList<Message>?,
    hasMore: Boolean
  ) {

    Logger.d("====================im notify message======================" + inBackground + " " + messagesList?.size)

    // Batches are dropped unless the idle preference reports true.
    if (!ImSettingPreference.getInstance().isChatManagerIdle()) {
      return
    }

    // 如果设置了自定义过滤器，并且返回 false 说明要拦截，直接 return 掉
    if (canNotify != null && !canNotify!!()) {
      return;
    }

    if (inBackground) {
      // A null list returns without notifying.
      val messagesList = this.filterStaleMessages(messagesList ?: return)
      this.notifyMessages(context, messagesList)
    } else {
      val messagesList = this.filterStaleMessages(messagesList ?: return)
      this.notifyMessages(context, messagesList)
    }
  }

  /**
   * inBackground lives in the companion, so every instance shares it; the lifecycle observer and
   * setInBackground both write it.
   */
  companion object BackgroundState {
    private var inBackground: Boolean = false

    fun setInBackground(isInBackground: Boolean) {
      inBackground = isInBackground
    }

    // 获取当前的前后台状态
    fun isInBackground(): Boolean {
      return inBackground
    }

    fun clearBadge() {
      // Id 3 is the friend-request notification id used in onFriendRequestUpdate.
      NotificationUtils.cancel(3)
    }
  }
}
