/*
 * Launches and hosts the bank card navigation graph, opening it at a destination chosen by the
 * caller. Each companion launcher packs the destination id and, depending on the variant, a
 * request code, a "finish" flag or a "type" into the intent extras. onCreate attaches the
 * nav_bank_card graph to the container once, and onStart then reads the "navigationId" extra back
 * and points the graph at that destination. Launchers that take a request code start the activity
 * for result, so the caller's onActivityResult receives that code.
 */
package com.dorvolor.im.mine.bank

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import app.ui.ext.pointStartDestination
import app.ui.ext.setUpNavHost
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity

class BankCardsHomeActivity : BaseActivity() {
    companion object {

        const val WALLET_TOP_UP_AND_WITHDRAW_ACTIVITY = 20001
        const val TRANSFER_BACK_CARD_CONFIRMED_ACTIVITY = 20002
        const val SELECT_PAYMENT_FRAGMENT_DIALOG = 20003

        /**
         * 指定进入的页面
         */
        fun startForResult(
            context: Activity,
            requestCode: Int,
            navigationId: Int,
        ) {

            // The request code is passed as the launch request code and is also stored as an
            // extra, where it stays readable from this activity's intent.
            val intent = Intent(context, BankCardsHomeActivity::class.java).apply {
                putExtra("navigationId", navigationId)
                putExtra("requestCode", requestCode)
            }
            ActivityCompat.startActivityForResult(context, intent, requestCode, null)
        }

        fun start(
            context: Activity,
            navigationId: Int = R.id.bankCardListFragment,
            finish: Boolean = false,
        ) {
            // Started without a request code, so no result comes back to the caller; the null
            // argument means no launch options.
            ContextCompat.startActivity(
                context,
                Intent(context, BankCardsHomeActivity::class.java).apply {
                    putExtra("navigationId", navigationId)
                    putExtra("finish", finish)
                },
                null
            )
        }

        /**
         * Works like startForResult but also carries an Int "type" extra, and the destination
         * defaults to the card list.
         */
        fun startWithType(
            context: Activity,
            type: Int,
            requestCode: Int,
            navigationId: Int = R.id.bankCardListFragment
        ) {
            val intent = Intent(context, BankCardsHomeActivity::class.java).apply {
                putExtra("type", type)
                putExtra("navigationId", navigationId)
                putExtra("requestCode", requestCode)
            }
            ActivityCompat.startActivityForResult(context, intent, requestCode, null)
        }


        /**
         * 从 Fragment 启动，结果回到该 Fragment 的 onActivityResult
         */
        fun startFromFragment(
            context: Fragment,
            requestCode: Int,
            navigationId: Int = R.id.bankCardListFragment,
            finish: Boolean = false,
        ) {

            // requireContext throws IllegalStateException if the fragment is not attached, so this
            // must be called while the fragment is added.
            val intent = Intent(context.requireContext(), BankCardsHomeActivity::class.java).apply {
                putExtra("navigationId", navigationId)
                putExtra("requestCode", requestCode)
                putExtra("finish", finish)
            }

            context.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_container_no_toolbar_layout)
        val navHostFragment =
            findViewById<FragmentContainerView>(R.id.fragmentContainerView)
        navHostFragment.setUpNavHost(this, R.navigation.nav_bank_card)
    }

    override fun onStart() {
        super.onStart()
        // The fallback applies only when the extra is absent. Every launcher above writes
        // "navigationId", so start(activity) with its defaults yields bankCardListFragment rather
        // than paymentManagerSettingFragment.
        val navigationId = intent.getIntExtra("navigationId", R.id.paymentManagerSettingFragment)
        val navHostFragment =
            findViewById<FragmentContainerView>(R.id.fragmentContainerView)
        // Runs on every onStart, after onCreate has attached the graph. Returning to the activity
        // applies the same destination again, because the intent is unchanged.
        navHostFragment.pointStartDestination(navigationId)
    }

    // 屏蔽返回键
    override fun onBackPressed() {

    }
}
