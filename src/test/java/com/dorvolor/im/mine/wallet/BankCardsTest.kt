/*
 * Tests binding and unbinding bank cards from the wallet, where one activity hosts a navigation
 * graph. destination reads the graph's current destination, and current returns the fragment on
 * screen, whose child manager holds the bottom sheets; the steps wait on these rather than on new
 * activities. The first test verifies the payment password before the card form opens and again
 * before unbinding. The second test, for a user with no password, sets one through
 * PaymentManagerActivity and returns its result by hand.
 */
package com.dorvolor.im.mine.wallet

import android.app.Activity
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.mine.bank.BankCardsHomeActivity
import com.dorvolor.im.mine.pay.PaymentManagerActivity
import com.google.android.material.appbar.MaterialToolbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BankCardsTest {

    @Before
    fun setUp() {
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun iBindACardWithMyPaymentPasswordSeeItsDetailsAndUnbindIt() {
        val me = Wallet.user("5551021", pwd = "123456")
        val wallet = Wallet.open()
        SignedIn.waitFor("the balance") { wallet.findViewById<View>(R.id.walletBalance)?.takeIf { it.visibility == View.VISIBLE } }
        wallet.findViewById<View>(R.id.walletCardsTitle).performClick()
        val cards = Wallet.next(BankCardsHomeActivity::class.java)
        // A user with a payment password lands on the verify step first, not on the card form.
        assertEquals(R.id.paymentPasswordVerifyFragment, destination(cards))

        // a wrong payment password does not open the card form
        type(cards, "000000")
        // A wrong password shows this toast, and the graph stays on the verify step.
        SignedIn.waitFor("the refusal") { Wallet.toast()?.takeIf { it == cards.getString(R.string.payment_password_error) } }
        assertEquals(R.id.paymentPasswordVerifyFragment, destination(cards))
        type(cards, "123456")
        SignedIn.waitFor("the card form") { cards.takeIf { destination(it) == R.id.bankCardBindFragment } }

        fill(cards, "4111111111111111")
        // DatePicker months start at 0, so updateDate(2031, 7, 1) in fill shows as 2031/08/01.
        assertEquals("2031/08/01", cards.findViewById<TextView>(R.id.cardExpiryDateValueTv).text.toString())
        cards.findViewById<MaterialToolbar>(R.id.toolbar).findViewById<View>(R.id.toolbarRightBtn).performClick()
        SignedIn.waitFor("the card list") { cards.takeIf { destination(it) == R.id.bankCardListFragment } }
        val card = me.bankCards.single()
        // The server stores the expiry as month 08 and year 2031.
        assertEquals("4111111111111111" to "08/2031", card.cardNumber to "${card.expireMonth}/${card.expireYear}")

        val list = cards.findViewById<RecyclerView>(R.id.commonListView)
        // The first row is clicked once the adapter holds two items while one card is bound.
        SignedIn.waitFor("the card in the list") { list.findViewHolderForAdapterPosition(0)?.itemView?.takeIf { list.adapter!!.itemCount == 2 } }.performClick()
        SignedIn.waitFor("the card details") { cards.findViewById<TextView>(R.id.cardNumberTv)?.text?.takeIf { it == "4111111111111111" && destination(cards) == R.id.bankCardDetailsFragment } }
        cards.findViewById<View>(R.id.moreBtn).performClick()
        // The sheet is found by its tag in the child manager of the current destination fragment.
        val unbind = SignedIn.waitFor("the unbind sheet") { current(cards).childFragmentManager.findFragmentByTag("DialogBottomSheetCardUnbind") as DialogFragment? }
        SignedIn.waitFor("its button") { unbind.dialog?.findViewById<View>(R.id.unBindCardBtn) }.performClick()
        // Unbinding asks for the payment password again first.
        SignedIn.waitFor("the password check") { cards.takeIf { destination(it) == R.id.paymentPasswordVerifyFragment } }
        type(cards, "123456")
        // The card is gone from the server record once the password is accepted.
        SignedIn.waitFor("the card to go") { me.takeIf { it.bankCards.isEmpty() } }
    }

    /** J52 for a user with no payment password: it is set on the way; the server refuses a mistyped number, Done again binds. */
    @Test
    fun aFirstCardRefusedOnceBindsOnRetryWithThePasswordSetOnTheWay() {
        val me = Wallet.user("5551023")
        val wallet = Wallet.open()
        SignedIn.waitFor("the balance") { wallet.findViewById<View>(R.id.walletBalance)?.takeIf { it.visibility == View.VISIBLE } }
        wallet.findViewById<View>(R.id.walletCardsTitle).performClick()
        val cards = Wallet.next(BankCardsHomeActivity::class.java)
        // Without a payment password, the card form opens straight away.
        SignedIn.waitFor("the card form") { cards.takeIf { destination(it) == R.id.bankCardBindFragment } }
        fill(cards, "4111111111111112")
        val done = cards.findViewById<MaterialToolbar>(R.id.toolbar).findViewById<View>(R.id.toolbarRightBtn)
        done.performClick()
        // Done on a first card opens the password setup screen.
        val manager = Wallet.next(PaymentManagerActivity::class.java)
        SignedIn.waitFor("the password field") { manager.findViewById<EditText>(R.id.passwordInputView) }.setText("123456")
        SignedIn.waitFor("the second entry") { manager.findViewById<EditText>(R.id.fillBlankView) }.setText("123456")
        // The setup screen's result is taken once the password is set, then delivered to the cards
        // screen with the setup Intent, because Robolectric does not pass it on by itself.
        val set = SignedIn.waitFor("the password set") { shadowOf(manager).resultIntent }
        shadowOf(cards).receiveResult(manager.intent, Activity.RESULT_OK, set)
        // The server refuses the mistyped number, and the form stays open.
        SignedIn.waitFor("the refusal") { Wallet.toast()?.takeIf { it == "Invalid card number" } }
        assertEquals(R.id.bankCardBindFragment, destination(cards))

        cards.findViewById<EditText>(R.id.cardNumberEdt).setText("4111111111111111")
        // Lets the edit settle before Done is tapped again; the same Done view is reused.
        SignedIn.pause()
        done.performClick()
        SignedIn.waitFor("the card list") { cards.takeIf { destination(it) == R.id.bankCardListFragment } }
        assertEquals("4111111111111111", me.bankCards.single().cardNumber)
    }

    /** The card form filled in: Ann Lee, [number], 123, expiring 2031/08/01. */
    private fun fill(cards: BankCardsHomeActivity, number: String) {
        cards.findViewById<EditText>(R.id.cardNameEdt).setText("Ann Lee")
        cards.findViewById<EditText>(R.id.cardNumberEdt).setText(number)
        cards.findViewById<EditText>(R.id.cardCW2Edt).setText("123")
        cards.findViewById<View>(R.id.cardExpiryDateValueTv).performClick()
        val date = SignedIn.waitFor("the date sheet") { current(cards).childFragmentManager.findFragmentByTag("DialogBottomSheetDateSelect") as DialogFragment? }
        // Months are zero-based, so 7 is August.
        SignedIn.waitFor("the date picker") { date.dialog?.findViewById<DatePicker>(R.id.datePicker) }.updateDate(2031, 7, 1)
        date.dialog!!.findViewById<View>(R.id.okBtn).performClick()
    }

    /**
     * Null when the graph has no current destination.
     */
    private fun destination(cards: BankCardsHomeActivity) =
        cards.findViewById<FragmentContainerView>(R.id.fragmentContainerView).findNavController().currentDestination?.id

    /**
     * The container's fragment is the nav host, and its primary navigation fragment is the
     * destination on screen. Both !! throw if the screen is not up.
     */
    private fun current(cards: BankCardsHomeActivity): Fragment =
        cards.supportFragmentManager.findFragmentById(R.id.fragmentContainerView)!!.childFragmentManager.primaryNavigationFragment!!

    private fun type(cards: BankCardsHomeActivity, digits: String) {
        SignedIn.waitFor("the password field") { cards.findViewById<EditText>(R.id.passwordInputView) }.setText(digits)
    }
}
