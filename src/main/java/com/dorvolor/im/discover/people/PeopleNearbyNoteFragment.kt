/*
 * Dialog that asks before enabling the nearby-people feature: both buttons use 500 ms throttled
 * listeners, Cancel just dismisses, and OK starts a location permission request. Granting saves
 * the allow-location flag and opens PeopleNearbyActivity; denial may send the user to system
 * settings. The dialog closes in every outcome.
 */
package com.dorvolor.im.discover.people

import android.content.Intent
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.PermissionUtils
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseDialogFragment

class PeopleNearbyNoteFragment : BaseDialogFragment() {
    override fun initView() {
        // The 500 ms throttle drops repeated taps that land in quick succession.
        requireView().findViewById<AppCompatTextView>(R.id.noteCancel).setOnClickListener(NoteCancelClickListener(500L) {
            dismiss()
        })
        requireView().findViewById<AppCompatTextView>(R.id.noteOk).setOnClickListener(NoteOkClickListener(500L) {
            requestLocationPermission()
        })
    }

    private fun requestLocationPermission() {
        val permission = PermissionUtils.permission("LOCATION")
        permission.callback(object : PermissionUtils.FullCallback {
            override fun onGranted(granted: List<String>) {
                // The flag is stored before the next screen opens, so that screen can read it.
                UserDataManager.getInstance().setAllowLocation(true)
                startActivity(Intent(activity, PeopleNearbyActivity::class.java))
                dismiss()
            }

            override fun onDenied(deniedForever: List<String>, denied: List<String>) {
                // Permanently denied permissions can only be granted from the app's system settings
                if (deniedForever.isNotEmpty()) {
                    PermissionUtils.launchAppDetailsSettings()
                }
                dismiss()
            }
        })
        // The callback is attached first, so the result of this request reaches the handlers
        // above.
        permission.request()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_people_nearby_note
    }

    override fun getGravity(): Int {
        return Gravity.CENTER_VERTICAL
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
