/*
 * Hosts the split-bill navigation graph in a fragment container under a toolbar. A back press,
 * from the device or the toolbar's navigation icon, first tries to move up the nav stack and
 * leaves the activity only when that fails. A destination listener, attached in onStart and
 * detached in onStop, clears the toolbar menu, toggles the search view and the shadow bottom, and
 * sets the title from the destination label.
 */
package com.dorvolor.im.mine.receive

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import app.ViewIds
import app.ui.ext.initToolbar
import app.ui.ext.setGone
import app.ui.ext.setUpNavHost
import app.ui.ext.setVisible
import com.google.android.material.appbar.MaterialToolbar
import com.lihang.ShadowLayout
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.view.CommonSearchView

class SplitBillActivity : BaseActivity() {

    override fun onBackPressed() {
        val navController = findNavController(R.id.fragmentContainer)
        // navigateUp returns false when it cannot move up, and only then does the default back
        // handling run.
        val canPop = navController.navigateUp()
        if (!canPop) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_split_bill)
        findViewById<FragmentContainerView>(ViewIds.fragmentContainer).setUpNavHost(this, R.navigation.nav_split_bill)
        findViewById<MaterialToolbar>(ViewIds.toolbar).apply {
            // The title starts empty and the destination listener fills it from each destination's
            // label.
            initToolbar("")
            setNavigationOnClickListener { onBackPressed() }
        }
    }

    val onDestinationChangedListener: (NavController, NavDestination, Bundle?) -> Unit = { _, destination, arguments ->
        val toolbar = findViewById<MaterialToolbar>(ViewIds.toolbar)
        toolbar.menu.clear()
        val flag = when (destination.id) {
            // These three screens hide the search view and the shadow bottom; any other
            // destination shows both.
            R.id.splitBillEditFragment, R.id.splitBillFragment, R.id.splitBillHistoryFragment -> false
            else -> true
        }
        findViewById<ShadowLayout>(ViewIds.shadowLayout).setBottomShow(flag)
        val searchView = findViewById<CommonSearchView>(ViewIds.commonSearchView)
        if (flag) {
            searchView.setVisible()
        } else {
            searchView.setGone()
        }

        findViewById<MaterialToolbar>(ViewIds.toolbar).findViewById<AppCompatTextView>(ViewIds.titleView).text = destination.label
    }

    override fun onStart() {
        super.onStart()
        // Registered on every start and removed in onStop.
        findNavController(ViewIds.fragmentContainer).addOnDestinationChangedListener(onDestinationChangedListener)
    }

    override fun onStop() {
        super.onStop()
        findNavController(ViewIds.fragmentContainer).removeOnDestinationChangedListener(onDestinationChangedListener)
    }

}
