package com.dorvolor.im.mine.receive

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentManager
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.mine.pay.PaymentFragment
import com.dorvolor.im.style.widget.FillBlankView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.math.BigDecimal
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.packet.Packets
import com.dorvolor.im.contacts.Contacts
import com.dorvolor.im.mine.coin.Screens.opened
import com.dorvolor.im.mine.coin.Screens.pause
import com.dorvolor.im.mine.coin.Screens.row
import com.dorvolor.im.mine.coin.Screens.server
import com.dorvolor.im.mine.receive.index.ReceiveMoneyActivity
import com.dorvolor.server.ReceiptEndpoints
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J57: a split bill among two friends from the receive-money screen; one friend pays their share. */
@RunWith(RobolectricTestRunner::class)
class SplitBillTest {

    @Before
    fun setUp() {
        server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun iSplitABillAmongTwoFriendsAndOnePaysTheirShare() {
        val me = SignedIn.user("5551310", "Sara Split")
        val ann = SignedIn.user("5551311", "Ann Friend", store = false)
        val bob = SignedIn.user("5551312", "Bob Friend", store = false)
        Contacts.befriend(me, ann)
        Contacts.befriend(me, bob)
        val main = SignedIn.main()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.meFragment
        SignedIn.waitFor("the Me tab") { main.findViewById<View>(R.id.mineReceive) }.performClick()
        val receive = opened(ReceiveMoneyActivity::class.java)
        receive.findViewById<View>(R.id.receiveSplitBill).performClick()
        val split = opened(SplitBillActivity::class.java)
        SignedIn.waitFor("the split-bill screen") { split.findViewById<View>(R.id.splitBillCreate) }.performClick()
        pause()
        val list = SignedIn.waitFor("the friends") { split.findViewById<RecyclerView>(R.id.contactsListView) }
        row(list, "Ann Friend").performClick()
        row(list, "Bob Friend").performClick()
        pause()
        split.findViewById<View>(R.id.toolbarRightBtn).performClick()
        pause()
        val create = SignedIn.waitFor("the amount screen") { split.findViewById<View>(R.id.splitBillCreate)?.takeIf { split.findViewById<View>(R.id.inputMoneyEdit) != null } }
        // no amount, no bill
        assertFalse(create.isEnabled)
        split.findViewById<EditText>(R.id.inputMoneyEdit).setText("7.5")
        split.findViewById<EditText>(R.id.splitBillEvent).setText("Dinner")
        create.performClick()
        val bill = SignedIn.waitFor("the bill on the server") { synchronized(server.state) { ReceiptEndpoints.receipts(server).splitBills.values.firstOrNull() } }
        assertEquals(setOf(ann.id, bob.id), bill.payers.toSet())

        // Ann opens it on her phone (the chat message opens SplitBillDetailsActivity) and pays her share
        UserDataManager.getInstance().run {
            token = ann.token
            setRefreshToken(ann.refreshToken)
            setUid(ann.id)
            setUserName(ann.name)
            saveUserEntity(ann)
        }
        Packets.fund(ann, "20.00")
        val details = Robolectric.buildActivity(SplitBillDetailsActivity::class.java, Intent(RuntimeEnvironment.getApplication(), SplitBillDetailsActivity::class.java)
            .putExtra("id", bill.id).putExtra("senderName", "Sara Split").putExtra("position", 0)).setup().get()
        pause()
        val rows = SignedIn.waitFor("the bill") { details.findViewById<RecyclerView>(R.id.detailListView) }
        SignedIn.waitFor("the pay button") {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            rows.layout(0, 0, 1080, 4000)
            rows.findViewById<View>(R.id.billAmountBtn)?.takeIf { it.visibility == View.VISIBLE }
        }.performClick()
        fun sheet(fm: FragmentManager): PaymentFragment? = fm.findFragmentByTag("PaymentFragment") as? PaymentFragment
            ?: fm.fragments.firstNotNullOfOrNull { sheet(it.childFragmentManager) }
        SignedIn.waitFor("the pay sheet") { sheet(details.supportFragmentManager)?.view?.findViewById<FillBlankView>(R.id.passwordEdt) }.setText("135790")
        SignedIn.waitFor("the payment") { synchronized(server.state) { bill.paid[ann.id] } }
        assertEquals(BigDecimal("12.50"), Packets.balance(ann))
        assertEquals(BigDecimal("7.50"), Packets.balance(me))
        assertFalse(bob.id in bill.paid)
    }
}
