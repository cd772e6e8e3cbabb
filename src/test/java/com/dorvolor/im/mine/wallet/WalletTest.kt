/*
 * Checks the wallet screen against a server balance of 12.5. The amount shows as 12.50, and a
 * double tap on the balance row leaves one balance page on the navigation stack. The toolbar menu
 * leads to payment management, which opens on the set-password page for a user without a payment
 * password. The navigation controller of the wallet's fragmentContainer is read directly to check
 * destinations, and current finds the page that hosts the menu dialog.
 */
package com.dorvolor.im.mine.wallet

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.findNavController
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.mine.pay.PaymentManagerActivity
import com.google.android.material.appbar.MaterialToolbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WalletTest {

    @Before
    fun setUp() {
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun theWalletShowsMyBalanceAndItsMenuLeadsToPaymentManagement() {
        Wallet.user("5551001", "12.5")
        val wallet = Wallet.open()
        // 12.5 on the server is shown with two decimals.
        SignedIn.waitFor("the balance") { wallet.findViewById<TextView>(R.id.walletBalance)?.text?.takeIf { it.contains("12.50") } }

        // a double tap on the balance row opens the balance screen once
        wallet.findViewById<View>(R.id.walletBalanceTitle).run { performClick(); performClick() }
        val nav = wallet.findViewById<FragmentContainerView>(R.id.fragmentContainer).findNavController()
        assertEquals(R.id.balanceFragment, nav.currentDestination!!.id)
        SignedIn.waitFor("the balance screen") { wallet.findViewById<TextView>(R.id.balanceAmount)?.text?.takeIf { it.contains("12.50") } }

        // A single back press returning to the wallet page shows that the double tap added only
        // one balance page.
        wallet.onBackPressed()
        SignedIn.waitFor("the wallet again") { wallet.findViewById<MaterialToolbar>(R.id.toolbar)?.takeIf { nav.currentDestination!!.id == R.id.walletFragment } }
            .menu.performIdentifierAction(R.id.more, 0)
        val walletFragment = current(wallet)
        val menu = SignedIn.waitFor("the wallet menu") { walletFragment.childFragmentManager.findFragmentByTag("DialogBottomSheetWalletMenus") as DialogFragment? }
        SignedIn.waitFor("its views") { menu.dialog?.findViewById<View>(R.id.myPaymentManagementBtn) }.performClick()
        val manager = Wallet.next(PaymentManagerActivity::class.java)
        // no payment password yet: payment management opens on setting one
        assertEquals(R.id.paymentManagerSetPassWordFragment, manager.intent.getIntExtra("navigationId", 0))
    }

    /**
     * Returns the page on screen in the wallet's navigation host. The menu dialog is added to its
     * child fragment manager.
     */
    private fun current(wallet: WalletActivity): Fragment =
        wallet.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!.childFragmentManager.primaryNavigationFragment!!
}
