/*
 * Covers split bills end to end in three tests. The first creates a bill for two friends and has
 * one of them pay a share from the group chat. The second has the creator stop a bill from the
 * history, so the payer finds it closed. The third sends a payer who has a bound card but no funds
 * to the password screen. The SplitBill object holds the shared navigation: open walks from the Me
 * tab through receive money to split bill, history goes on to one bill in a history list, and
 * tapPay lays out the bill's list so that its pay button exists before the tap.
 */
package com.dorvolor.im.mine.receive

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.im.chat.packet.Packets
import com.dorvolor.im.contacts.Contacts
import com.dorvolor.im.main.MainActivity
import com.dorvolor.im.SignedIn.opened
import com.dorvolor.im.SignedIn.pause
import com.dorvolor.im.mine.coin.Screens.row
import com.dorvolor.im.mine.coin.Screens.server
import com.dorvolor.im.mine.dialog.DialogBottomSheetReceiptMenus
import com.dorvolor.im.mine.dialog.DialogBottomSheetStopReceiptMenus
import com.dorvolor.im.mine.pay.PaymentFragment
import com.dorvolor.im.mine.pay.PaymentManagerActivity
import com.dorvolor.im.mine.receive.index.ReceiveMoneyActivity
import com.dorvolor.im.style.widget.FillBlankView
import com.dorvolor.server.BankCard
import com.dorvolor.server.ReceiptEndpoints
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

/** J57: a split bill among two friends from the receive-money screen, sent into the chat; a friend pays from the chat message; the creator stops one from the history. */
@RunWith(RobolectricTestRunner::class)
class SplitBillTest {

    @Before
    fun setUp() {
        server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun iSplitABillAndAFriendPaysFromTheChatMessage() {
        val me = SignedIn.user("5551310", "Sara Split")
        val ann = SignedIn.user("5551311", "Ann Friend", store = false)
        val bob = SignedIn.user("5551312", "Bob Friend", store = false)
        Contacts.befriend(me, ann)
        Contacts.befriend(me, bob)
        val split = SplitBill.open(SignedIn.main())
        SignedIn.waitFor("the split-bill screen") { split.findViewById<View>(R.id.splitBillCreate) }.performClick()
        pause()
        val list = SignedIn.waitFor("the friends") { split.findViewById<RecyclerView>(R.id.contactsListView) }
        row(list, "Ann Friend").performClick()
        row(list, "Bob Friend").performClick()
        pause()
        split.findViewById<View>(R.id.toolbarRightBtn).performClick()
        pause()
        // The amount screen reuses the splitBillCreate id, so the wait also requires
        // inputMoneyEdit in order to tell it apart from the first screen.
        val create = SignedIn.waitFor("the amount screen") { split.findViewById<View>(R.id.splitBillCreate)?.takeIf { split.findViewById<View>(R.id.inputMoneyEdit) != null } }
        // no amount, no bill
        assertFalse(create.isEnabled)
        split.findViewById<EditText>(R.id.inputMoneyEdit).setText("7.5")
        split.findViewById<EditText>(R.id.splitBillEvent).setText("Dinner")
        create.performClick()
        // the bill is made in a new group chat of the three, which opens and carries it
        opened(ChatActivity::class.java)
        // Polled under the server.state lock until a split bill whose creator is me exists.
        val bill = SignedIn.waitFor("the bill on the server") { synchronized(server.state) { ReceiptEndpoints.receipts(server).splitBills.values.firstOrNull { it.creatorId == me.id } } }
        // The list comparison is ordered, so the payers must come back as Ann and then Bob.
        assertEquals(listOf(ann.id, bob.id), bill.payers)
        // The message Ann receives carries the bill's id under binary._id, which ties the chat
        // message to the server bill.
        assertEquals(bill.id, SignedIn.waitFor("the split-bill message at Ann") { Packets.mail(ann, 1004).firstOrNull() }.getJSONObject("binary").getString("_id"))

        // Ann, on her phone, taps the message in the group chat and pays her share
        SignedIn.signIn(ann)
        Packets.fund(ann, "20.00")
        // The group chat is found by its title, which is the three names in this order.
        val chat = Packets.chat(SignedIn.main(), "Ann Friend, Sara Split, Bob Friend")
        Packets.tap(chat, "Dinner")
        val details = opened(SplitBillDetailsActivity::class.java)
        SplitBill.pay(details)
        // Waits until the server bill has a paid entry for Ann.
        SignedIn.waitFor("the payment") { synchronized(server.state) { bill.paid[ann.id] } }
        // Ann's 20.00 falls to 12.50, a payment of 7.50, and my balance reads 7.50.
        assertEquals(listOf(BigDecimal("12.50"), BigDecimal("7.50")), listOf(Packets.balance(ann), Packets.balance(me)))
        assertFalse(bob.id in bill.paid)
        // back in the chat, Sara is told
        details.onBackPressed()
        // After back is pressed, Packets.result is given the details screen and the chat, and only
        // then is Sara's notice awaited.
        Packets.result(details, chat)
        SignedIn.waitFor("the paid notice at Sara") { Packets.mail(me, 1005).firstOrNull() }
    }

    @Test
    fun theCreatorStopsABillFromTheHistoryAndItCanNoLongerBePaid() {
        val me = SignedIn.user("5551320", "Sara Stop")
        val ann = SignedIn.user("5551321", "Ann Payer", store = false)
        // The bill is made directly on the server, for 4.00 with Ann as the only payer, so no
        // screens are needed to create it.
        val bill = synchronized(server.state) { ReceiptEndpoints.create(server, me.id!!, BigDecimal("4.00"), listOf(ann.id!!), "Lunch", "g-lunch", "Lunch club") }
        // With no pick, the history list that shows first is searched for the Lunch row.
        val details = SplitBill.history(SignedIn.main(), "Lunch")
        // Opens the bill's stop menu. It waits for at least one row, then uses the toolbar's more
        // item, then finds the stop button anywhere in the fragment tree.
        fun stop() {
            SignedIn.waitFor("the bill shown") { details.findViewById<RecyclerView>(R.id.detailListView)?.adapter?.itemCount?.takeIf { it > 0 } }
            pause()
            details.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.more, 0)
            SignedIn.waitFor("the stop menu") { SplitBill.find(details.supportFragmentManager, DialogBottomSheetStopReceiptMenus::class.java)?.view?.findViewById<View>(R.id.stopReceiptBtn) }.performClick()
        }
        // The confirmation is the latest PopupWindow that is still showing, and its content view
        // holds the cancel and confirm buttons.
        fun prompt() = SignedIn.waitFor("the prompt") { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }?.contentView }
        // not confirmed, not stopped
        stop()
        prompt().findViewById<View>(R.id.cancelBtn).performClick()
        // Cancelling leaves the server status at 1.
        assertEquals(1, synchronized(server.state) { bill.status })
        stop()
        prompt().findViewById<View>(R.id.confirmBtn).performClick()
        // After confirming, waits until the status becomes 3.
        SignedIn.waitFor("the bill stopped") { synchronized(server.state) { bill.status.takeIf { it == 3 } } }
        row(details.findViewById(R.id.detailListView), "Close payment")

        // Ann finds it among the bills asking her, closed, with nothing to pay
        SignedIn.signIn(ann)
        Packets.fund(ann, "20.00")
        // For Ann, the pick switches to her payments list through the toolbar menu before the
        // Lunch row is looked up.
        val hers = SplitBill.history(SignedIn.main(), "Lunch") { history ->
            history.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.more, 0)
            SignedIn.waitFor("the history menu") { SplitBill.find(history.supportFragmentManager, DialogBottomSheetReceiptMenus::class.java)?.view?.findViewById<View>(R.id.myPaymentsBtn) }.performClick()
        }
        val rows = hers.findViewById<RecyclerView>(R.id.detailListView)
        row(rows, "Close payment")
        // With nothing to pay, the pay button is gone and Ann's 20.00 is untouched.
        assertEquals(View.GONE, rows.findViewById<View>(R.id.billAmountBtn).visibility)
        assertEquals(BigDecimal("20.00"), Packets.balance(ann))
    }

    @Test
    fun aPayerShortOfMoneyWithACardButNoPasswordIsAskedToSetOne() {
        val sara = SignedIn.user("5551330", "Sara Tea", store = false)
        val me = SignedIn.user("5551331", "Ann Short")
        synchronized(server.state) {
            ReceiptEndpoints.create(server, sara.id!!, BigDecimal("4.00"), listOf(me.id!!), "Tea", "g-tea", "Tea club")
            // The card is added to Ann's server record and the app is told a card is bound, while
            // her balance is never funded.
            server.userById(me.id!!)!!.bankCards.add(BankCard("c1", "4111111111111111", "VISA"))
        }
        UserDataManager.getInstance().isBindBankCard = true
        val details = SplitBill.history(SignedIn.main(), "Tea") { history ->
            history.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.more, 0)
            SignedIn.waitFor("the history menu") { SplitBill.find(history.supportFragmentManager, DialogBottomSheetReceiptMenus::class.java)?.view?.findViewById<View>(R.id.myPaymentsBtn) }.performClick()
        }
        // Only the pay button is tapped; no password is typed.
        SplitBill.tapPay(details)
        // The next activity started for a result must be the payment password manager.
        assertEquals(PaymentManagerActivity::class.java.name, shadowOf(details).nextStartedActivityForResult?.intent?.component?.className)
    }
}

/** The split-bill screens as a person reaches them. */
object SplitBill {
    /** Me tab -> receive money -> split bill. */
    fun open(main: MainActivity): SplitBillActivity {
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.meFragment
        SignedIn.waitFor("the Me tab") { main.findViewById<View>(R.id.mineReceive) }.performClick()
        // The receive page is built and its split-bill entry tapped in one step; the reference is
        // not kept.
        opened(ReceiveMoneyActivity::class.java).findViewById<View>(R.id.receiveSplitBill).performClick()
        return opened(SplitBillActivity::class.java)
    }

    /** Me tab -> receive money -> split bill -> history ([pick] chooses which list), then the bill that shows [text]. */
    fun history(main: MainActivity, text: String, pick: (SplitBillActivity) -> Unit = {}): SplitBillDetailsActivity {
        val split = open(main)
        SignedIn.waitFor("the history entry") { split.findViewById<View>(R.id.splitBillHistory) }.performClick()
        pause()
        // pick runs after the history entry opens, so it can switch lists before the row search.
        pick(split)
        row(SignedIn.waitFor("the history") { split.findViewById<RecyclerView>(R.id.billListView) }, text).performClick()
        return opened(SplitBillDetailsActivity::class.java)
    }

    /**
     * Searches a fragment tree depth-first. Each fragment in fm is either returned, cast, when it
     * is of the wanted type, or has its child fragments searched. The first match wins, null means
     * none, and a matching fragment's own children are not searched.
     */
    fun <T : Fragment> find(fm: FragmentManager, type: Class<T>): T? = fm.fragments.firstNotNullOfOrNull { type.cast(it.takeIf { type.isInstance(it) }) ?: find(it.childFragmentManager, type) }

    /** Taps the pay button of the bill. */
    fun tapPay(details: SplitBillDetailsActivity) {
        val rows = SignedIn.waitFor("the bill") { details.findViewById<RecyclerView>(R.id.detailListView) }
        SignedIn.waitFor("the pay button") {
            // The list is measured and laid out at a fixed 1080 by 4000 size on every poll,
            // because RecyclerView only makes row views during layout and findViewById only sees
            // rows that exist.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            rows.layout(0, 0, 1080, 4000)
            // A pay button that is present but hidden keeps the wait going.
            rows.findViewById<View>(R.id.billAmountBtn)?.takeIf { it.visibility == View.VISIBLE }
        }.performClick()
    }

    /** Taps the pay button of the bill and types the payment password. */
    fun pay(details: SplitBillDetailsActivity) {
        tapPay(details)
        // The pay sheet is looked up through nested fragment managers with find.
        SignedIn.waitFor("the pay sheet") { find(details.supportFragmentManager, PaymentFragment::class.java)?.view?.findViewById<FillBlankView>(R.id.passwordEdt) }.setText("135790")
    }
}
