/*
 * Hosts the people-nearby navigation graph and decides which screen it starts on. onCreate sets up
 * the nav host. onStart either jumps straight to the list fragment when UserDataManager says the
 * people info is already saved, or loads the user's own info first. In the second case it switches
 * to the list only if that info is set, and caches the answer so later starts skip the request.
 * Back presses pop the navigation stack first and leave the activity only when nothing is left to
 * pop.
 */
package com.dorvolor.im.discover.people

import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.Navigation
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import app.ui.ext.observeWithOwner
import app.ui.ext.pointStartDestination
import app.ui.ext.setUpNavHost
import app.ViewIds

class PeopleNearbyActivity : com.dorvolor.im.base.component.BaseActivity() {

    private val viewModel: PeopleNearbyViewModel by viewModels()

    /**
     * popBackStack returns false when nothing can be popped, and only then does the activity
     * handle back itself.
     */
    override fun onBackPressed() {
        val navController = Navigation.findNavController(this, R.id.fragmentContainer)

        if (!navController.popBackStack()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_people_nearby)

        val fragmentContainerView: FragmentContainerView = findViewById(ViewIds.fragmentContainer)
        fragmentContainerView.setUpNavHost(this, R.navigation.nav_people_nearby)
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so returning to this screen checks again until the flag is saved.
        if (UserDataManager.getInstance().isSavePeopleInfo) {
            val fragmentContainerView: FragmentContainerView = findViewById(ViewIds.fragmentContainer)
            fragmentContainerView.pointStartDestination(R.id.peopleNearbyListFragment)

        } else {
            // The loading view is hidden on both the success and the error path, whatever data
            // comes back.
            showLoadView()
            viewModel.getSelfInfo().observeWithOwner(this) {
                onSucceed = { data ->
                    if (data != null && data.isSetPeopleInfo()) {
                        val fragmentContainerView: FragmentContainerView = findViewById(ViewIds.fragmentContainer)
                        fragmentContainerView.pointStartDestination(R.id.peopleNearbyListFragment)

                        // Saved only after a confirmed complete profile, which lets later starts
                        // take the fast branch above.
                        UserDataManager.getInstance().setSavePeopleInfo(true)
                    }

                    hideLoadingView()
                }
                // On error the screen stays on the default destination and nothing is cached.
                onError = {
                    hideLoadingView()
                }
            }
        }
    }
}
