/*
 * Hosts the nav_shake navigation graph in fragmentContainer. Back presses pop that graph's stack
 * first, and only fall through to the default behavior when nothing is left to pop.
 */
package com.dorvolor.im.discover.shake

import android.os.Bundle
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity

class ShakeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shake)
        // After recreation the fragment manager restores the host itself, so adding it again would
        // create a duplicate.
        if (savedInstanceState == null) {
            val navHostFragment = NavHostFragment.create(R.navigation.nav_shake)
            val ft = supportFragmentManager.beginTransaction()
            ft.add(R.id.fragmentContainer, navHostFragment, "ShakeFragment")
            ft.commit()
        }
    }

    override fun onBackPressed() {
        // popBackStack returns false at the start destination, which lets the default back
        // behavior run.
        if (!Navigation.findNavController(this, R.id.fragmentContainer).popBackStack()) {
            super.onBackPressed()
        }
    }
}
