/*
 * Robolectric tests of opening red packets from the chat. Packets are created on the server for
 * the sender and announced with a posted IM message, then tapped in Ann's chat to get the
 * wait-open dialog, the detail screen or the expired dialog. Opens by other users go straight to
 * RedPacketEndpoints under the server's state lock. Balances are checked on the server after each
 * step.
 */
package com.dorvolor.im.chat.packet

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.SignedIn.says
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.group.Groups
import com.dorvolor.server.RedPacketEndpoints
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/** J44: opening a red packet from the chat: the wait-open dialog, the take, the detail screen; an expired one. */
@RunWith(RobolectricTestRunner::class)
class OpenRedPacketTest {
    private val server get() = TestServer.server

    @Before
    fun setUp() {
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun aGroupPacketIsSplitBetweenThoseWhoOpenItAndTheSharesAddUp() {
        val me = SignedIn.user("5553101", "Ann")
        val bob = SignedIn.user("5553102", "Bob", store = false)
        val carl = SignedIn.user("5553103", "Carl", store = false)
        // Bob makes the group with himself, Ann and Carl as members.
        val group = Groups.madeBy(bob, bob, "Lunch club", me, carl)
        Packets.fund(bob, "20.00")
        val main = SignedIn.main()
        Groups.known(group)
        // 3.00 split into 3 shares. Bob's 20.00 drops to 17.00 when it is sent.
        val packet = Packets.sent(bob, group, "3.00", 3, "Lucky draw", bob, me, carl)
        // Carl takes his share on the server before Ann sees the packet, so the detail later lists
        // two takers.
        synchronized(server.state) { RedPacketEndpoints.openAs(server, carl.id!!, packet.id) }
        val chat = Packets.chat(main, "Lunch club")
        Packets.tap(chat, "Lucky draw")
        val dialog = SignedIn.waitFor("the wait-open dialog") {
            (chat.supportFragmentManager.findFragmentByTag("RedPacketWaitOpenFragment") as? RedPacketWaitOpenFragment)?.view
        }
        assertEquals("Lucky draw", dialog.findViewById<TextView>(R.id.redPacketRemark).text.toString())
        SignedIn.pause()
        dialog.findViewById<View>(R.id.redPacketButtonBg).performClick()
        val detail = SignedIn.opened(RedPacketDetailActivity::class.java)
        SignedIn.row(detail.findViewById(R.id.redPacketListView), "Carl")
        SignedIn.row(detail.findViewById(R.id.redPacketListView), "Ann")
        // the summary and each take once: no later page is asked for again
        SignedIn.settle()
        // The summary row plus Carl's and Ann's takes makes 3 items. The count is checked after
        // settling, so a repeated page load would show as extra rows.
        assertEquals(3, detail.findViewById<RecyclerView>(R.id.redPacketListView).adapter!!.itemCount)
        // Ann's take sends a type-1002 message to the sender, Bob.
        SignedIn.waitFor("the take message at Bob's") { Packets.mail(bob, 1002).firstOrNull() }

        // Bob takes the last share. Then all three shares sum to 3.00, Ann and Carl hold exactly
        // their share, and Bob holds 17.00 plus his.
        synchronized(server.state) { RedPacketEndpoints.openAs(server, bob.id!!, packet.id) }
        val shares = packet.takes.associate { it.userId to it.money }
        assertEquals(setOf(me.id, bob.id, carl.id), shares.keys)
        assertEquals(BigDecimal("3.00"), shares.values.fold(BigDecimal.ZERO, BigDecimal::add))
        assertEquals(listOf(shares[me.id], shares[carl.id], BigDecimal("17.00").add(shares[bob.id])),
            listOf(Packets.balance(me), Packets.balance(carl), Packets.balance(bob)))
    }

    @Test
    fun aOneToOnePacketOpenedShowsItsSummaryOnTheDetail() {
        val me = SignedIn.user("5553121", "Ann")
        val bob = SignedIn.user("5553122", "Bob", store = false)
        Packets.fund(bob, "20.00")
        val main = SignedIn.main()
        // One share of 9.40 to Ann, who starts at 0, so after opening she holds 9.40.
        Packets.sent(bob, me.id!!, "9.40", 1, "For you")
        val chat = Packets.chat(main, "Bob")
        val detail = Packets.open(chat, "For you")
        SignedIn.row(detail.findViewById(R.id.redPacketListView), "For you")
        SignedIn.settle()
        // The summary row is looked up again after settling, to show that it is still there once
        // loading ends.
        SignedIn.row(detail.findViewById(R.id.redPacketListView), "For you")
        assertEquals(BigDecimal("9.40"), Packets.balance(me))
    }

    @Test
    fun anExpiredPacketCannotBeOpenedAndGoesBackToItsSender() {
        val me = SignedIn.user("5553111", "Ann")
        val bob = SignedIn.user("5553112", "Bob", store = false)
        Packets.fund(bob, "20.00")
        says(bob, me, "Hi Ann")
        val main = SignedIn.main()
        val timeout = server.settings.redEnvTimeoutSeconds
        // A timeout of 0 makes the packet expire as soon as it is sent. The finally block restores
        // the setting on the shared server for later tests.
        server.settings.redEnvTimeoutSeconds = 0
        try {
            Packets.sent(bob, me.id!!, "5.00", 1, "Too late")
        } finally {
            server.settings.redEnvTimeoutSeconds = timeout
        }
        // Bob's 20.00 minus the 5.00 sent.
        assertEquals(BigDecimal("15.00"), Packets.balance(bob))
        val chat = Packets.chat(main, "Bob")
        Packets.tap(chat, "Too late")
        val dialog = SignedIn.waitFor("the expired dialog") {
            chat.supportFragmentManager.fragments.filterIsInstance<RedPacketExpiredFragment>().firstOrNull()?.view
        }
        assertEquals(chat.getString(R.string.red_packet_expired), dialog.findViewById<TextView>(R.id.redPacketRemark).text.toString())
        // Once the expired dialog has appeared, Bob is back at 20.00 and Ann has received nothing.
        assertEquals(BigDecimal("20.00"), Packets.balance(bob))
        assertEquals(BigDecimal("0.00"), Packets.balance(me))
    }
}
