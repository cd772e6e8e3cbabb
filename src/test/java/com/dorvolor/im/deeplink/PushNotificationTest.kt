/*
 * Tests of how pushes reach the app, all run against the shared TestServer. The first starts the
 * app through LauncherActivity and sends it to the background. A message from Bob must then raise
 * a notification, and replaying its tap through DeepLinkIntentService must open the chat. The
 * others check that DeepLinkChatActivity routes links by their "kye" extra, that the manifest
 * resolves Firebase's messaging action to StChatMessageReceiver, and that a new FCM token is
 * stored for the user on the IM server.
 */
package com.dorvolor.im.deeplink

import android.content.Intent
import android.app.NotificationManager
import android.content.Context
import cn.wildfirechat.model.Conversation
import cn.wildfirechat.remote.ChatManager
import com.dorvolor.im.LauncherActivity
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.android.sdk.notify.StNotificationManager
import com.dorvolor.im.base.app.StChatMessageReceiver
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.im.main.MainActivity
import com.dorvolor.server.ImEndpoints
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J06: a message that comes while the app is in the background is notified; tapping it opens the chat. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
    @Before
    fun setUp() {
        // Read only so the server exists before users are made.
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun aMessageInTheBackgroundIsNotifiedAndItsTapOpensTheChat() {
        val me = SignedIn.user("5550701", "Ann")
        val bob = SignedIn.user("5550702", "Bob", store = false)
        val app = RuntimeEnvironment.getApplication()
        // A device starts the manifest's providers with the process (androidx.startup: the process lifecycle); Robolectric only on first use.
        app.contentResolver.acquireContentProviderClient("com.dorvolor.im.androidx-startup")!!.close()
        // The launcher decides where to go next, and the intent it starts is reused below so
        // MainActivity gets the same extras.
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup()
        val next = SignedIn.waitFor("the main screen") { shadowOf(app).nextStartedActivity }
        // The launcher is torn down as a device would tear it down after handing off.
        launcher.pause().stop().destroy()
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        // The message below arrives over the IM connection, so the test waits for it to be
        // connected first.
        SignedIn.waitFor("the IM connection") { ChatManager.Instance().connectionStatus.takeIf { it == ChatManager.STATUS_CONNECTED } }
        // Pausing and stopping the only visible activity is what puts the app in the background.
        main.pause().stop()
        SignedIn.waitFor("the app in the background") { StNotificationManager.isInBackground().takeIf { it } }

        SignedIn.says(bob, me, "Are you there?")
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The first posted notification is the one the message raised.
        val shown = SignedIn.waitFor("the notification") { notifications.allNotifications.firstOrNull() }
        // "android.title" and "android.text" are the keys of Notification.EXTRA_TITLE and
        // EXTRA_TEXT.
        assertEquals("Bob", shown.extras.getString("android.title"))
        assertEquals("Are you there?", shown.extras.getCharSequence("android.text").toString())

        // The PendingIntent's shadow exposes the intent a tap would send.
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(DeepLinkIntentService::class.java.name, tap.component!!.className)
        // The tap is replayed by running the intent service directly with that intent, with flags
        // 0 and start id 1.
        Robolectric.buildIntentService(DeepLinkIntentService::class.java, tap).create().startCommand(0, 1)
        val opened = SignedIn.waitFor("the chat") { shadowOf(app).nextStartedActivity }
        assertEquals(ChatActivity::class.java.name, opened.component!!.className)
        assertEquals(Conversation(Conversation.ConversationType.Single, bob.id, 0), opened.getParcelableExtra<Conversation>("conversation"))
    }

    /** A push's deep link (its "kye" extra) opens the chat it names; a link of another kind opens the main screen. */
    @Test
    fun aDeepLinkOpensTheChatItNames() {
        val me = SignedIn.user("5550703", "Ann")
        val bob = SignedIn.user("5550704", "Bob", store = false)
        val app = RuntimeEnvironment.getApplication()
        SignedIn.main()
        // the push came with Bob's message, which the IM client has taken in
        SignedIn.says(bob, me, "Look at this")
        // A user info other than NullUserInfo shows that the IM client has taken in Bob's message.
        SignedIn.waitFor("Bob's message") { ChatManager.Instance().getUserInfo(bob.id, false).takeIf { it !is cn.wildfirechat.model.NullUserInfo } }
        // Builds DeepLinkChatActivity with the link as its "kye" extra and returns the activity it
        // starts.
        fun follow(link: String): Intent {
            Robolectric.buildActivity(DeepLinkChatActivity::class.java, Intent(app, DeepLinkChatActivity::class.java).putExtra("kye", link)).setup()
            return SignedIn.waitFor("the screen the link opens") { shadowOf(app).nextStartedActivity }
        }

        val chat = follow("app://deeplink.example/message?uid=${bob.id}&type=0")
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(Conversation(Conversation.ConversationType.Single, bob.id, 0), chat.getParcelableExtra<Conversation>("conversation"))
        // The same path and query on another scheme and host must fall back to the main screen.
        assertEquals(MainActivity::class.java.name, follow("https://elsewhere.example/message?uid=${bob.id}&type=0").component!!.className)
    }

    /** Firebase starts the app's messaging service with its event, which the package manager must lead to it. */
    @Test
    fun firebaseFindsTheAppsMessagingService() {
        val app = RuntimeEnvironment.getApplication()
        // Only services of this package are considered, as Firebase delivers its event to the app
        // itself.
        val found = app.packageManager.resolveService(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
        assertEquals(StChatMessageReceiver::class.java.name, found?.serviceInfo?.name)
    }

    /** FCM hands a signed-in user's new token to the app's messaging service, which passes it to the IM server. */
    @Test
    fun aNewTokenReachesTheImServer() {
        val me = SignedIn.user("5550705", "Ann")
        val app = RuntimeEnvironment.getApplication()
        // A device starts the manifest's providers with the process (FirebaseInitProvider sets FirebaseApp up); Robolectric only on first use.
        app.contentResolver.acquireContentProviderClient("com.dorvolor.im.firebaseinitprovider")!!.close()
        SignedIn.main()
        SignedIn.waitFor("the IM connection") { ChatManager.Instance().connectionStatus.takeIf { it == ChatManager.STATUS_CONNECTED } }
        // onNewToken is called straight on a created service, as FCM would call it.
        Robolectric.buildService(StChatMessageReceiver::class.java).create().get().onNewToken("fcm-token-7731")
        val device = SignedIn.waitFor("the token on the IM server") {
            // The server's devices are read under the lock on server.state and are keyed by user
            // id.
            synchronized(TestServer.server.state) { ImEndpoints.mail(TestServer.server).devices[me.id] }
        }
        assertEquals("fcm-token-7731" to 6, device)
    }
}
