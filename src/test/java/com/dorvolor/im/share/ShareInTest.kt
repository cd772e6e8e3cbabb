/*
 * Robolectric tests of how content shared into the app is handled. A plain-text send to
 * OuterShareActivity becomes a TextMessageContent offered to ForwardMessageToSomeBodyActivity, and
 * a web page opened in WebViewActivity can be sent on as ChannelNewsMessageContent. A share made
 * with no stored user leads to LoginActivity, and only single-item shares resolve to the app. Each
 * test touches TestServer first and resets WorkManager afterwards, and SignedIn supplies the user
 * and the intents of the activities started.
 */
package com.dorvolor.im.share

import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.message.ChannelNewsMessageContent
import com.dorvolor.im.main.NewsOperateDialogFragment
import com.dorvolor.im.main.WebViewActivity
import cn.wildfirechat.message.Message
import com.dorvolor.api.UserDataManager
import cn.wildfirechat.message.TextMessageContent
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.ui.forward.ForwardMessageToSomeBodyActivity
import com.dorvolor.im.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareInTest {

    @Before
    fun setUp() {
        // The value is unused; only the access matters, and it happens before each test runs.
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /**
     * The type defaults to text/plain; for example, send("<b>hi</b>", "text/html") is the case the
     * first test expects to be offered nowhere.
     */
    private fun send(text: String, type: String = "text/plain") = Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_TEXT, text)

    private fun share(text: String): Intent {
        // setup() creates, starts and resumes the activity, so the share is handled before the
        // next intent is read.
        Robolectric.buildActivity(OuterShareActivity::class.java, send(text)).setup()
        return SignedIn.next()
    }

    @Test
    fun sharedTextIsOfferedForForwardingToAChat() {
        SignedIn.user("5550931", "Ann")
        val screen = Robolectric.buildActivity(OuterShareActivity::class.java, send("look at this")).setup()
        // Checks that the target is the forward screen, then unwraps the text. single() fails if
        // the intent carries more than one message.
        val forwarded = { next: Intent ->
            assertEquals(ForwardMessageToSomeBodyActivity::class.java.name, next.component!!.className)
            (next.getParcelableArrayExtra("message")!!.map { it as Message }.single().content as TextMessageContent).content
        }
        assertEquals("look at this", forwarded(SignedIn.next()))
        // a second share handed to the open screen is the one offered
        screen.newIntent(send("and this"))
        assertEquals("and this", forwarded(SignedIn.next()))
        // a text of another type with no file attached is offered nowhere, and the screen does not crash
        val crashes = ArrayList<Throwable>()
        // The thread's crash handler is swapped for one that collects errors, so a crash while
        // handling the HTML share shows up as a test failure.
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        thread.setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            screen.newIntent(send("<b>hi</b>", "text/html"))
            SignedIn.settle()
        } finally {
            // Restored in finally, so later code sees the original handler even if the share
            // throws.
            thread.uncaughtExceptionHandler = handler
        }
        assertEquals(emptyList<Throwable>(), crashes)
        // A null result means no activity was started at all.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun aWebPageIsShownAndSentOnAsChannelNews() {
        SignedIn.user("5550932", "Ann")
        val app = RuntimeEnvironment.getApplication()
        WebViewActivity.start(SignedIn.main(), "https://news.example/a", "Big news", "https://news.example/a.jpg", true)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val web = page.findViewById<ViewGroup>(R.id.webViewContainer).getChildAt(0) as WebView
        assertEquals("https://news.example/a", shadowOf(web).lastLoadedUrl)
        // Waits for the share button and clicks only once elapsedRealtime is past 600 ms, the
        // point the label ties to the debounce.
        SignedIn.waitFor("the debounce") { page.findViewById<View>(R.id.ivShare).takeIf { SystemClock.elapsedRealtime() > 600 } }.performClick()
        val sheet = SignedIn.waitFor("the share sheet") {
            (page.supportFragmentManager.findFragmentByTag(NewsOperateDialogFragment::class.java.name) as NewsOperateDialogFragment?)?.view
        }
        // Position 0 of the top row is the entry the label names as sending to friends.
        SignedIn.waitFor("send to friends") { sheet.findViewById<RecyclerView>(R.id.rvTopOperate).findViewHolderForAdapterPosition(0)?.itemView }.performClick()
        val next = SignedIn.waitFor("the forward screen") { shadowOf(app).nextStartedActivity }
        val news = (next.getParcelableArrayExtra("message")!!.single() as Message).content as ChannelNewsMessageContent
        // The single news item must carry the URL the page was opened with.
        assertEquals("https://news.example/a", news.messages!!.single().linkUrl)
    }

    @Test
    fun aShareBeforeLoggingInOpensTheLoginScreen() {
        // With user data cleared, the share goes to the login screen instead of the forward
        // screen.
        UserDataManager.getInstance().clearUserData()
        assertEquals(LoginActivity::class.java.name, share("hello").component!!.className)
    }

    /** A share of one item is offered to the app's share screen; a share of several, which it does not handle, is not. */
    @Test
    fun onlyASingleItemShareIsOfferedToTheApp() {
        val packages = RuntimeEnvironment.getApplication().packageManager
        // Lists the activity classes whose intent filters match the action with an image type.
        val offered = { action: String -> packages.queryIntentActivities(Intent(action).setType("image/*"), 0).map { it.activityInfo.name } }
        assertEquals(listOf(OuterShareActivity::class.java.name), offered(Intent.ACTION_SEND))
        assertEquals(emptyList<String>(), offered(Intent.ACTION_SEND_MULTIPLE))
    }
}
