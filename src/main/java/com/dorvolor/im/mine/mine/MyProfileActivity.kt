/*
 * Opens a navigation graph inside the activity's fragment container, starting at a destination the
 * caller picks. launch stores that destination id in the "navigationId" extra and starts the
 * activity for a result with request code 500. onCreate inflates the layout and attaches
 * nav_my_profile to the container. onStart then reads the id, falling back to myProfileFragment,
 * and passes it to pointStartDestination. Because onStart runs every time the activity becomes
 * visible, this call repeats on each return to the foreground.
 */
package com.dorvolor.im.mine.mine

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.findNavController
import app.ViewIds
import app.ui.ext.pointStartDestination
import app.ui.ext.setUpNavHost
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity

class MyProfileActivity : BaseActivity() {
    companion object {
        const val MY_PROFILE_REQUEST_CODE = 500
        fun launch(
            fragment: Fragment, navigationId: Int = R.id.myProfileFragment
        ) {
            val context = fragment.context
            val intent = Intent(context, MyProfileActivity::class.java)
            intent.putExtra("navigationId", navigationId)
            fragment.startActivityForResult(intent, MY_PROFILE_REQUEST_CODE)
        }
    }


    override fun onBackPressed() {
        // Let the navigation graph handle back first; leave the activity only when it cannot
        val navHost = findNavController(R.id.fragmentContainer)
        if (!navHost.navigateUp()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile)
        findViewById<FragmentContainerView>(ViewIds.fragmentContainer)
            .setUpNavHost(this, R.navigation.nav_my_profile)
    }

    override fun onStart() {
        super.onStart()
        val navigationId =
            intent.getIntExtra("navigationId", R.id.myProfileFragment)
        findViewById<FragmentContainerView>(ViewIds.fragmentContainer)
            .pointStartDestination(navigationId)
    }
}
