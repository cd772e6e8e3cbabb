package com.dorvolor.im.mine.wallet

import android.graphics.Rect
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The amount keyboard of the top-up screen on a 360x640dp phone: every key is on screen and types. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class AmountKeyboardTest {

    @Before
    fun setUp() {
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun everyKeyIsOnAPhoneScreenAndTypesTheAmount() {
        Wallet.user("5551091", "100")
        val wallet = Wallet.open()
        SignedIn.waitFor("the balance") { wallet.findViewById<TextView>(R.id.walletBalance)?.text?.takeIf { it.contains("100.00") } }
        wallet.findViewById<View>(R.id.walletBalanceTitle).performClick()
        SignedIn.waitFor("the balance screen") { wallet.findViewById<View>(R.id.balanceTopUp) }.performClick()
        val topUp = Wallet.next(WalletTopUpAndWithdrawActivity::class.java)
        val digits = SignedIn.waitFor("the digits") { topUp.findViewById<RecyclerView>(R.id.numberListView).findViewHolderForAdapterPosition(8)?.itemView }
        val screen = Rect().also { topUp.window.decorView.getGlobalVisibleRect(it) }
        listOf(R.id.zeroBtn, R.id.dotBtn, R.id.deleteBtn, R.id.commitBtn).map { topUp.findViewById<View>(it) }.plus(digits).forEach {
            val key = Rect().also { r -> it.getGlobalVisibleRect(r) }
            assertTrue("key ${it.id} at $key off $screen", it.height > 0 && screen.contains(key) && key.height() == it.height)
        }

        // 9, 0, dot, 5, delete
        digits.performClick()
        listOf(R.id.zeroBtn, R.id.dotBtn).forEach { topUp.findViewById<View>(it).performClick() }
        topUp.findViewById<RecyclerView>(R.id.numberListView).findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        topUp.findViewById<View>(R.id.deleteBtn).performClick()
        assertEquals("90.", topUp.findViewById<EditText>(R.id.amountInputBoxView).text.toString())
    }
}
