/*
 * One end-to-end walk through the coin wallet as a signed-in user whom the server has credited
 * 12.5 DVC. The test goes from the Me tab to WalletActivity and CoinActivity, adds TMC through
 * CoinChooseActivity, then opens the DVC detail and the transaction list and comes back. An
 * activity started for a result is built by hand from the intent its caller started. The caller
 * then gets that activity's result through receiveResult, with the original request intent. The
 * last assertion checks the server's holdings, not only the screens.
 */
package com.dorvolor.im.mine.coin

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.SignedIn.opened
import com.dorvolor.im.SignedIn.pause
import com.dorvolor.im.mine.coin.Screens.row
import com.dorvolor.im.mine.coin.Screens.server
import com.dorvolor.im.mine.wallet.WalletActivity
import com.dorvolor.server.CoinEndpoints
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class CoinWalletTest {

    @Before
    fun setUp() {
        // Only reads the shared server, so anything its first access sets up happens before the
        // test body.
        server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun theCoinWalletListsMyCoinsAddsOneShowsItsDetailAndTheTransactionsAndGoesBack() {
        val me = SignedIn.user("5551201", "Cora Coin")
        // A 12.5 DVC deposit gives the coin list its "12.5" row and the transaction list its
        // "+12.5 DVC" row.
        CoinEndpoints.credit(server, me.id!!, CoinEndpoints.type(server, "DVC")!!.id, BigDecimal("12.5"), CoinEndpoints.ACT_DEPOSIT, "Deposit")
        val main = SignedIn.main()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.meFragment
        SignedIn.waitFor("the Me tab") { main.findViewById<View>(R.id.walletCover) }.performClick()
        val wallet = opened(WalletActivity::class.java)
        SignedIn.waitFor("the wallet") { wallet.findViewById<View>(R.id.walletCoinTitle) }.performClick()
        val coins = opened(CoinActivity::class.java)
        // row polls until some row's text contains "12.5", so this line also waits for the list to
        // load.
        row(coins.findViewById(R.id.coinRecyclerView), "12.5")

        // add a coin: the picker comes with DVC chosen; choosing none is not accepted
        coins.findViewById<View>(R.id.coinAdd).performClick()
        // The request is kept because its intent both builds the picker and identifies the result
        // handed back later.
        val request = shadowOf(coins).nextStartedActivityForResult
        val picker = opened(CoinChooseActivity::class.java, request.intent)
        val list = picker.findViewById<RecyclerView>(R.id.coinRecyclerView)
        val ok = picker.findViewById<MaterialButton>(R.id.toolbarRightBtn)
        // The picker opens with DVC already chosen, so this first tap clears it, and with nothing
        // chosen OK stays disabled.
        row(list, "DVC").performClick()
        assertFalse(ok.isEnabled)
        // DVC is chosen again and TMC added, so the confirmed result carries both.
        row(list, "DVC").performClick()
        row(list, "TMC").performClick()
        pause()
        ok.performClick()
        // The picker's result intent goes back to CoinActivity under the request that opened the
        // picker.
        shadowOf(coins).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        row(coins.findViewById(R.id.coinRecyclerView), "TMC")

        // a coin's detail
        pause()
        row(coins.findViewById(R.id.coinRecyclerView), "DVC").performClick()
        // takeIf returns null until the balance reads exactly "12.5", which keeps waitFor polling.
        SignedIn.waitFor("the coin's detail") { coins.findViewById<TextView>(R.id.coinAvailable)?.text?.takeIf { it == "12.5" } }
        coins.onBackPressed()
        pause()

        // the transactions
        SignedIn.waitFor("the coin list") { coins.findViewById<View>(R.id.coinTransaction) }.performClick()
        // The row reads "+12.5 DVC": the deposit's sign, amount and coin name.
        row(SignedIn.waitFor("the transactions") { coins.findViewById<RecyclerView>(R.id.transactionListView) }, "+12.5 DVC")

        // back from the transactions: the coin list shows again
        coins.onBackPressed()
        SignedIn.settle()
        row(coins.findViewById(R.id.coinRecyclerView), "TMC")
        // Holdings are keyed by coin id and mapped to names, so the server must hold exactly DVC
        // then TMC after the add.
        assertEquals(listOf("DVC", "TMC"), CoinEndpoints.coins(server).holdings[me.id!!]!!.keys.map { CoinEndpoints.type(server, it)!!.name })
    }
}
