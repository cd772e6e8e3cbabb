/*
 * Hosts the payment-management navigation graph in one fragment container and keeps the shared
 * toolbar in step with the current destination. Callers launch it through the companion starters,
 * which put a start destination id and an optional next-page name into the intent. In onStart the
 * activity reads that id and makes it the graph's start, then attaches a destination-change
 * listener that onStop detaches again. The listener sets the toolbar title from the destination
 * label and shows or hides the bottom line and the right-hand button. Back presses, from the
 * system or the toolbar icon, close the activity on the settings destination and otherwise step
 * back through the navigation stack.
 */
package com.dorvolor.im.mine.pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import app.ui.ext.initToolbar
import app.ui.ext.pointStartDestination
import app.ui.ext.setGone
import app.ui.ext.setUpNavHost
import app.ui.ext.setVisible
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.mine.vm.PaymentManagerViewModel

class PaymentManagerActivity : BaseActivity() {

    // 供fragment复用的 viewModel  PaymentManagerAgainPassWordFragment 需要 它传值
    private val viewModel: PaymentManagerViewModel by viewModels()

    companion object {

        // Request codes a caller can pass to the for-result starters; nothing in this class reads
        // them.
        const val FROM_BANK_CARDS_HOME_ACTIVITY = 1001
        const val FROM_TRANSFER_BACK_CARD_CONFIRMED_ACTIVITY = 1002

        // The extra keys must match what onStart reads ("navigationId") and what the re-entry
        // fragment reads ("nextPageName"); by default the activity opens on the settings
        // destination with no next page.
        fun start(context: Context, navigationId: Int = R.id.paymentManagerSettingFragment, nextPageName: String? = null) {
            ContextCompat.startActivity(context, Intent(context, PaymentManagerActivity::class.java)
                    .apply {
                        putExtra("navigationId", navigationId)
                        putExtra("nextPageName", nextPageName)
                    }, null)
        }

        // The result comes back to the calling activity under requestCode; the re-entry fragment
        // sets RESULT_OK with a "pwd" extra when nextPageName names one of its two returning
        // activities.
        fun startForResult(context: Activity, requestCode: Int, navigationId: Int, nextPageName: String?) {
            Intent(context, PaymentManagerActivity::class.java).apply {
                putExtra("navigationId", navigationId)
                putExtra("nextPageName", nextPageName)
            }.also {
                ActivityCompat.startActivityForResult(context, it, requestCode, null)
            }
        }

        // Uses Fragment.startActivityForResult, so the result is delivered to that fragment rather
        // than to its host activity.
        fun startForResultFromFragment(context: Fragment, requestCode: Int, navigationId: Int, nextPageName: String?) {
            Intent(context.requireContext(), PaymentManagerActivity::class.java).apply {
                putExtra("navigationId", navigationId)
                putExtra("nextPageName", nextPageName)
            }.also {
                context.startActivityForResult(it, requestCode)
            }
        }
    }

    // 当前为设置页时直接关闭页面，否则先在导航栈内回退
    override fun onBackPressed() {
        // A null current destination fails this comparison and takes the navigateUp branch.
        if (findViewById<FragmentContainerView>(R.id.fragmentContainerView).findNavController().currentDestination?.id == R.id.paymentManagerSettingFragment) {
            finish()
        } else {
            // 导航栈无法回退时交给系统处理
            val res = findViewById<FragmentContainerView>(R.id.fragmentContainerView).findNavController().navigateUp()
            if (!res) {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the nav host is set up, and the nav host must exist before
        // onStart looks up its controller.
        setContentView(R.layout.activity_fragment_container_layout)
        findViewById<FragmentContainerView>(R.id.fragmentContainerView)
                .setUpNavHost(this, R.navigation.nav_app_pay_ment)
        val materialToolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        val title = getString(R.string.string_payment_management)
        materialToolbar.initToolbar(title)
        // The toolbar icon goes through onBackPressed, so it follows the same close-or-step-back
        // rule as the system back key.
        materialToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }


    override fun onStop() {
        super.onStop()
        // Stops toolbar updates while stopped. onStart adds the listener again.
        findViewById<FragmentContainerView>(R.id.fragmentContainerView).findNavController()
            .removeOnDestinationChangedListener(destinationListener)
    }


    override fun onStart() {
        super.onStart()
        val containerView = findViewById<FragmentContainerView>(R.id.fragmentContainerView)
        val nav = containerView.findNavController()
        nav.addOnDestinationChangedListener(destinationListener)
        // With no extra the settings destination is used; for example, start(context) with its
        // default opens the settings page as the graph's start.
        val navigationId = intent.getIntExtra("navigationId", R.id.paymentManagerSettingFragment)
        containerView.pointStartDestination(navigationId)
        containerView.findNavController().addOnDestinationChangedListener(destinationListener)
    }


    /**
     * The label may be null, which leaves the title empty. The bottom line shows only on the
     * settings and find-password destinations, and the right-hand button shows, labelled confirm,
     * only on find-password.
     */
    private val destinationListener: (NavController, NavDestination, Bundle?) -> Unit = { _, navDestination, arguments ->
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            findViewById<AppCompatTextView>(R.id.titleView).text = navDestination.label
            if (navDestination.id == R.id.paymentManagerSettingFragment
                || navDestination.id == R.id.paymentManagerFindPassWordFragment){
                this@PaymentManagerActivity.findViewById<View>(R.id.bottomLineView).setVisible()
            } else {
                this@PaymentManagerActivity.findViewById<View>(R.id.bottomLineView).setGone()
            }

            if (navDestination.id == R.id.paymentManagerFindPassWordFragment) {
                findViewById<MaterialButton>(R.id.toolbarRightBtn).setVisible()
                findViewById<MaterialButton>(R.id.toolbarRightBtn).text = getString(R.string.name_confirm)
            } else {
                findViewById<MaterialButton>(R.id.toolbarRightBtn).setGone()
            }
        }
    }
}
