/*
 * Drives the receive-money journey in Robolectric as one story across two signed-in users. Rita
 * opens the receive page from the Me tab and sets an amount on a screen launched for a result, and
 * the test hands that result back by hand. Paul then pays the same amount through the transfer
 * screen with his payment password. Finally Rita signs in again and opens her receipt history from
 * the page's bottom-sheet menu. Each step waits on SignedIn.waitFor, whose non-null value is then
 * used as the view or object to act on.
 */
package com.dorvolor.im.mine.receive

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.SignedIn.opened
import com.dorvolor.im.SignedIn.pause
import com.dorvolor.im.mine.coin.Screens.server
import com.dorvolor.im.mine.receive.index.ReceiveMoneyActivity
import com.dorvolor.im.mine.receive.index.ReceiveMoneyHistoryActivity
import com.dorvolor.im.mine.coin.Screens
import com.dorvolor.im.mine.receive.index.SetReceivedMoneyActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.dorvolor.im.chat.packet.Packets
import com.dorvolor.im.mine.pay.PaymentFragment
import com.dorvolor.im.mine.transfer.TransferAccountsActivity
import com.dorvolor.im.setting.AppSettingPreference
import com.dorvolor.im.style.widget.FillBlankView
import java.math.BigDecimal

/** J55: the receive-money QR code from the Me tab, with an amount set on it; another user pays it by the QR transfer path. */
@RunWith(RobolectricTestRunner::class)
class ReceiveMoneyTest {

    @Before
    fun setUp() {
        // Reads server before every test; the value is dropped, so only the access itself matters.
        server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun theReceivePageShowsMyQrCodeWithAnAmountAnotherUserPaysItAndMyHistoryListsIt() {
        val rita = SignedIn.user("5551208", "Rita Receive")
        val main = SignedIn.main()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.meFragment
        // Turned off before the page opens, so the note asking to enable QR receiving shows and
        // can be checked.
        AppSettingPreference.getInstance().setEnableMyReceivedQrCode(false)
        SignedIn.waitFor("the Me tab") { main.findViewById<View>(R.id.mineReceive) }.performClick()
        val receive = opened(ReceiveMoneyActivity::class.java)
        SignedIn.waitFor("my QR code") { receive.findViewById<android.widget.ImageView>(R.id.receiveQrCode).drawable }
        // with receiving by QR code off, the note to turn it on shows
        assertEquals(View.VISIBLE, receive.findViewById<View>(R.id.setOpenQrCode).visibility)

        receive.findViewById<View>(R.id.receiveSetAmount).performClick()
        // The amount screen is started for a result, and its Intent is taken from the shadow so
        // the same screen can be built from it.
        val request = SignedIn.waitFor("the amount screen") { shadowOf(receive).nextStartedActivityForResult }
        val set = opened(SetReceivedMoneyActivity::class.java, request.intent)
        // no amount, no setting it
        assertFalse(set.findViewById<View>(R.id.setMoneyBtn).isEnabled)
        set.findViewById<EditText>(R.id.moneyValueEdt).setText("12.5")
        set.findViewById<View>(R.id.setMoneyBtn).performClick()
        // The wait ends once the amount screen has put a qrcode extra in its result.
        SignedIn.waitFor("the amount set") { shadowOf(set).resultIntent?.getStringExtra("qrcode") }
        assertTrue(server.calls().any { it.contains("recmoney/getRecMoneyQrCode.json") })
        // Robolectric does not deliver the result to the receive page on its own, so it is passed
        // back here with the original request Intent.
        shadowOf(receive).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(set).resultIntent)
        assertTrue(receive.findViewById<TextView>(R.id.receiveMoneyTv).text.startsWith("12.5"))
        assertEquals(receive.getString(R.string.receive_clear_amount), receive.findViewById<TextView>(R.id.receiveSetAmount).text.toString())
        pause()

        // Paul scans it on his phone and pays (the Intent ScanResultIntentService builds for recMoney)
        val paul = SignedIn.user("5551209", "Paul Payer")
        Packets.fund(paul, "50.00")
        TransferAccountsActivity.startNewTask(RuntimeEnvironment.getApplication(), rita.id, "12.5", 4)
        val pay = opened(TransferAccountsActivity::class.java)
        pay.findViewById<View>(R.id.paymentBtn).performClick()
        SignedIn.waitFor("the pay sheet") {
            (pay.supportFragmentManager.findFragmentByTag("PaymentFragment") as? PaymentFragment)?.view?.findViewById<FillBlankView>(R.id.passwordEdt)
        }.setText("135790")
        // compareTo ignores scale, so a balance held as 12.5 or as 12.50 ends the wait either way.
        SignedIn.waitFor("the payment") { server.userById(rita.id!!)!!.balance.takeIf { it.compareTo(BigDecimal("12.5")) == 0 } }
        // BigDecimal equals is scale-sensitive, so 50.00 minus 12.5 must come back as 37.50, with
        // two places.
        assertEquals(BigDecimal("37.50"), Packets.balance(paul))

        // back on Rita's phone: her history lists Paul's payment
        SignedIn.signIn(rita)
        // The receive page Rita opened earlier is reused after she signs in again.
        receive.findViewById<View>(R.id.receiveMoneyMore).performClick()
        SignedIn.waitFor("the menu") { receive.supportFragmentManager.findFragmentByTag("DialogBottomSheetReceiptMenus")?.view }
            .also { pause() }.findViewById<View>(R.id.myHistoryBtn).performClick()
        val history = opened(ReceiveMoneyHistoryActivity::class.java)
        val texts = SignedIn.texts(Screens.row(history.findViewById(R.id.transactionListView), "Paul Payer"))
        // The row's texts go into the failure message, and the last of them must end with 12.50.
        assertTrue(texts.toString(), texts.last().endsWith("12.50"))
    }
}
