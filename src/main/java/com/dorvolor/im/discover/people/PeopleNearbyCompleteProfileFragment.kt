/*
 * Collects the nearby-people profile (location, region, bio and gender) and submits it through the
 * activity-scoped PeopleNearbyViewModel. Location is requested once the activity exists, and only
 * if fine-location permission is already granted. Region and bio come back through
 * onActivityResult from AreaActivity and PeopleInfoEditActivity, and gender is set by the
 * radio-button listeners. Pressing the toolbar menu item runs completeSelfInfo, which reads the
 * latitude, longitude, regionId and gender fields those callbacks fill in. On success it records
 * that the info is saved and navigates to the list.
 */
package com.dorvolor.im.discover.people

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.radiobutton.MaterialRadioButton
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.discover.area.AreaActivity
import com.dorvolor.map.core.location.StLocationProvider
import app.ui.ext.initToolbar
import app.ui.ext.observeWithOwner
import app.ui.ext.popBackStackIfMatch
import app.utils.ToastHelper

class PeopleNearbyCompleteProfileFragment : BaseFragment() {
    /**
     * Scoped to the hosting activity, so other fragments of that activity that use
     * activityViewModels get this same instance.
     */
    private val viewModel : PeopleNearbyViewModel by activityViewModels()
    /**
     * Latitude and longitude stay 0.0 until a location callback supplies coordinates, and
     * completeSelfInfo treats 0.0 as having no location.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    /**
     * Stays empty unless AreaActivity returns a result, and is sent as-is in that case.
     */
    private var regionId: String = ""
    // 1 = male, 2 = female, 0 = other
    private var gender = 0
    override fun getLayoutId(): Int = R.layout.fragment_people_nearby_complete_profile

    override fun initView() {
        val toolbar: MaterialToolbar = requireView().findViewById(R.id.toolbar)
        toolbar.initToolbar(
            getString(R.string.people_nearby_complete_profile),
            R.menu.menu_tool_bar_next
        )
        toolbar.setNavigationOnClickListener {
            popBackStackIfMatch(R.id.peopleNearbyCompleteProfileFragment)
        }

        // Any menu item click submits the profile, and returning true marks the click as consumed.
        toolbar.setOnMenuItemClickListener {
            completeSelfInfo()
            true
        }

        // Each listener ignores repeat clicks within 500 ms of the last handled one, so a double
        // tap does not open a screen twice or reapply gender.
        requireView().findViewById<FrameLayout>(R.id.peopleRegion)
            .setOnClickListener(RegionClickListener(500, this))
        requireView().findViewById<FrameLayout>(R.id.peopleBio)
            .setOnClickListener(BioClickListener(500, this))
        requireView().findViewById<MaterialRadioButton>(R.id.profileGenderMale)
            .setOnClickListener(MaleClickListener(500, this))
        requireView().findViewById<MaterialRadioButton>(R.id.profileGenderFemale)
            .setOnClickListener(FemaleClickListener(500, this))
        requireView().findViewById<MaterialRadioButton>(R.id.profileGenderOther)
            .setOnClickListener(OtherClickListener(500, this))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without the permission no request is made, the coordinates stay 0.0, and a later submit
        // shows the location error.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        val provider = StLocationProvider(requireContext())
        // The location either fills both coordinates or shows a toast, and in the toast case the
        // fields keep their earlier values.
        provider.requestLocation(lifecycle) {
            onSuccessCallback = { location, _ ->
                if (location.hasCoordinates()) {
                    latitude = location.latitude
                    longitude = location.longitude
                } else {
                    ToastHelper.instance.showToastText(getString(R.string.location_error))
                }
            }
            onFailCallback = {
                ToastHelper.instance.showToastText(getString(R.string.location_error))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results change nothing, so earlier region and bio values stay shown.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // region picked in the area screen
        if (requestCode == 0x04B0) {
            val result = AreaActivity.parseResult(data)
            if (result != null) {
                regionId = result.id
                val textViewRegion =
                    requireView().findViewById<AppCompatTextView>(R.id.profileRegion)
                textViewRegion.text = result.name
            }
        } else if (requestCode == 1101) {
            // bio returned from the edit screen
            val updatedBio = data?.getStringExtra("UPDATED_PEOPLE_INFO")
            // If the extra is missing, updatedBio is null and the bio text is set to null.
            requireView().findViewById<AppCompatTextView>(R.id.profileBio).text = updatedBio
        }
    }

    /**
     * The bio is read from the on-screen text, so any text the layout shows there is what gets
     * sent.
     */
    private fun completeSelfInfo() {
        val textViewBio = requireView().findViewById<AppCompatTextView>(R.id.profileBio)
        val bio = textViewBio.text.toString()
        // Either coordinate being exactly 0.0 blocks submission, for example latitude 0.0 with
        // longitude 12.5.
        if (longitude == 0.0 || latitude == 0.0) {
            ToastHelper.instance.showToastText(getString(R.string.location_error))
            return
        }

        // Observing with viewLifecycleOwner ties the callbacks to this view's lifetime rather than
        // the fragment's.
        viewModel.completeSelfInfo(latitude, longitude, regionId, bio, gender).observeWithOwner(viewLifecycleOwner){
            setOnSucceed{
                // The saved flag is set before navigating.
                UserDataManager.instance.setSavePeopleInfo(true)
                findNavController().navigate(R.id.action_completeProfile_to_list)
            }

            setOnError {
                ToastHelper.instance.showToastText(getString(R.string.network_error))
            }
        }

    }
    /**
     * Each button is set from the single gender value, so for 0, 1 or 2 exactly one is checked,
     * and any other value would leave none checked.
     */
    private fun updateGenderViews(selectedGender: Int) {
        gender = selectedGender
        requireView().findViewById<MaterialRadioButton>(R.id.profileGenderMale).isChecked = selectedGender == 1
        requireView().findViewById<MaterialRadioButton>(R.id.profileGenderFemale).isChecked = selectedGender == 2
        requireView().findViewById<MaterialRadioButton>(R.id.profileGenderOther).isChecked = selectedGender == 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each listener keeps its own lastClickTime, so debouncing one control does not block another.
     */
    private class RegionClickListener(private val interval: Long, private val fragment: PeopleNearbyCompleteProfileFragment) : View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            // An interval of 0 disables debouncing and never updates lastClickTime.
            if (interval == 0L) {
                AreaActivity.startForResult(fragment)
                return
            }
            // With interval 500, a handled click at elapsed time 10000 sets lastClickTime to
            // 10000. A click at 10300 is dropped because 300 < 500, and one at 10600 passes
            // because 600 ≥ 500.
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                return
            }
            AreaActivity.startForResult(fragment)
            // The time is taken after starting the activity, so the 500 ms window counts from the
            // end of that call.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Opens the bio editor with request value 1 and the edit-bio title, throttled like the region
     * listener.
     */
    private class BioClickListener(private val interval: Long, private val fragment: PeopleNearbyCompleteProfileFragment) : View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (interval == 0L) {
                PeopleInfoEditActivity.start(fragment, 1, fragment.getString(R.string.my_profile_edit_bio_title))
                return
            }
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                return
            }
            PeopleInfoEditActivity.start(fragment, 1, fragment.getString(R.string.my_profile_edit_bio_title))
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * The male, female and other listeners differ only in the value passed to updateGenderViews:
     * 1, 2 or 0.
     */
    private class MaleClickListener(private val interval: Long, private val fragment: PeopleNearbyCompleteProfileFragment) : View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (interval == 0L) {
                fragment.updateGenderViews(1)
                return
            }
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                return
            }
            fragment.updateGenderViews(1)
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    private class FemaleClickListener(private val interval: Long, private val fragment: PeopleNearbyCompleteProfileFragment) : View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (interval == 0L) {
                fragment.updateGenderViews(2)
                return
            }
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                return
            }
            fragment.updateGenderViews(2)
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    private class OtherClickListener(private val interval: Long, private val fragment: PeopleNearbyCompleteProfileFragment) : View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (interval == 0L) {
                fragment.updateGenderViews(0)
                return
            }
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                return
            }
            fragment.updateGenderViews(0)
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }
}
