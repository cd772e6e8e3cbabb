/*
 * Hosts the wallet screens in a navigation graph. onCreate attaches nav_wallet to the fragment
 * container. onStart points the start destination at the id from the "navigationId" extra, which
 * defaults to walletFragment. Back presses pop the navigation back stack first and only fall
 * through to the activity when it is empty.
 */
package com.dorvolor.im.mine.wallet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.findNavController
import app.ViewIds
import app.ui.ext.pointStartDestination
import app.ui.ext.setUpNavHost
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity

/**
 * 钱包 activity
 */
class WalletActivity : BaseActivity() {

    override fun onBackPressed() {
        val navController = findViewById<androidx.fragment.app.FragmentContainerView>(ViewIds.fragmentContainer).findNavController()
        // popBackStack returns false when nothing is left to pop.
        if (!navController.popBackStack()) {
            // 如果没有更多Fragment可以返回，执行默认操作
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 布局加载
        setContentView(R.layout.activity_wallet)

        findViewById<androidx.fragment.app.FragmentContainerView>(ViewIds.fragmentContainer).setUpNavHost(this, R.navigation.nav_wallet)
    }

    override fun onStart() {
        super.onStart()
        // 获得外部传入的fragmentId
        val navigationId = intent.getIntExtra("navigationId", R.id.walletFragment)
        // This runs on every onStart, so each time the activity becomes visible again the start
        // destination is reapplied from the same intent.
        findViewById<androidx.fragment.app.FragmentContainerView>(ViewIds.fragmentContainer).pointStartDestination(navigationId)
    }

    companion object {
        /**
         * 跳转到钱包页面
         */
        fun start(context: Context, navigationId: Int = R.id.walletFragment) {
            // The "navigationId" key must match the key read in onStart.
            val intent = Intent(context, WalletActivity::class.java)
            intent.putExtra("navigationId", navigationId)
            ContextCompat.startActivity(context, intent, null)
        }
    }

}
