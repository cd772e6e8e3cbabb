/*
 * Checks the wallet's withdraw and top-up flows end to end against the test server: the amount
 * cap, the pay sheet's fee, the password step, where each flow ends and the balance's statement. A
 * second test checks the amount keypad on a small phone. Both flows share
 * WalletTopUpAndWithdrawActivity and its PaymentFragment sheet, found by paySheet. A withdrawal
 * finishes on a result screen and changes the server balance, while a top-up hands off to a
 * payment page and changes nothing. The first wallet activity stays in use across both flows, and
 * its statement is read at the end.
 */
package com.dorvolor.im.mine.wallet

import android.graphics.Rect
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.mine.pay.PayResultHandlerActivity
import com.dorvolor.server.BankCard
import com.dorvolor.server.Money
import com.dorvolor.server.User
import com.dorvolor.server.WalletEndpoints
import com.google.android.material.appbar.MaterialToolbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TopUpWithdrawTest {

    @Before
    fun setUp() {
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun iWithdrawToMyCardPayingTheFeeAndATopUpWaitsOnThePaymentPage() {
        // A balance of 100 and a payment password are set on the server before the wallet is
        // opened.
        val me = Wallet.user("5551031", "100", pwd = "123456")
        me.bankCards.add(BankCard("c1", "4111111111111111", "VISA").apply { holder = "Ann Lee"; expireYear = "2031"; expireMonth = "08" })
        val wallet = Wallet.open()
        SignedIn.waitFor("the balance") { wallet.findViewById<TextView>(R.id.walletBalance)?.text?.takeIf { it.contains("100.00") } }
        wallet.findViewById<View>(R.id.walletBalanceTitle).performClick()
        SignedIn.waitFor("the balance screen") { wallet.findViewById<TextView>(R.id.balanceAmount)?.text?.takeIf { it.contains("100.00") } }

        wallet.findViewById<View>(R.id.balanceWithdraw).performClick()
        val withdraw = Wallet.next(WalletTopUpAndWithdrawActivity::class.java)
        // The screen picks up the card that was added on the server.
        SignedIn.waitFor("my card") { withdraw.findViewById<TextView>(R.id.suTitleTv).text.toString().takeIf { it == "VISA ( 1111 )" } }
        val amount = withdraw.findViewById<EditText>(R.id.amountInputBoxView)
        // more than the balance is cut to the balance
        amount.append("150")
        // Appending 150 against a balance of 100 leaves the field at 100.00, the balance with two
        // decimals.
        assertEquals("100.00", amount.text.toString())
        // The field is cleared first, since append would add to 100.00.
        amount.setText("")
        amount.append("50")
        withdraw.findViewById<View>(R.id.commitBtn).performClick()
        val sheet = paySheet(withdraw)
        // the fee is the 0.5% rate's minimum
        assertTrue(sheet.requireView().findViewById<TextView>(R.id.serviceFeeValue).text.endsWith("1.00"))
        // Six digits of the right password submit the withdrawal with no further tap.
        sheet.requireView().findViewById<EditText>(R.id.passwordEdt).setText("123456")
        Wallet.next(TransferAndWithdrawProcessResultActivity::class.java)
        // The balance loses the full 50, fee included: 100 minus 50 leaves 50.
        assertEquals(User.money("50"), me.balance)
        val entry = Money.entries(TestServer.server, me.id).first()
        assertEquals(Money.WITHDRAW to User.money("50"), entry.act to entry.amount)
        // The order carries the 50 less the 1.00 fee, which is 49.
        assertEquals(User.money("49"), WalletEndpoints.ordersOf(TestServer.server, me.id).single().amount)

        // The wallet activity is still on its balance screen, so its top-up button is there.
        wallet.findViewById<View>(R.id.balanceTopUp).performClick()
        val topUp = Wallet.next(WalletTopUpAndWithdrawActivity::class.java)
        SignedIn.waitFor("my card") { topUp.findViewById<TextView>(R.id.suTitleTv).text.toString().takeIf { it == "VISA ( 1111 )" } }
        // the withdraw-only balance and "withdraw all" are hidden on a top-up
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.withdrawAllBtn, R.id.balanceTv).map { topUp.findViewById<View>(it).visibility })
        topUp.findViewById<EditText>(R.id.amountInputBoxView).append("20")
        topUp.findViewById<View>(R.id.commitBtn).performClick()
        // paySheet waits until the sheet has its password field, so the fee row can be read at
        // once.
        val topUpSheet = paySheet(topUp).requireView()
        // a top-up has no fee: its row is hidden, not "null"
        assertEquals(View.GONE, topUpSheet.findViewById<View>(R.id.serviceFeeValue).visibility)
        topUpSheet.findViewById<EditText>(R.id.passwordEdt).setText("123456")
        // A top-up does not finish in the app: the password starts PayResultHandlerActivity, with
        // the gateway address in its uri extra.
        val page = SignedIn.waitFor("the payment page") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals(PayResultHandlerActivity::class.java.name, page.component!!.className)
        assertTrue(page.getStringExtra("uri")!!.contains("pay/gateway.json"))
        // the gateway stand-in answers unpaid: no money moves
        assertEquals(User.money("50"), me.balance)
        // The top-up created a second order, the last one, and its status stays 0.
        assertEquals(0, WalletEndpoints.ordersOf(TestServer.server, me.id).last().status)

        // the balance's statement lists the withdrawal
        wallet.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.transactions, 0)
        // There is exactly one row: the withdrawal. The unpaid top-up does not appear.
        val rows = SignedIn.waitFor("the statement") { wallet.findViewById<RecyclerView>(R.id.transactionListView)?.takeIf { it.adapter?.itemCount == 1 } }
        val row = SignedIn.waitFor("its row") { rows.findViewHolderForAdapterPosition(0)?.itemView }
        // The row shows the 50 taken from the balance, not the 49 of the order.
        assertTrue(row.findViewById<TextView>(R.id.transactionAmount).text.startsWith("- 50.00"))
    }

    /** The amount keyboard on a 360x640dp phone: every key is on screen and types. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun everyKeyIsOnAPhoneScreenAndTypesTheAmount() {
        // The wallet showing 100.00 below is the signal that it has loaded.
        Wallet.user("5551091", "100")
        val wallet = Wallet.open()
        SignedIn.waitFor("the balance") { wallet.findViewById<TextView>(R.id.walletBalance)?.text?.takeIf { it.contains("100.00") } }
        wallet.findViewById<View>(R.id.walletBalanceTitle).performClick()
        SignedIn.waitFor("the balance screen") { wallet.findViewById<View>(R.id.balanceTopUp) }.performClick()
        val topUp = Wallet.next(WalletTopUpAndWithdrawActivity::class.java)
        // The digit keys are rows of numberListView. Position 8 types 9, as the 90. result below
        // shows.
        val digits = SignedIn.waitFor("the digits") { topUp.findViewById<RecyclerView>(R.id.numberListView).findViewHolderForAdapterPosition(8)?.itemView }
        // The window's visible area in screen coordinates is the box every key must fit inside.
        val screen = Rect().also { topUp.window.decorView.getGlobalVisibleRect(it) }
        listOf(R.id.zeroBtn, R.id.dotBtn, R.id.deleteBtn, R.id.commitBtn).map { topUp.findViewById<View>(it) }.plus(digits).forEach {
            val key = Rect().also { r -> it.getGlobalVisibleRect(r) }
            // A key passes only if it has height, lies inside the window and is not clipped,
            // meaning its visible height equals its full height.
            assertTrue("key ${it.id} at $key off $screen", it.height > 0 && screen.contains(key) && key.height() == it.height)
        }

        // 9, 0, dot, 5, delete
        digits.performClick()
        listOf(R.id.zeroBtn, R.id.dotBtn).forEach { topUp.findViewById<View>(it).performClick() }
        topUp.findViewById<RecyclerView>(R.id.numberListView).findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        topUp.findViewById<View>(R.id.deleteBtn).performClick()
        // Trace: 9 gives 9, zero gives 90, dot gives 90., position 4 adds 5 for 90.5, and delete
        // takes it back to 90.
        assertEquals("90.", topUp.findViewById<EditText>(R.id.amountInputBoxView).text.toString())
    }

    /**
     * Returns the PaymentFragment only once its view holds the password field, so callers can read
     * it and type into it straight away.
     */
    private fun paySheet(activity: WalletTopUpAndWithdrawActivity): Fragment =
        SignedIn.waitFor("the pay sheet") { activity.supportFragmentManager.findFragmentByTag("PaymentFragment")?.takeIf { it.view?.findViewById<View>(R.id.passwordEdt) != null } }
}
