/*
 * Hosts the coin screens: the activity only inflates activity_coin and attaches the nav_coin graph
 * to its fragmentContainer, leaving all screen logic to that graph's fragments.
 */
package com.dorvolor.im.mine.coin

import android.os.Bundle
import androidx.fragment.app.FragmentContainerView
import app.ui.ext.setUpNavHost
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity

class CoinActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coin)

        val navHostFragment =
            findViewById<FragmentContainerView>(R.id.fragmentContainer)
        navHostFragment.setUpNavHost(this, R.navigation.nav_coin)
    }
}
