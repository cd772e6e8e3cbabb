/*
 * A Robolectric test of the red packet history. Ann first sends a 2.00 packet that Bob opens, then
 * receives Bob's 5.00 packet and opens it in the chat. From its detail screen she reaches
 * RedPacketHistoryActivity, which lists what she received. The bottom sheet menu from the toolbar
 * cancels without changing the list, or switches it to the packets she sent.
 */
package com.dorvolor.im.chat.packet

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.dialog.DialogBottomSheetRedPacketHistoryMenus
import com.dorvolor.im.chat.group.Groups
import com.dorvolor.server.RedPacketEndpoints
import com.google.android.material.appbar.MaterialToolbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J45: the red packet history, reached from a packet's detail screen, with its menu (received / sent). */
@RunWith(RobolectricTestRunner::class)
class RedPacketHistoryTest {
    private val server get() = TestServer.server

    @Before
    fun setUp() {
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /**
     * Triggers the toolbar's more action, then waits for the bottom sheet's view and pauses before
     * returning it for a tap.
     */
    private fun menu(history: RedPacketHistoryActivity): View {
        history.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.more, 0)
        return SignedIn.waitFor("the history menu") {
            history.supportFragmentManager.fragments.filterIsInstance<DialogBottomSheetRedPacketHistoryMenus>().firstOrNull()?.view
        }.also { SignedIn.pause() }
    }

    @Test
    fun theHistoryListsWhatWasTakenAndItsMenuSwitchesToWhatWasSent() {
        val me = SignedIn.user("5553201", "Ann")
        val bob = SignedIn.user("5553202", "Bob", store = false)
        Packets.fund(bob, "20.00")
        Packets.fund(me, "10.00")
        // Sent and opened entirely on the server, this gives Ann one sent packet, 2.00 with its
        // single share taken.
        synchronized(server.state) { RedPacketEndpoints.openAs(server, bob.id!!, RedPacketEndpoints.sendAs(server, me.id!!, bob.id!!, "2.00").id) }
        val main = SignedIn.main()
        // The 5.00 from Bob becomes the received entry once it is opened.
        Packets.sent(bob, me.id!!, "5.00", 1, "Thanks")
        val chat = Packets.chat(main, "Bob")
        val detail = Packets.open(chat, "Thanks")
        detail.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.history, 0)
        val history = SignedIn.opened(RedPacketHistoryActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.redPacketListView)
        val received = SignedIn.waitFor("the received packet") { Packets.shown(list).takeIf { rows -> rows.any { it.startsWith("Bob") } } }
        assertTrue(received.toString(), received.any { it.contains("5.00") })

        menu(history).findViewById<View>(R.id.cancelBtn).performClick()
        SignedIn.settle()
        // Cancelling the menu leaves the received list exactly as it was.
        assertEquals(received, Packets.shown(list))

        menu(history).findViewById<View>(R.id.myPaymentsBtn).performClick()
        val sent = SignedIn.waitFor("the sent packets") {
            Packets.shown(list).takeIf { rows -> rows.any { it.startsWith(history.getString(R.string.string_normal_kese)) } }
        }
        // "1/1" shows that the single share of the 2.00 packet was taken.
        assertTrue(sent.toString(), sent.any { it.contains("2.00") && it.contains("1/1") })
        assertEquals(history.getString(R.string.string_sent_packets), history.findViewById<TextView>(R.id.toolbarTitle).text.toString())
    }
}
