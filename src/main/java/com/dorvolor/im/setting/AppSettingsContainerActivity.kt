/*
 * Hosts the settings navigation graph in appSettingsContainerView and keeps the shared toolbar in
 * step with the current destination. The destination listener is attached in onStart and removed
 * in onStop, so toolbar changes only happen while the activity is started. Back presses, from the
 * system or from the toolbar icon, first pop the navigation stack and finish the activity only
 * when nothing is left to pop.
 */
package com.dorvolor.im.setting

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.findNavController
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.setting.vm.AppSettingViewModel
import app.ui.ext.initToolbar
import app.ui.ext.setGone
import app.ui.ext.setVisible

class AppSettingsContainerActivity : BaseActivity() {

    /**
     * Created lazily and scoped to this activity, so it survives configuration changes.
     */
    val appSettingViewModel by viewModels<AppSettingViewModel>()

    // Updates the toolbar title, divider and right button for each destination.
    private val destinationListener: (NavController, NavDestination, Bundle?) -> Unit = { _, destination, _ ->
        if (destination.id != R.id.appSettingsAboutFragment) {
            findViewById<MaterialToolbar>(R.id.toolbar)
                .findViewById<AppCompatTextView>(R.id.titleView)
                .text = destination.label
            findViewById<View>(R.id.toolbarDivider).alpha = 1.0f
        } else {
            findViewById<MaterialToolbar>(R.id.toolbar)
                .findViewById<AppCompatTextView>(R.id.titleView)
                .text = ""
            findViewById<View>(R.id.toolbarDivider).alpha = 0f
        }
        if (destination.id == R.id.privacyOfHidePostsFragment
            || destination.id == R.id.appSettingLanguageFragment
            || destination.id == R.id.appSettingDarkModeFragment
        ) {
            findViewById<MaterialToolbar>(R.id.toolbar).findViewById<MaterialButton>(R.id.toolbarRightBtn)
                .setVisible()
        } else {
            findViewById<MaterialToolbar>(R.id.toolbar).findViewById<MaterialButton>(R.id.toolbarRightBtn)
                .setGone()
        }
    }

    override fun onBackPressed() {
        // The !! throws if the layout lacks the container fragment.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.appSettingsContainerView)!!
        val navController = navHostFragment.findNavController()
        // popBackStack returns false at the start destination, which then falls through to the
        // default back handling.
        if (!navController.popBackStack()) super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_seetings_container_layout)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        // Starts with an empty title, which the destination listener then fills in.
        toolbar.initToolbar("")
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    override fun onStop() {
        super.onStop()
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.appSettingsContainerView)!!
        val navController = navHostFragment.findNavController()
        navController.removeOnDestinationChangedListener(destinationListener)
    }

    override fun onStart() {
        super.onStart()
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.appSettingsContainerView)!!
        val navController = navHostFragment.findNavController()
        // NavController calls a newly added listener at once with the current destination, so the
        // toolbar is set again on each start.
        navController.addOnDestinationChangedListener(destinationListener)
    }
}
