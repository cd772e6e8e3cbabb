/*
 * Drives the signed-in user through sharing four cards (a news page, a nearby business detail, a
 * mini program and a moment) from their own screens to the peer. It then checks that the cards
 * reach the peer's mailbox in the order they were sent, and that tapping each one in the chat
 * opens the matching screen with the right extra. post injects a raw card message from the peer,
 * and sheet waits for a share dialog to be laid out. sendToBob walks the share sheet, the forward
 * screen and the confirm popup in turn. tapCard finds a card row, clicks it and returns the Intent
 * it started. Each share waits for the forward screen to finish before the next one begins, which
 * is what makes the mailbox order predictable.
 */
package com.dorvolor.im.chat.cards

import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.api.entity.applets.AppletsEntity
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.SignedIn.says
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.actions.ChatScreen
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.im.chat.ui.forward.ForwardMessageToSomeBodyActivity
import com.dorvolor.im.discover.Discover
import com.dorvolor.im.discover.applets.AppletsActivity
import com.dorvolor.im.discover.nearby.NearbyDetailActivity
import com.dorvolor.im.main.WebViewActivity
import com.dorvolor.im.moments.Moments
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J27: cards shared from their screens (news page, nearby detail, mini program, moment menu) arrive and open those screens (a received location: ChatLocationTest). */
@RunWith(RobolectricTestRunner::class)
class RichCardsTest {
    @Before fun setUp() { TestServer.server }
    @After fun tearDown() = WorkManagerReset.reset()

    /**
     * The card's own JSON goes into binaryContent as Base64 with NO_WRAP, so no line break lands
     * inside the JSON string, and text becomes searchableContent. Because text is pasted in
     * unescaped, it must hold no quote or backslash.
     */
    private fun post(from: UserEntity, to: UserEntity, type: Int, text: String, json: String) =
        SignedIn.sends(from, to, """{"type":$type,"searchableContent":"$text","binaryContent":"${Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP)}"}""")

    /** The share sheet [tag] that [screen] shows, laid out. */
    private fun sheet(screen: FragmentActivity, tag: String): View {
        // A null from the fragment manager keeps waitFor polling until a DialogFragment has been
        // added under tag.
        val dialog = SignedIn.waitFor("the share sheet") { screen.supportFragmentManager.findFragmentByTag(tag) as DialogFragment? }
        // The decor view is laid out on every try. A sheet without an rvTopOperate list counts as
        // ready at once through the elvis 1, while a sheet with one waits until the list has at
        // least one child, so that its first item can be clicked.
        return SignedIn.waitFor("its views") { dialog.dialog?.window?.decorView?.also { SignedIn.layout(it) }?.takeIf { (it.findViewById<RecyclerView>(R.id.rvTopOperate)?.childCount ?: 1) > 0 } }
    }

    /** "Send to friends" from a share sheet, then Bob in the forward screen, and Send. */
    private fun sendToBob(screen: FragmentActivity, tag: String) {
        SignedIn.pause()
        // Taps the first item of the sheet's top list; sheets without that list offer
        // tvAppletsSend instead.
        sheet(screen, tag).run { findViewById<RecyclerView>(R.id.rvTopOperate)?.getChildAt(0) ?: findViewById(R.id.tvAppletsSend) }.performClick()
        val forward = SignedIn.opened(ForwardMessageToSomeBodyActivity::class.java)
        // Scans the bound rows of recent chats for the one named Bob. The result stays null until
        // that row is bound, so waitFor retries.
        SignedIn.waitFor("Bob in the recent chats") {
            val list = forward.findViewById<RecyclerView>(R.id.rvRecentChatList)
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tvName).text == "Bob" }
        }.performClick()
        // The confirm button lives in a popup window, so it is reached through the app's latest
        // popup rather than the activity's views.
        SignedIn.waitFor("the confirm dialog") { ChatScreen.app.latestPopupWindow?.contentView?.findViewById<View>(R.id.confirmBtn) }.performClick()
        // takeIf turns false into null, so waitFor keeps polling until the forward screen is
        // finishing.
        SignedIn.waitFor("the forward sent") { forward.isFinishing.takeIf { it } }
    }

    /** Taps the card of [type] in the chat ([out]going or not) [taps] times at once and returns the screen it opens. */
    private fun tapCard(chat: ChatActivity, type: Int, out: Boolean = true, taps: Int = 1) = SignedIn.pause().let {
        // Picks the first item with that type and direction. indexOfFirst gives -1 while no such
        // item exists, and takeIf maps that to null, so the wait goes on.
        val i = SignedIn.waitFor("the card $type") { ChatScreen.items(chat).indexOfFirst { it.messageType == type && it.isOutMessage == out }.takeIf { it >= 0 } }
        val list = chat.findViewById<RecyclerView>(R.id.chatMessageListView)
        // Scrolls on every try because the RecyclerView only binds holders near the visible range.
        // All taps land before any Intent is read, so a double tap that started two screens would
        // leave a second Intent queued.
        SignedIn.waitFor("its row") { list.scrollToPosition(i); list.findViewHolderForAdapterPosition(i)?.itemView }.findViewById<View>(R.id.messageContainerView).run { repeat(taps) { performClick() } }
        // The value of the let block, and so of tapCard, is whatever next returns; callers read
        // extras from it as the Intent the taps started.
        SignedIn.next()
    }

    @Test
    fun sharedCardsArriveAndOpenTheirScreens() {
        val me = SignedIn.user("5557271", "Ann")
        val bob = SignedIn.user("5557272", "Bob", store = false)
        val cafe = Discover.onServer { business(category("Card cafes"), "Card Cafe", 41.001, 29.0, address = "1 Sea Road") }
        val game = Discover.onServer { applet("Word Game", "https://game.example/") }
        val moment = Moments.post(bob, "Bob shares a view")
        says(bob, me, "Look")
        // The news card comes from the peer, so it is an incoming message and is tapped below with
        // out = false.
        post(bob, me, 3001, "Sea news", """[{"imageUrl":"","linkUrl":"https://news.example/1","title":"Sea news"}]""")
        val main = SignedIn.main()
        val chat = ChatScreen.open(main, "Bob")

        // the news opens in the page that shares it on
        val page = SignedIn.opened(WebViewActivity::class.java, tapCard(chat, 3001, out = false))
        // The page's URL comes from the card's linkUrl.
        assertEquals("https://news.example/1", page.intent.getStringExtra(WebViewActivity.URL))
        page.findViewById<View>(R.id.ivShare).performClick()
        sendToBob(page, "com.dorvolor.im.main.NewsOperateDialogFragment")

        // the detail asks for a location fix before it loads
        Discover.allowLocation()
        Discover.fixAt(41.0, 29.0)
        NearbyDetailActivity.start(main, cafe.id, cafe.name)
        val detail = SignedIn.opened(NearbyDetailActivity::class.java)
        // The address shows only once the detail has loaded, which needs the permission and the
        // fix granted just above.
        SignedIn.waitFor("the detail") { detail.findViewById<TextView>(R.id.nearbyAddress).text.takeIf { it.contains("1 Sea Road") } }
        detail.findViewById<View>(R.id.titleMenu).performClick()
        sendToBob(detail, "com.dorvolor.im.discover.nearby.NearbyOperateDialogFragment")

        AppletsActivity.start(main, AppletsEntity(game.id, game.name, game.icon, game.linkUrl, game.id))
        val applet = SignedIn.opened(AppletsActivity::class.java)
        applet.findViewById<View>(R.id.ivAppletsMenu).performClick()
        sendToBob(applet, "com.dorvolor.im.discover.applets.AppletsMenuFragment")

        // The feed is taken from the first page of the Moments tab, where the peer's post is
        // listed.
        val feed = Moments.page(Moments.tab(main), 0).requireView().findViewById<RecyclerView>(R.id.momentRecyclerView)
        SignedIn.pause()
        Moments.row(feed, "Bob shares a view").findViewById<View>(R.id.moreButton).performClick()
        sendToBob(main, "com.dorvolor.im.moments.list.MomentOperateDialogFragment")

        // The card types in the order the four shares were sent: news, nearby, mini program,
        // moment.
        val cards = listOf(3001, 4002, 1015, 4001)
        // Other messages, such as the plain greeting, are filtered out. Comparing whole lists
        // checks both that every card is present and that they arrived in order.
        SignedIn.waitFor("the cards at Bob's") { ChatScreen.mailbox(bob).map { it.getInt("type") }.filter { it in cards }.takeIf { it == cards } }
        val nearby = ChatScreen.mailbox(bob).first { it.getInt("type") == 4002 }
        // Decodes the nearby card's payload the same way post encodes one, then reads its adr
        // field.
        assertEquals("1 Sea Road", JSONObject(String(Base64.decode(nearby.getString("binaryContent"), Base64.NO_WRAP))).getString("adr"))
        // These cards are the user's own forwards, so tapCard's default out = true finds the sent
        // copies in the open chat.
        assertEquals(cafe.id, tapCard(chat, 4002).getStringExtra("NEARBY_ID"))
        assertEquals(game.linkUrl, tapCard(chat, 1015).getParcelableExtra<AppletsEntity>("APPLETS")!!.linkUrl)
        // a double tap opens the moment once
        assertEquals(moment.id, tapCard(chat, 4001, taps = 2).getStringExtra("MOMENT_ID"))
        // Nothing else was started, so the second tap of the double tap opened no second screen.
        assertNull(ChatScreen.app.nextStartedActivity)
    }
}
