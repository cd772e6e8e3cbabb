/*
 * First step of the nearby-people flow: sets up the toolbar title and back arrow, then moves to
 * the complete-profile screen through a navigation action when Next is tapped. The fragment serves
 * as its own click listener.
 */
package com.dorvolor.im.discover.people

import android.view.View
import androidx.navigation.fragment.findNavController
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import app.ui.ext.initToolbar

class PeopleNearbySearchFragment : BaseFragment(), View.OnClickListener {

    override fun initView() {
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).initToolbar(getString(R.string.discover_people_nearby))
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            // Hands back to the activity, so its own back handling decides what happens.
            activity?.onBackPressed()
        }
        requireView().findViewById<MaterialButton>(R.id.nextButton).setOnClickListener(this)
    }

    /**
     * Only nextButton is registered with this listener, so the clicked view is not checked.
     */
    override fun onClick(view: View?) {
        findNavController().navigate(R.id.action_search_to_completeProfile)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_people_nearby_search
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
