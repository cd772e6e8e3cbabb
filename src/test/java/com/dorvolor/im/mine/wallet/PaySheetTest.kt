/*
 * Drives a top-up of 20 from a wallet holding 5.00 to the pay sheet, and checks that the sheet's
 * payment-method picker refuses the balance and keeps the card. Wallet helpers create the server
 * user and open each screen. SignedIn.waitFor holds each step until its view or fragment exists.
 * The card added to the server user before the wallet opens is what both the top-up screen and the
 * sheet show.
 */
package com.dorvolor.im.mine.wallet

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.mine.pay.PaymentFragment
import com.dorvolor.server.BankCard
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PaySheetTest {

    @Before
    fun setUp() {
        // Reading TestServer.server runs whatever its first access sets up before any screen is
        // opened.
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun thePaySheetPaysByCardWhenTheBalanceFallsShortAndTheBalanceCannotBeChosen() {
        val me = Wallet.user("5551051", "5", pwd = "123456")
        // The card has to be on the server user before Wallet.open, because the top-up screen
        // reads it when it opens.
        me.bankCards.add(BankCard("c2", "5555555555554444", "MASTER").apply { type = 2; expireYear = "2031"; expireMonth = "08" })
        val wallet = Wallet.open()
        // The text containing 5.00 shows that the server balance has loaded.
        SignedIn.waitFor("the balance") { wallet.findViewById<TextView>(R.id.walletBalance)?.text?.takeIf { it.contains("5.00") } }
        wallet.findViewById<View>(R.id.walletBalanceTitle).performClick()
        SignedIn.waitFor("the balance screen") { wallet.findViewById<View>(R.id.balanceTopUp) }.performClick()
        val topUp = Wallet.next(WalletTopUpAndWithdrawActivity::class.java)
        SignedIn.waitFor("my card") { topUp.findViewById<TextView>(R.id.suTitleTv).text.toString().takeIf { it == "MASTER ( 4444 )" } }
        // 20 is more than the 5.00 balance, which is the case under test.
        topUp.findViewById<EditText>(R.id.amountInputBoxView).append("20")
        topUp.findViewById<View>(R.id.commitBtn).performClick()

        // The sheet is looked up by its fragment tag on the top-up activity. The nullable cast
        // lets waitFor keep waiting while the sheet is absent.
        val sheet = SignedIn.waitFor("the pay sheet") { topUp.supportFragmentManager.findFragmentByTag("PaymentFragment") as PaymentFragment? }
        // The sheet writes the method without spaces, MASTER(4444), unlike the top-up screen's
        // MASTER ( 4444 ).
        val method = SignedIn.waitFor("the card it pays with") { sheet.view?.findViewById<TextView>(R.id.textView)?.takeIf { it.text.toString() == "MASTER(4444)" } }
        sheet.requireView().findViewById<View>(R.id.balanceEnterBtn).performClick()
        val choice = SignedIn.waitFor("the payment methods") { sheet.childFragmentManager.findFragmentByTag("SelectPaymentMethodFragmentDialog") as DialogFragment? }
        // There are two rows: the card at position 0 and the balance at position 1. The title
        // check below and the later click on position 0 both rely on this order.
        val list = SignedIn.waitFor("the methods") { choice.view?.findViewById<RecyclerView>(R.id.paymentSelectListView)?.takeIf { it.adapter?.itemCount == 2 } }
        val balanceRow = SignedIn.waitFor("the rows") { list.findViewHolderForAdapterPosition(1)?.itemView }
        assertTrue(balanceRow.findViewById<TextView>(R.id.titleTv).text.startsWith("Balance"))

        // 5.00 does not cover 20: the balance row does nothing
        balanceRow.performClick()
        // Advancing the main looper by 600 ms lets any posted or delayed dismissal run, so a
        // picker that is still added means the click really did nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(choice.isAdded)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        SignedIn.waitFor("the choice to close") { choice.takeIf { !it.isAdded } }
        // Choosing the card closes the picker and leaves the sheet's method unchanged.
        assertEquals("MASTER(4444)", method.text.toString())
    }
}
