/*
 * A Robolectric test of accepting a friend's money transfer. The transfer is created on the test
 * server as Bob, and a matching type-1003 IM message is posted so that the chat renders it. The
 * test taps the message, accepts it in TransferAccountInfoActivity, and checks the status, both
 * balances and the ledger entry. It then reopens the same transfer to check that the accept button
 * is gone and nothing is credited twice.
 */
package com.dorvolor.im.chat.packet

import android.util.Base64
import android.view.View
import android.widget.TextView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.SignedIn.says
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.group.Groups
import com.dorvolor.im.mine.transfer.TransferAccountInfoActivity
import com.dorvolor.server.Money
import com.dorvolor.server.TransferEndpoints
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

/** J47: a friend's transfer accepted from the chat (TransferAccountInfoActivity); the balances move, and it cannot be accepted twice. */
@RunWith(RobolectricTestRunner::class)
class AcceptTransferTest {
    /**
     * A getter, so each use reads the current TestServer.server.
     */
    private val server get() = TestServer.server

    @Before
    fun setUp() {
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun aTransferIsAcceptedIntoTheBalanceOnce() {
        val me = SignedIn.user("5553401", "Ann")
        val bob = SignedIn.user("5553402", "Bob", store = false)
        // Bob starts with 50.00; Ann is not funded, so her balance starts from the server's
        // default.
        Packets.fund(bob, "50.00")
        says(bob, me, "Here you go")
        val main = SignedIn.main()
        // The transfer is made on the server under its state lock; the message below merely points
        // to it by _id.
        val transfer = synchronized(server.state) { TransferEndpoints.sendAs(server, bob.id!!, me.id!!, "6.5") }
        // status 0 is the state in which the info screen offers the accept button; the amount is
        // repeated as "6.5", matching the server-side transfer.
        val body = JSONObject().put("_id", transfer.id).put("text", "").put("money", "6.5").put("name", "Ann").put("recUid", me.id)
            .put("status", 0).put("currencyType", 0)
        val payload = JSONObject().put("type", 1003).put("searchableContent", "[Transfer]").put("extra", "{\"v_code\":1}")
            .put("binaryContent", Base64.encodeToString(body.toString().toByteArray(), Base64.NO_WRAP))
        // Conversation type 0 with target Ann makes this a one-to-one message from Bob, as
        // Packets.sent does for a single packet.
        server.imPost(bob.id!!, JSONObject().put("kind", "message").put("to", JSONArray(listOf(me.id))).put("type", 0)
            .put("target", me.id).put("line", 0).put("payload", payload).toString())

        val chat = Packets.chat(main, "Bob")
        Packets.tap(chat, chat.getString(R.string.string_transfer))
        val info = SignedIn.opened(TransferAccountInfoActivity::class.java)
        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.acceptTransferBtn).visibility)
        info.findViewById<View>(R.id.acceptTransferBtn).performClick()
        SignedIn.waitFor("the transfer accepted") { info.isFinishing.takeIf { it } }
        assertEquals("Accept Succeed", (ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text
            ?: ShadowToast.getTextOfLatestToast()).toString())
        // After acceptance the server transfer has status 2. Ann holds 6.50, and Bob holds 50.00 −
        // 6.5 = 43.50.
        assertEquals(listOf(2, BigDecimal("6.50"), BigDecimal("43.50")), listOf(transfer.status, Packets.balance(me), Packets.balance(bob)))
        assertEquals(Money.TRANSFER_IN, Money.entries(server, me.id!!).first().act)

        // Reopening the same message shows the balance link instead of the accept button, and
        // Ann's balance stays 6.50.
        SignedIn.pause()
        Packets.tap(chat, chat.getString(R.string.string_transfer))
        val again = SignedIn.opened(TransferAccountInfoActivity::class.java)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(again.findViewById<View>(R.id.acceptTransferBtn).visibility, again.findViewById<View>(R.id.viewBalance).visibility))
        assertEquals(BigDecimal("6.50"), Packets.balance(me))
    }
}
