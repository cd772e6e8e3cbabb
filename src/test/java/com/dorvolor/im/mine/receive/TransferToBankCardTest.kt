/*
 * Tests sending balance to a bank card from the receive-money page. cardScreen walks from the Me
 * tab to the receive page and taps its transfer entry. The first test fills in the name and card
 * number, enters an amount on the confirm screen and pays with the payment password, then checks
 * the transfer record and the balance on the server. The second checks how a card number is named
 * on the confirm screen.
 */
package com.dorvolor.im.mine.receive

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.crypto.CipherUtils
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.SignedIn.opened
import com.dorvolor.im.SignedIn.pause
import com.dorvolor.im.mine.coin.Screens.server
import com.dorvolor.im.mine.pay.PaymentFragment
import com.dorvolor.im.mine.receive.index.ReceiveMoneyActivity
import com.dorvolor.im.mine.wallet.TransferAndWithdrawProcessResultActivity
import com.dorvolor.im.style.widget.FillBlankView
import com.dorvolor.server.Money
import com.dorvolor.server.ReceiptEndpoints
import com.dorvolor.server.User
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/** J56: balance sent to a bank card from the receive-money page, paid with the payment password. */
@RunWith(RobolectricTestRunner::class)
class TransferToBankCardTest {

    @Before
    fun setUp() {
        server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /** Me tab -> receive money -> transfer to a bank card. */
    private fun cardScreen(): TransferBackCardActivity {
        val main = SignedIn.main()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.meFragment
        SignedIn.waitFor("the Me tab") { main.findViewById<View>(R.id.mineReceive) }.performClick()
        val receive = opened(ReceiveMoneyActivity::class.java)
        receive.findViewById<View>(R.id.receiveTransfer).performClick()
        return opened(TransferBackCardActivity::class.java)
    }

    @Test
    fun balanceGoesToTheCardWithTheFeeAndTheCardNumberIsNeeded() {
        val me = SignedIn.user("5551207", "Bea Bank")
        // The balance and password are set on the server record, and UserDataManager is given the
        // same balance and a set-password state, so both sides agree before the screen opens.
        server.userById(me.id!!)!!.balance = User.money("100")
        // The server holds the SHA-256 of the password, so typing 135790 later matches it.
        Money.setPassword(server.userById(me.id!!)!!, CipherUtils.sha256("135790"))
        UserDataManager.getInstance().run { setBalance("100"); setPayPasswordState(true) }
        val card = cardScreen()

        // the name alone is not enough
        card.findViewById<EditText>(R.id.transferNameEdit).setText("Bea Bank")
        // Next stays disabled until the card number is filled in too.
        assertFalse(card.findViewById<View>(R.id.transferNext).isEnabled)
        card.findViewById<EditText>(R.id.transferCardNoEdit).setText("4111111111111111")
        card.findViewById<View>(R.id.transferNext).performClick()

        val confirm = opened(TransferBackCardConfirmedActivity::class.java)
        confirm.findViewById<EditText>(R.id.amountInputBoxView).setText("50")
        pause()
        // The amount is typed into the input box and confirmed through the commit key of the
        // amount keyboard.
        confirm.findViewById<View>(R.id.amountKeyboard).findViewById<View>(R.id.commitBtn).performClick()
        SignedIn.waitFor("the pay sheet") {
            (confirm.supportFragmentManager.findFragmentByTag("PaymentFragment") as? PaymentFragment)?.view?.findViewById<FillBlankView>(R.id.passwordEdt)
        }.setText("135790")
        // The result screen opening is the signal that the payment went through, so the server is
        // read only after it.
        opened(TransferAndWithdrawProcessResultActivity::class.java)
        val sent = ReceiptEndpoints.receipts(server).bankTransfers.single { it.userId == me.id }
        // Of the 50.00 sent, a fee of 0.10 is recorded.
        assertEquals(listOf("4111111111111111", "50.00", "0.10"), listOf(sent.cardNo, sent.money.toPlainString(), sent.fee.toPlainString()))
        // 100 minus the 50.00 sent and the 0.10 fee leaves 49.90.
        assertEquals(BigDecimal("49.90"), server.userById(me.id!!)!!.balance)
    }

    @Test
    fun aMastercardIsNamedOnTheConfirmScreen() {
        SignedIn.user("5551208", "Cal Card")
        val card = cardScreen()
        card.findViewById<EditText>(R.id.transferNameEdit).setText("Cal Card")
        card.findViewById<EditText>(R.id.transferCardNoEdit).setText("5555555555554444")
        card.findViewById<View>(R.id.transferNext).performClick()
        val confirm = opened(TransferBackCardConfirmedActivity::class.java)
        // The confirm title names the card type and the card's last four digits, 4444.
        assertTrue(confirm.findViewById<TextView>(R.id.suTitleTv).text.startsWith("MASTER(4444)"))
    }
}
