/*
 * Tests money transfer from a one-to-one chat. The transfer helper opens the transfer screen from
 * the chat's more panel, types an amount, commits it and fills the payment sheet. A correct
 * password leads to the success screen, a transfer record in TransferEndpoints, a message in Bob's
 * mailbox and a ledger entry. A wrong password produces the wrong-password toast and leaves the
 * balance as it was.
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
import com.dorvolor.im.mine.transfer.TransferAccountPaymentSucceedActivity
import com.dorvolor.im.mine.transfer.TransferAccountsActivity
import com.dorvolor.im.style.widget.FillBlankView
import com.dorvolor.server.Money
import com.dorvolor.server.TransferEndpoints
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

/** J46: money transferred to a friend from the chat, paid with the payment password; the success screen and the transfer message. */
@RunWith(RobolectricTestRunner::class)
class TransferTest {
    @Before
    fun setUp() {
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /** Opens the transfer screen from Bob's chat, types [amount] on its keypad, commits and enters [password]. */
    private fun transfer(chat: ChatActivity, amount: String, password: String): TransferAccountsActivity {
        val screen = Packets.more(chat, R.string.string_transfer_title, TransferAccountsActivity::class.java)
        val keypad = screen.findViewById<View>(R.id.numberKeyBoardView)
        // An amount of 0 is typed first to check that the keypad's commit button stays disabled
        // for zero; the real amount then replaces it.
        screen.findViewById<EditText>(R.id.amountInputBoxView).setText("0")
        assertFalse(keypad.findViewById<View>(R.id.commitBtn).isEnabled)
        screen.findViewById<EditText>(R.id.amountInputBoxView).setText(amount)
        keypad.findViewById<View>(R.id.commitBtn).performClick()
        // Unlike the red packet form, this screen keeps the pay sheet in the activity's own
        // fragment manager, found by the "PaymentFragment" tag.
        SignedIn.waitFor("the pay sheet") {
            (screen.supportFragmentManager.findFragmentByTag("PaymentFragment") as? PaymentFragment)?.view?.findViewById<FillBlankView>(R.id.passwordEdt)
        }.setText(password)
        return screen
    }

    @Test
    fun aTransferIsPaidShownAsDoneAndSentToTheFriend() {
        val me = SignedIn.user("5553301", "Ann")
        val bob = SignedIn.user("5553302", "Bob", store = false)
        Packets.fund(me, "100.00")
        says(bob, me, "Hi Ann")
        val chat = Packets.chat(SignedIn.main(), "Bob")
        val screen = transfer(chat, "8.8", "135790")
        val done = SignedIn.opened(TransferAccountPaymentSucceedActivity::class.java)
        // The success screen shows the amount as typed, 8.8, at the end of its money text.
        assertEquals(true, done.findViewById<TextView>(R.id.moneyTv).text.endsWith(" 8.8"))
        Packets.result(screen, chat)

        // The message payload sits under "binary": its _id is the server transfer's id, and money
        // is the typed string "8.8", not the stored 8.80.
        val message = SignedIn.waitFor("the transfer at Bob's") { Packets.mail(bob, 1003).firstOrNull() }.getJSONObject("binary")
        val onServer = synchronized(TestServer.server.state) { TransferEndpoints.transfers(TestServer.server).byId.values.single { it.fromId == me.id } }
        assertEquals(listOf(onServer.id, "8.8", bob.id), listOf(message.getString("_id"), message.getString("money"), message.getString("recUid")))
        assertEquals(listOf(1, BigDecimal("8.80")), listOf(onServer.status, onServer.money))
        // Ann's balance falls from 100.00 to 91.20, while Bob's still reads 0.00 at this point in
        // the test.
        assertEquals(listOf(BigDecimal("91.20"), BigDecimal("0.00")), listOf(Packets.balance(me), Packets.balance(bob)))
        // The first entry in Ann's ledger is the transfer out.
        assertEquals(Money.TRANSFER_OUT, Money.entries(TestServer.server, me.id!!).first().act)
        SignedIn.row(chat.findViewById(R.id.chatMessageListView), chat.getString(R.string.string_transfer))
    }

    @Test
    fun aWrongPaymentPasswordMovesNoMoney() {
        val me = SignedIn.user("5553311", "Ann")
        val bob = SignedIn.user("5553312", "Bob", store = false)
        Packets.fund(me, "100.00")
        says(bob, me, "Hi Ann")
        val chat = Packets.chat(SignedIn.main(), "Bob")
        val screen = transfer(chat, "8.8", "000000")
        val toast = SignedIn.waitFor("the refusal") {
            (ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text ?: ShadowToast.getTextOfLatestToast())
                ?.toString()?.takeIf { it.isNotEmpty() }
        }
        assertEquals(Money.WRONG_PASSWORD_MSG, toast)
        // The transfer screen stays open after the refusal, and the balance keeps its full 100.00.
        assertFalse(screen.isFinishing)
        assertEquals(BigDecimal("100.00"), Packets.balance(me))
    }
}
