/*
 * Walks the payment password through three flows in PaymentManagerActivity, reached from the
 * wallet's menu: setting it, changing it and resetting it by SMS code. openPaymentManagement opens
 * that activity, destination reads which navigation page it shows, and type fills a password field
 * once it is on screen. The tests move forward by waiting for a navigation destination or a toast.
 * Results are checked on the server with Money.passwordMatches, given the SHA-256 of the digits
 * (the same form Wallet.user stores), and with TestServer's record of calls.
 */
package com.dorvolor.im.mine.wallet

import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.findNavController
import app.crypto.CipherUtils
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.mine.pay.PaymentManagerActivity
import com.dorvolor.server.Money
import com.dorvolor.server.User
import com.google.android.material.appbar.MaterialToolbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentPasswordTest {

    @Before
    fun setUp() {
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun iSetMyPaymentPasswordFromTheWalletMenuAfterAMistypedConfirmation() {
        // No pwd argument is given, so the user has no payment password and management opens on
        // the set-password page.
        val me = Wallet.user("5551011")
        val manager = openPaymentManagement()
        assertEquals(R.id.paymentManagerSetPassWordFragment, destination(manager))
        // the screen shows its own password row only
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.fill_blank_view, R.id.fillBlankView).map { manager.findViewById<View>(it).visibility })
        // Six digits on the first page move the screen to the confirmation page without any button
        // press.
        type(manager, R.id.passwordInputView, "123456")
        SignedIn.waitFor("the second entry") { manager.takeIf { destination(it) == R.id.paymentManagerAgainPassWordFragment } }

        // a different second entry is refused on the spot, nothing is sent
        type(manager, R.id.fillBlankView, "123465")
        assertEquals("password error", Wallet.toast())
        // A zero count of recorded calls proves the mismatch was caught before any request went
        // out.
        assertEquals(0, TestServer.server.calls().count { it == "POST user/setPayPwd.json" })

        // The same field takes the corrected second entry. A match moves to the setting page once
        // the server holds the hash checked below.
        type(manager, R.id.fillBlankView, "123456")
        SignedIn.waitFor("the setting page") { manager.takeIf { destination(it) == R.id.paymentManagerSettingFragment } }
        assertTrue(Money.passwordMatches(me, CipherUtils.sha256("123456")))
    }

    @Test
    fun iChangeMyPaymentPasswordThenResetItBySmsCode() {
        val me = Wallet.user("5551012", pwd = "123456")
        val manager = openPaymentManagement()
        // Waits until the change button is visible before tapping it.
        SignedIn.waitFor("the change button") { manager.findViewById<View>(R.id.editPaymentPwdBtn)?.takeIf { it.visibility == View.VISIBLE } }.performClick()

        // a wrong old password is refused by the server
        type(manager, R.id.fill_blank_view, "111111")
        SignedIn.waitFor("the refusal") { Wallet.toast()?.takeIf { it == manager.getString(R.string.string_password_is_incorrect) } }
        type(manager, R.id.fill_blank_view, "123456")
        // After the correct old password the field is cleared for the new one. The toast from the
        // earlier refusal is already present, so the empty field is what marks the step.
        SignedIn.waitFor("the new password step") { manager.findViewById<EditText>(R.id.fill_blank_view).takeIf { it.text.isEmpty() && Wallet.toast() != null } }
        // Entered twice: once as the new password and once as its confirmation.
        type(manager, R.id.fill_blank_view, "222222")
        type(manager, R.id.fill_blank_view, "222222")
        SignedIn.waitFor("the change") { me.takeIf { Money.passwordMatches(it, CipherUtils.sha256("222222")) } }
        // Waiting for a toast other than the refusal skips the earlier one, which is still held as
        // the latest.
        assertEquals(manager.getString(R.string.string_change_success), SignedIn.waitFor("the toast") { Wallet.toast()?.takeIf { it != manager.getString(R.string.string_password_is_incorrect) } })

        // forgotten: a code by SMS, then a new password
        SignedIn.waitFor("the setting page") { manager.findViewById<View>(R.id.forgotPaymentPwdBtn)?.takeIf { destination(manager) == R.id.paymentManagerSettingFragment } }.performClick()
        // This page is reached through the forgot button, which is taken only once navigation is
        // back on the setting page. Sending the code makes the server record it.
        SignedIn.waitFor("the SMS page") { manager.findViewById<View>(R.id.sendCodeBtn) }.performClick()
        // The server keeps the last code it sent for this phone and purpose, and the test reads it
        // from there instead of from an SMS.
        val code = SignedIn.waitFor("the SMS code") { TestServer.server.lastSmsCode("1", me.phone, "find_pay_pwd") }
        manager.findViewById<EditText>(R.id.codeValueEdt).setText(code)
        // The toolbar's right button submits the code, and a correct code moves to the
        // set-password page.
        manager.findViewById<MaterialToolbar>(R.id.toolbar).findViewById<View>(R.id.toolbarRightBtn).performClick()
        SignedIn.waitFor("the set page") { manager.takeIf { destination(it) == R.id.paymentManagerSetPassWordFragment } }
        type(manager, R.id.passwordInputView, "333333")
        SignedIn.waitFor("the second entry") { manager.takeIf { destination(it) == R.id.paymentManagerAgainPassWordFragment } }
        type(manager, R.id.fillBlankView, "333333")
        SignedIn.waitFor("the reset") { me.takeIf { Money.passwordMatches(it, CipherUtils.sha256("333333")) } }
        // The reset replaced the previous password, so the hash of 222222 no longer matches.
        assertFalse(Money.passwordMatches(me, CipherUtils.sha256("222222")))
    }

    /** Wallet, its menu, "payment management". */
    private fun openPaymentManagement(): PaymentManagerActivity {
        val wallet = Wallet.open()
        // Waiting for the balance ensures the wallet screen has loaded before its menu is used.
        SignedIn.waitFor("the balance") { wallet.findViewById<View>(R.id.walletBalance)?.takeIf { it.visibility == View.VISIBLE } }
        // Triggers the toolbar's more item as if it were tapped.
        wallet.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.more, 0)
        // The wallet's fragmentContainer holds a navigation host. Its primary navigation fragment
        // is the page on screen, and that page owns the menu dialog.
        val walletFragment = wallet.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!.childFragmentManager.primaryNavigationFragment!!
        // The bottom-sheet menu is added to that page's child fragment manager under this tag.
        val menu = SignedIn.waitFor("the wallet menu") { walletFragment.childFragmentManager.findFragmentByTag("DialogBottomSheetWalletMenus") as DialogFragment? }
        // The menu's views live in the dialog's window, so they are found through dialog, which
        // stays null until the dialog is created.
        SignedIn.waitFor("its views") { menu.dialog?.findViewById<View>(R.id.myPaymentManagementBtn) }.performClick()
        return Wallet.next(PaymentManagerActivity::class.java)
    }

    /**
     * Returns the id of the page shown by the activity's navigation host, or null before it has
     * one.
     */
    private fun destination(manager: PaymentManagerActivity) =
        manager.findViewById<FragmentContainerView>(R.id.fragmentContainerView).findNavController().currentDestination?.id

    /**
     * Several pages reuse the same field ids, so the field is taken only when it and all its
     * parents are visible. setText hands the page all the digits at once.
     */
    private fun type(manager: PaymentManagerActivity, field: Int, digits: String) {
        SignedIn.waitFor("the password field") { manager.findViewById<EditText>(field)?.takeIf { it.isShown } }.setText(digits)
    }
}
