/*
 * Drives the red packet flow end to end against the test server: each test signs a user in, funds
 * the balance, opens a chat, then uses form and pay to fill the packet form and the payment sheet.
 * After paying, the test checks three places: the IM message in the receiver's mailbox, the packet
 * record kept by RedPacketEndpoints, and the payer's balance and money ledger. form must run
 * before pay, because pay uses the fields and the edit fragment of the screen that form returns. A
 * wrong password must leave the balance and the mailboxes untouched.
 */
package com.dorvolor.im.chat.packet

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.SignedIn.says
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.im.chat.group.Groups
import com.dorvolor.im.mine.pay.PaymentFragment
import com.dorvolor.im.style.widget.FillBlankView
import com.dorvolor.server.Money
import com.dorvolor.server.RedPacketEndpoints
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

/** J43: a red packet from the chat's "more" panel, paid from the balance with the payment password, sent as an IM message. */
@RunWith(RobolectricTestRunner::class)
class SendRedPacketTest {
    @Before
    fun setUp() {
        // Only reads the server property, so whatever its getter builds is in place before the
        // test signs anyone in.
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /** The red packet form from [chat]'s "more" panel, once its limits have loaded (it fills its bottom line with them), as a person sees it before typing. */
    private fun form(chat: ChatActivity): SendRedPacketContainerActivity {
        val send = Packets.more(chat, R.string.string_red_packet_title, SendRedPacketContainerActivity::class.java)
        // An empty bottom line means the limits have not arrived yet; takeIf turns that into null,
        // and waitFor keeps waiting until the text is there.
        SignedIn.waitFor("the limits") { send.findViewById<TextView>(R.id.bottomText).text.takeIf { it.isNotEmpty() } }
        return send
    }

    /** Types the amount and wishes, taps send and enters [password] in the pay sheet the app shows. */
    private fun pay(send: SendRedPacketContainerActivity, amount: String, password: String) {
        send.findViewById<EditText>(R.id.redPacketAmountEdt).setText(amount)
        send.findViewById<EditText>(R.id.textTv).setText("For lunch")
        send.findViewById<View>(R.id.sendBtn).performClick()
        // The pay sheet is a child of this edit fragment, so the "PaymentFragment" tag is looked
        // up in the edit fragment's child fragment manager.
        val edit = send.supportFragmentManager.findFragmentById(R.id.editRedPacketFragment)!!
        // The sheet appears only after the tap has been handled, so its password field is awaited
        // rather than read at once; the whole password is set in one go and no further tap
        // follows.
        SignedIn.waitFor("the pay sheet") {
            (edit.childFragmentManager.findFragmentByTag("PaymentFragment") as? PaymentFragment)?.view?.findViewById<FillBlankView>(R.id.passwordEdt)
        }.setText(password)
    }

    @Test
    fun aRedPacketIsPaidFromTheBalanceAndReachesTheFriend() {
        val me = SignedIn.user("5553001", "Ann")
        val bob = SignedIn.user("5553002", "Bob", store = false)
        // Gives Ann a balance of 50.00 to pay from; Bob's message creates the chat with Bob that
        // Packets.chat then opens by name.
        Packets.fund(me, "50.00")
        says(bob, me, "Hi Ann")
        val chat = Packets.chat(SignedIn.main(), "Bob")
        val send = form(chat)
        // a one-to-one packet has no number of packets to type
        assertEquals(View.GONE, send.findViewById<View>(R.id.quantilyNumberEdt).visibility)
        // The typed 12.5 is stored with two decimals: the server record holds 12.50, and the
        // balance drops from 50.00 to 37.50.
        pay(send, "12.5", "135790")
        // The form finishes itself once payment succeeds, and the test uses that as the sign that
        // the server accepted it.
        SignedIn.waitFor("the packet paid") { send.isFinishing.takeIf { it } }
        Packets.result(send, chat)

        val packet = SignedIn.waitFor("the red packet at Bob's") { Packets.mail(bob, 1001).firstOrNull() }
        // The server state is locked while reading so the packet map is not read mid-update;
        // single() also fails if Ann sent more than one packet.
        val onServer = synchronized(TestServer.server.state) { RedPacketEndpoints.packets(TestServer.server).byId.values.single { it.senderId == me.id } }
        // The message's binary part carries the server's packet id, which ties the chat message to
        // the stored packet.
        assertEquals(listOf(onServer.id, "For lunch"), listOf(packet.getJSONObject("binary").getString("_id"), packet.getJSONObject("binary").getString("text")))
        assertEquals(listOf(bob.id, BigDecimal("12.50"), "For lunch"), listOf(onServer.targetId, onServer.money, onServer.remark))
        assertEquals(BigDecimal("37.50"), Packets.balance(me))
        val bill = Money.entries(TestServer.server, me.id!!).first()
        assertEquals(listOf(Money.RED_PACKET_OUT, BigDecimal("12.50")), listOf(bill.act, bill.amount))
        SignedIn.row(chat.findViewById(R.id.chatMessageListView), "For lunch")
    }

    @Test
    fun aGroupRedPacketIsSentInTheNumberOfSharesTyped() {
        val me = SignedIn.user("5553021", "Ann")
        val bob = SignedIn.user("5553022", "Bob", store = false)
        val carl = SignedIn.user("5553023", "Carl", store = false)
        val group = Groups.madeBy(bob, bob, "Lunch club", me, carl)
        Packets.fund(me, "50.00")
        val main = SignedIn.main()
        Groups.known(group)
        // Bob posts a group message straight to the IM server, so the group chat exists for Ann
        // before Packets.chat looks for it by name.
        TestServer.server.imPost(bob.id!!, """{"kind":"message","to":["${me.id}","${carl.id}"],"type":1,"target":"$group","line":0,"payload":{"type":1,"searchableContent":"Lunch?"}}""")
        val chat = Packets.chat(main, "Lunch club")
        val send = form(chat)
        // The number field only appears for groups; 3 shares of an amount of 3 should add up to
        // 3.00 on the server.
        send.findViewById<EditText>(R.id.quantilyNumberEdt).setText("3")
        pay(send, "3", "135790")
        SignedIn.waitFor("the packet paid") { send.isFinishing.takeIf { it } }
        Packets.result(send, chat)

        SignedIn.waitFor("the red packet at Carl's") { Packets.mail(carl, 1001).firstOrNull() }
        val onServer = synchronized(TestServer.server.state) { RedPacketEndpoints.packets(TestServer.server).byId.values.single { it.senderId == me.id } }
        // The shares are summed with BigDecimal add to give 3.00, the amount typed, and the
        // balance then reads 50.00 − 3.00 = 47.00.
        assertEquals(listOf(2, group, 3, BigDecimal("3.00")), listOf(onServer.type, onServer.targetId, onServer.count, onServer.shares.fold(BigDecimal.ZERO, BigDecimal::add)))
        // Bob also gets exactly one packet message, so the packet went to the group once and not
        // once per member.
        assertEquals(1, Packets.mail(bob, 1001).size)
        assertEquals(BigDecimal("47.00"), Packets.balance(me))
    }

    @Test
    fun aWrongPaymentPasswordIsRefusedAndNothingIsSent() {
        val me = SignedIn.user("5553011", "Ann")
        val bob = SignedIn.user("5553012", "Bob", store = false)
        Packets.fund(me, "50.00")
        says(bob, me, "Hi Ann")
        val chat = Packets.chat(SignedIn.main(), "Bob")
        val send = form(chat)
        pay(send, "5", "111111")
        // The toast text is read from the app's own toast view when it has one, otherwise from the
        // plain toast text; empty text counts as not yet shown.
        val toast = SignedIn.waitFor("the refusal") {
            (ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text ?: ShadowToast.getTextOfLatestToast())
                ?.toString()?.takeIf { it.isNotEmpty() }
        }
        assertEquals(Money.WRONG_PASSWORD_MSG, toast)
        // After the refusal the form stays open, and the balance and Bob's mailbox show that no
        // money moved and no packet was sent.
        assertFalse(send.isFinishing)
        assertEquals(BigDecimal("50.00"), Packets.balance(me))
        assertEquals(0, Packets.mail(bob, 1001).size)
    }
}
