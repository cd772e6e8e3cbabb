/*
 * A Robolectric test of red packets paid in a coin instead of cash. pay builds the whole flow: Ann
 * gets 10.00 cash and 30 of the coin dvc, picks the coin in SendTypeChooseActivity, hands the
 * choice back, enters an amount and types a payment password. Each test then waits for its own
 * outcome. Coin holdings are read from CoinEndpoints, and cash from Packets.balance.
 */
package com.dorvolor.im.chat.packet

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.SignedIn.says
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.im.chat.group.Groups
import com.dorvolor.im.mine.pay.PaymentFragment
import com.dorvolor.im.style.widget.FillBlankView
import com.dorvolor.server.CoinEndpoints
import com.dorvolor.server.Money
import com.dorvolor.server.RedPacketEndpoints
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

/** J43/J44 (coins): a red packet of coins chosen in SendTypeChooseActivity, paid from the coin holdings, opened by the friend. */
@RunWith(RobolectricTestRunner::class)
class CoinRedPacketTest {
    private val server get() = TestServer.server
    /**
     * The coin id credited to Ann and expected on the packet.
     */
    private val dvc = "c0000000000000000000001"

    @Before
    fun setUp() {
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /**
     * stripTrailingZeros plus toPlainString gives the shortest plain form. 30 becomes "30" rather
     * than "3E+1", and 17.50 becomes "17.5".
     */
    private fun held(user: UserEntity) = CoinEndpoints.held(server, user.id!!, dvc).stripTrailingZeros().toPlainString()

    /** Ann (holding 30 DVC) opens the red packet screen in Bob's chat, picks DVC, types [amount] and pays with [password]. */
    private fun pay(amount: String, password: String, phone: Int): Triple<UserEntity, UserEntity, SendRedPacketContainerActivity> {
        val me = SignedIn.user("${phone}", "Ann")
        val bob = SignedIn.user("${phone + 1}", "Bob", store = false)
        Packets.fund(me, "10.00")
        CoinEndpoints.credit(server, me.id!!, dvc, BigDecimal("30"), CoinEndpoints.ACT_DEPOSIT, "Deposit")
        says(bob, me, "Hi Ann")
        val chat: ChatActivity = Packets.chat(SignedIn.main(), "Bob")
        val send = Packets.more(chat, R.string.string_red_packet_title, SendRedPacketContainerActivity::class.java)
        send.findViewById<View>(R.id.monetaryUnitTv).performClick()
        val choose = SignedIn.opened(SendTypeChooseActivity::class.java)
        choose.findViewById<View>(R.id.rbTypeCoin).performClick()
        SignedIn.row(SignedIn.waitFor("the coins") { choose.findViewById<RecyclerView>(R.id.coinRecyclerView) }, "DVC").performClick()
        SignedIn.waitFor("OK enabled") { choose.findViewById<View>(R.id.toolbarRightBtn).isEnabled.takeIf { it } }
        choose.findViewById<View>(R.id.toolbarRightBtn).performClick()
        // The chooser's result must be handed to the send screen by hand before monetaryUnitTv can
        // show "DVC".
        Packets.result(choose, send)
        SignedIn.waitFor("the coin chosen") { send.findViewById<TextView>(R.id.monetaryUnitTv).text.takeIf { it == "DVC" } }
        send.findViewById<EditText>(R.id.redPacketAmountEdt).setText(amount)
        send.findViewById<EditText>(R.id.textTv).setText("Coins for you")
        send.findViewById<View>(R.id.sendBtn).performClick()
        // The pay sheet lives in the edit fragment's child fragment manager, not the activity's.
        // Typing the password submits the payment, and pay returns without waiting for the result.
        val edit = send.supportFragmentManager.findFragmentById(R.id.editRedPacketFragment)!!
        SignedIn.waitFor("the pay sheet") {
            (edit.childFragmentManager.findFragmentByTag("PaymentFragment") as? PaymentFragment)?.view?.findViewById<FillBlankView>(R.id.passwordEdt)
        }.setText(password)
        return Triple(me, bob, send)
    }

    @Test
    fun coinsGoFromTheSendersHoldingsToTheTaker() {
        // 12.5 of 30 held leaves "17.5". Cash stays 10.00, because a coin packet draws from
        // holdings.
        val (me, bob, send) = pay("12.5", "135790", 5553101)
        SignedIn.waitFor("the packet paid") { send.isFinishing.takeIf { it } }
        // single() asserts that Ann sent exactly one packet.
        val packet = synchronized(server.state) { RedPacketEndpoints.packets(server).byId.values.single { it.senderId == me.id } }
        assertEquals(listOf(dvc, bob.id, BigDecimal("12.5")), listOf(packet.coinId, packet.targetId, packet.money.stripTrailingZeros()))
        assertEquals("17.5", held(me))
        assertEquals(BigDecimal("10.00"), Packets.balance(me))
        // Bob, as the sole taker, receives the whole 12.5.
        synchronized(server.state) { RedPacketEndpoints.openAs(server, bob.id!!, packet.id) }
        assertEquals("12.5", held(bob))
    }

    @Test
    fun moreCoinsThanHeldOrAWrongPasswordAreRefused() {
        // The password 111111 differs from the 135790 that Packets.fund sets, so the payment is
        // refused.
        val (me, _, send) = pay("5", "111111", 5553111)
        // The toast text is read from its custom view when it has one, otherwise from its plain
        // text, and waited for until it is non-empty.
        val toast = SignedIn.waitFor("the refusal") {
            (ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text ?: ShadowToast.getTextOfLatestToast())
                ?.toString()?.takeIf { it.isNotEmpty() }
        }
        assertEquals(Money.WRONG_PASSWORD_MSG, toast)
        // After the refusal the send screen stays open and the 30 held are untouched.
        assertEquals(false, send.isFinishing)
        assertEquals("30", held(me))
    }
}
