/*
 * Walks a coin withdrawal from the Me tab through the wallet, the coin list and the withdraw form
 * to the payment sheet and the result screen, then checks both balances on the server. Setup
 * stores a hashed pay password for the user, credits 20 DVC and gets a receiving address that
 * belongs to another user. The form first refuses a malformed address during the fee lookup and
 * then accepts the real one.
 */
package com.dorvolor.im.mine.coin

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import app.crypto.CipherUtils
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.mine.coin.Screens.held
import com.dorvolor.im.SignedIn.opened
import com.dorvolor.im.SignedIn.pause
import com.dorvolor.im.mine.coin.Screens.row
import com.dorvolor.im.mine.coin.Screens.server
import com.dorvolor.im.mine.coin.Screens.toast
import com.dorvolor.im.mine.coin.withdraw.CoinWithdrawActivity
import com.dorvolor.im.mine.coin.withdraw.CoinWithdrawResultActivity
import com.dorvolor.im.mine.pay.PaymentFragment
import com.dorvolor.im.mine.wallet.WalletActivity
import com.dorvolor.im.style.widget.FillBlankView
import com.dorvolor.server.CoinEndpoints
import com.dorvolor.server.Money
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class WithdrawCoinsTest {

    @Before
    fun setUp() {
        server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun coinsGoToAnAddressWithTheFeeAfterTheWrongAddressIsRefused() {
        val me = SignedIn.user("5551203", "Will Withdraw")
        val other = SignedIn.user("5551204", "Ola Other", store = false)
        val dvc = CoinEndpoints.type(server, "DVC")!!
        // The server keeps the SHA-256 of the pay password; the same six digits are typed into the
        // sheet later.
        Money.setPassword(server.userById(me.id!!)!!, CipherUtils.sha256("246810"))
        CoinEndpoints.credit(server, me.id!!, dvc.id, BigDecimal("20"), CoinEndpoints.ACT_DEPOSIT, "Deposit")
        val to = CoinEndpoints.address(server, other.id!!, dvc)

        val main = SignedIn.main()
        // Selecting the Me item shows the tab that holds the wallet cover.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.meFragment
        SignedIn.waitFor("the Me tab") { main.findViewById<View>(R.id.walletCover) }.performClick()
        val wallet = opened(WalletActivity::class.java)
        SignedIn.waitFor("the wallet") { wallet.findViewById<View>(R.id.walletCoinTitle) }.performClick()
        val coins = opened(CoinActivity::class.java)
        row(coins.findViewById(R.id.coinRecyclerView), "DVC").performClick()
        SignedIn.waitFor("the coin's detail") { coins.findViewById<TextView>(R.id.coinAvailable)?.text?.takeIf { it == "20" } }
        coins.findViewById<View>(R.id.coinWithdraw).performClick()
        val withdraw = opened(CoinWithdrawActivity::class.java)
        SignedIn.waitFor("the coin") { withdraw.findViewById<TextView>(R.id.withdrawAvailable).text.takeIf { it.contains("20") } }

        // a wrong address is refused when the fee is looked up
        val address = withdraw.findViewById<AppCompatEditText>(R.id.withdrawAddress)
        address.setText("not-an-address-0000")
        SignedIn.waitFor("the refusal") { toast()?.takeIf { it == "Invalid address" } }

        address.setText(to)
        SignedIn.waitFor("the fee of the address") { withdraw.findViewById<TextView>(R.id.withdrawMinAmount).text.takeIf { it.contains("1 DVC") } }
        withdraw.findViewById<AppCompatEditText>(R.id.withdrawAmount).setText("5")
        // With 5 typed, the amount shown as arriving is 4.995 DVC, 0.005 less than the amount
        // sent; it is read without waiting, so it must follow the typed amount at once.
        assertEquals("4.995 DVC", withdraw.findViewById<TextView>(R.id.withdrawArrival).text.toString())
        pause()
        withdraw.findViewById<MaterialButton>(R.id.withdrawButton).performClick()
        val sheet = SignedIn.waitFor("the pay sheet") {
            (withdraw.supportFragmentManager.findFragmentByTag("PaymentFragment") as? PaymentFragment)?.view?.takeIf { it.findViewById<FillBlankView>(R.id.passwordEdt) != null }
        }
        // the sheet names the typed address as where the coins go
        assertEquals(to, sheet.findViewById<TextView>(R.id.subTitleTv).text.toString())
        // Filling the password boxes alone submits the payment; no button is pressed before the
        // result screen opens.
        sheet.findViewById<FillBlankView>(R.id.passwordEdt).setText("246810")
        val result = opened(CoinWithdrawResultActivity::class.java)
        assertEquals("5 DVC", result.findViewById<TextView>(R.id.withdrawResultCoin).text.toString())
        // The sender loses the full 5 (20 - 5 = 15) while the receiver gets 4.995;
        // stripTrailingZeros is needed because BigDecimal equality also compares scale.
        assertEquals(BigDecimal("15"), held(me.id!!, "DVC").stripTrailingZeros())
        assertEquals(BigDecimal("4.995"), held(other.id!!, "DVC").stripTrailingZeros())
    }
}
