/*
 * Bob sends a greeting so that a chat with him exists. The signed-in user then opens the coin
 * transfer screen from the chat's "more" panel with 10 DVC available. An amount below the minimum
 * is refused with a toast. A valid amount is confirmed on the pay sheet with the payment password
 * stored on the server. The test then checks the result screen, the message Bob receives and both
 * holdings.
 */
package com.dorvolor.im.mine.coin

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.crypto.CipherUtils
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.SignedIn.says
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.packet.Packets
import com.dorvolor.im.mine.coin.Screens.held
import com.dorvolor.im.SignedIn.opened
import com.dorvolor.im.mine.coin.Screens.server
import com.dorvolor.im.mine.coin.Screens.toast
import com.dorvolor.im.mine.pay.PaymentFragment
import com.dorvolor.im.mine.transfer.TransferCoinAccountsActivity
import com.dorvolor.im.mine.wallet.TransferAndWithdrawProcessResultActivity
import com.dorvolor.im.style.widget.FillBlankView
import com.dorvolor.server.CoinEndpoints
import com.dorvolor.server.Money
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/** J48: coins sent to a friend from the chat's "more" panel, paid with the payment password. */
@RunWith(RobolectricTestRunner::class)
class TransferCoinsTest {

    @Before
    fun setUp() {
        // Only reads the shared server, so anything its first access sets up happens before the
        // test body.
        server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun coinsGoToTheFriendAfterAnAmountBelowTheMinimumIsRefused() {
        val me = SignedIn.user("5551205", "Tess Transfer")
        val bob = SignedIn.user("5551206", "Bob", store = false)
        // The server keeps the SHA-256 of "135790", the same six digits typed into the pay sheet
        // below.
        Money.setPassword(server.userById(me.id!!)!!, CipherUtils.sha256("135790"))
        // Marks locally that a payment password is set.
        UserDataManager.getInstance().setPayPasswordState(true)
        // 10 DVC, so sending 4 leaves 6 for the sender and 4 for Bob.
        CoinEndpoints.credit(server, me.id!!, CoinEndpoints.type(server, "DVC")!!.id, BigDecimal("10"), CoinEndpoints.ACT_DEPOSIT, "Deposit")
        // A message from Bob, so that his chat exists to open.
        says(bob, me, "Hi Tess")
        val chat = Packets.chat(SignedIn.main(), "Bob")
        val screen = Packets.more(chat, R.string.string_title_coin_transfer, TransferCoinAccountsActivity::class.java)
        SignedIn.waitFor("my DVC") { screen.findViewById<TextView>(R.id.tvAvailable).text.takeIf { it.contains("10") } }
        val amount = screen.findViewById<EditText>(R.id.amountInputBoxView)
        val commit = screen.findViewById<View>(R.id.keyboard_view).findViewById<View>(R.id.commitBtn)

        // below the minimum (1 DVC): the minimum is shown, nothing is paid
        amount.setText("0.5")
        commit.performClick()
        // The toast is compared with the screen's own minimum text rather than a fixed string.
        assertEquals(screen.findViewById<TextView>(R.id.tvMinAmount).text.toString(), toast())

        amount.setText("4")
        commit.performClick()
        // The screen is shown here only once the PaymentFragment's password field exists.
        SignedIn.waitFor("the pay sheet") {
            (screen.supportFragmentManager.findFragmentByTag("PaymentFragment") as? PaymentFragment)?.view?.findViewById<FillBlankView>(R.id.passwordEdt)
        }.setText("135790")
        opened(TransferAndWithdrawProcessResultActivity::class.java)
        Packets.result(screen, chat)
        // Waits for the first item of that kind in Bob's mail and reads its "binary" object, which
        // carries the amount.
        val message = SignedIn.waitFor("the coin transfer at Bob's") { Packets.mail(bob, 1013).firstOrNull() }.getJSONObject("binary")
        assertEquals("4", message.getString("money"))
        // stripTrailingZeros matters because BigDecimal.equals also compares scale: 6.00 would not
        // equal 6.
        assertEquals(listOf(BigDecimal("6"), BigDecimal("4")), listOf(held(me.id!!, "DVC").stripTrailingZeros(), held(bob.id!!, "DVC").stripTrailingZeros()))
    }
}
