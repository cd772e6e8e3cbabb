/*
 * A signed-in user opens the deposit page through Me, the wallet and the coin page, and the server
 * creates a DVC address there. The test reads that address from the server's state and waits for
 * the screen to show it. It then adds addresses in CoinAddressActivity until the add button turns
 * off, picks the third and hands it back with receiveResult. Finally it deposits to that address
 * on the server and checks the user's DVC holding.
 */
package com.dorvolor.im.mine.coin

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.mine.coin.Screens.held
import com.dorvolor.im.SignedIn.opened
import com.dorvolor.im.SignedIn.pause
import com.dorvolor.im.mine.coin.Screens.row
import com.dorvolor.im.mine.coin.Screens.server
import com.dorvolor.im.mine.receive.index.ReceiveMoneyActivity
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
class ReceiveCoinsTest {

    @Before
    fun setUp() {
        // Only reads the shared server, so anything its first access sets up happens before the
        // test body.
        server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun theDepositPageShowsMyAddressLetsMeAddAnotherAndCoinsSentThereArrive() {
        val me = SignedIn.user("5551202", "Rae Receiver")
        val main = SignedIn.main()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.meFragment
        SignedIn.waitFor("the Me tab") { main.findViewById<View>(R.id.walletCover) }.performClick()
        val wallet = opened(WalletActivity::class.java)
        SignedIn.waitFor("the wallet") { wallet.findViewById<View>(R.id.walletCoinTitle) }.performClick()
        val coins = opened(CoinActivity::class.java)
        SignedIn.waitFor("the coin page") { coins.findViewById<View>(R.id.coinDeposit) }.performClick()
        val receive = opened(ReceiveMoneyActivity::class.java)
        val dvc = CoinEndpoints.type(server, "DVC")!!.id
        // The read is synchronized on server.state because the app's IO threads may be adding the
        // address meanwhile. singleOrNull keeps polling until exactly one DVC address exists for
        // this user.
        val first = SignedIn.waitFor("my DVC address made") { synchronized(server.state) { CoinEndpoints.coins(server).addresses.singleOrNull { it.userId == me.id && it.coinId == dvc } } }.address
        // endsWith allows the screen to put text before the address.
        SignedIn.waitFor("my DVC address") { receive.findViewById<TextView>(R.id.receiveAddress).text.takeIf { it.endsWith(first) } }

        // the address book: two more addresses, then no more (at most 3)
        receive.findViewById<View>(R.id.receiveAddress).performClick()
        val request = shadowOf(receive).nextStartedActivityForResult
        val book = opened(CoinAddressActivity::class.java, request.intent)
        val add = book.findViewById<MaterialButton>(R.id.mbAddAddress)
        // The address made when the page opened is already in the book.
        row(book.findViewById(R.id.rvCoinAddress), first)
        add.performClick()
        // Each add goes to the server, so the count is polled until the new row appears.
        SignedIn.waitFor("a second address") { book.findViewById<RecyclerView>(R.id.rvCoinAddress).adapter!!.itemCount.takeIf { it == 2 } }
        pause()
        add.performClick()
        SignedIn.waitFor("a third address") { book.findViewById<RecyclerView>(R.id.rvCoinAddress).adapter!!.itemCount.takeIf { it == 3 } }
        // After the third address the limit is enforced by the button itself, not by a refused
        // request.
        assertFalse(add.isEnabled)
        // Index 2 is the third DVC address of this user in the server's list order.
        val third = CoinEndpoints.coins(server).addresses.filter { it.userId == me.id && it.coinId == dvc }[2].address
        row(book.findViewById(R.id.rvCoinAddress), third).performClick()
        // The book's result intent returns the chosen address to the deposit page.
        shadowOf(receive).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(book).resultIntent)
        assertEquals(true, receive.findViewById<TextView>(R.id.receiveAddress).text.endsWith(third))

        // coins sent to that address arrive
        CoinEndpoints.deposit(server, third, "3.25")
        assertEquals(BigDecimal("3.25"), held(me.id!!, "DVC"))
    }
}
