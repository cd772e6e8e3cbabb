/*
 * Tests the wallet's monthly bills. Two movements are made on the server, then the bills list, its
 * month totals, one bill's detail screen and an empty month are checked. Bottom sheets are found
 * by tag in the current destination fragment's child manager, through current.
 */
package com.dorvolor.im.mine.wallet

import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.server.Money
import com.dorvolor.server.User
import com.google.android.material.appbar.MaterialToolbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillsTest {

    @Before
    fun setUp() {
        // Read for the access only; the value is dropped.
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun myMonthlyBillsListWhatMovedAndOpenTheirDetails() {
        val me = Wallet.user("5551041", "100")
        val server = TestServer.server
        // Both movements are made under the server.state lock, the credit first, so the debit is
        // the newer one.
        synchronized(server.state) {
            Money.credit(server, me, User.money("30"), Money.TRANSFER_IN, "Transfer received")
            Money.debit(server, me, User.money("12.5"), Money.RED_PACKET_OUT, "Red packet")
        }
        val wallet = Wallet.open()
        // 100 plus 30 minus 12.5 gives the 117.50 waited for here.
        SignedIn.waitFor("the balance") { wallet.findViewById<TextView>(R.id.walletBalance)?.text?.takeIf { it.contains("117.50") } }
        wallet.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.more, 0)
        val menu = SignedIn.waitFor("the wallet menu") { current(wallet).childFragmentManager.findFragmentByTag("DialogBottomSheetWalletMenus") as DialogFragment? }
        SignedIn.waitFor("its views") { menu.dialog?.findViewById<View>(R.id.myTransactionsBtn) }.performClick()

        val list = SignedIn.waitFor("the bills") { wallet.findViewById<RecyclerView>(R.id.transactionListView)?.takeIf { it.adapter?.itemCount == 2 } }
        // The month's info must contain both 30.00 and 12.50.
        SignedIn.waitFor("the month's sums") { wallet.findViewById<TextView>(R.id.transactionInfo).text.toString().takeIf { it.contains("30.00") && it.contains("12.50") } }
        // Position 0 holds the newest bill, the 12.50 red packet debited last.
        val newest = SignedIn.waitFor("the rows") { list.findViewHolderForAdapterPosition(0)?.itemView }
        assertTrue(newest.findViewById<TextView>(R.id.transactionTitle).text.startsWith("Red packet"))
        assertTrue(newest.findViewById<TextView>(R.id.transactionAmount).text.startsWith("- 12.50"))
        newest.performClick()
        val detail = Wallet.next(TransactionDetailActivity::class.java)
        // The detail shows 117.50, the balance after the red packet.
        SignedIn.waitFor("the bill") { detail.findViewById<TextView>(R.id.transactionBalance)?.text?.takeIf { it == "117.50" } }
        assertEquals("Red packet", detail.findViewById<TextView>(R.id.transactionTitle).text.toString())
        // A debit is labelled Out.
        assertEquals("Out", detail.findViewById<TextView>(R.id.transactionType).text.toString())

        // a month with nothing in it shows no bills and nothing moved
        wallet.findViewById<View>(R.id.transactionDate).performClick()
        val date = SignedIn.waitFor("the date sheet") { current(wallet).childFragmentManager.findFragmentByTag("DialogBottomSheetDateSelect") as DialogFragment? }
        // Month 0 is January, so the picked month reads 2021-01.
        SignedIn.waitFor("the date picker") { date.dialog?.findViewById<DatePicker>(R.id.datePicker) }.updateDate(2021, 0, 1)
        date.dialog!!.findViewById<View>(R.id.okBtn).performClick()
        assertEquals("2021-01", wallet.findViewById<TextView>(R.id.transactionDate).text.toString())
        // The same list object is queried again until its adapter drops to zero items.
        SignedIn.waitFor("no bills") { list.takeIf { it.adapter!!.itemCount == 0 } }
        // The month's info must mention 0.00 and no longer 30.00.
        SignedIn.waitFor("zero sums") { wallet.findViewById<TextView>(R.id.transactionInfo).text.toString().takeIf { !it.contains("30.00") && it.contains("0.00") } }
    }

    /**
     * Works like the lookup in the bank cards test, but through R.id.fragmentContainer; both !!
     * throw if the wallet screen is not up.
     */
    private fun current(wallet: WalletActivity): Fragment =
        wallet.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!.childFragmentManager.primaryNavigationFragment!!
}
