/*
 * Runs the shake-to-match screen. A ShakeDetector fires onShake, which hides the previous match
 * card. If the shared activity-scoped PeopleNearbyViewModel holds a location, onShake vibrates the
 * device and plays a rotation animation, and only an animation that ends without being cancelled
 * asks the view model for a match, which is then shown as a tappable card. When the screen opens
 * without a location, it shows a loading view, asks for location permission and stores the
 * resulting fix in the view model. onActivityCreated must create the detector before onResume
 * starts it; onPause and onDestroyView stop it.
 */
package com.dorvolor.im.discover.shake

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.os.Vibrator
import android.view.View
import android.view.animation.BounceInterpolator
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.dorvolor.api.entity.discover.PeopleEntity
import com.dorvolor.api.repository.RelationshipRepository
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import com.dorvolor.im.discover.people.PeopleNearbyViewModel
import com.dorvolor.map.core.location.StLocationProvider
import app.discover.people2.ShakeDetector
import app.ui.ext.initToolbar
import app.ui.ext.observeWithFragment
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.utils.ToastHelper
import kotlinx.android.synthetic.main.fragment_shake.*
import timber.log.Timber

class ShakeFragment : BaseFragment() {

    private val peopleViewModel by activityViewModels<PeopleNearbyViewModel>()

    /**
     * Assigned only in onActivityCreated, and only when a context exists; setListener, start and
     * stop throw if they run before that assignment.
     */
    private lateinit var sensorHelper: ShakeDetector
    private var vibrator: Vibrator? = null
    private var shakeAnimator: ObjectAnimator? = null
    /**
     * Set by onAnimationCancel and read, then reset, by onAnimationEnd, because Android still
     * calls onAnimationEnd after a cancel; this keeps a cancelled swing from starting a match
     * request.
     */
    private var animationCancelled = false

    private val loadingColor = Color.parseColor("#ffffff")

    /**
     * Stays empty until a match is shown; the card's click handler launches with whatever value it
     * holds at that moment.
     */
    private var userId = ""

    override fun getLayoutId() = R.layout.fragment_shake

    override fun initView() {
        toolbar.apply {
            initToolbar(
                getString(R.string.discover_shake),
                0,
                R.drawable.ic_back_white,
                iconTint = R.color.white
            )
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
        titleMenu.setOnClickListener(object : View.OnClickListener {
            // Example: clicks at elapsed times 10000 and 10300 ms; the second is dropped because
            // 300 < 500, while a third at 10600 ms navigates again.
            private val interval = 500L
            private var lastClickTime = 0L

            // Ignores clicks that come within [interval] ms of the last handled one
            override fun onClick(v: View) {
                if (interval == 0L) {
                    findNavController().navigate(R.id.action_shake_to_history)
                    return
                }
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
                findNavController().navigate(R.id.action_shake_to_history)
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })
        shakeUser.setOnClickListener(object : View.OnClickListener {
            private val interval = 500L
            private var lastClickTime = 0L

            // Ignores clicks that come within [interval] ms of the last handled one
            override fun onClick(v: View) {
                if (interval == 0L) {
                    activity?.let {
                        ContactsInfoActivity.launch(
                            it,
                            userId,
                            RelationshipRepository.SourceType.SHAKE,
                            peopleViewModel.latitude,
                            peopleViewModel.longitude
                        )
                    }
                    return
                }
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
                // When activity is null nothing launches, but the click still counts toward the
                // 500 ms window.
                activity?.let {
                    ContactsInfoActivity.launch(
                        it,
                        userId,
                        RelationshipRepository.SourceType.SHAKE,
                        peopleViewModel.latitude,
                        peopleViewModel.longitude
                    )
                }
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        context?.let {
            sensorHelper = ShakeDetector(it)
            vibrator = it.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        sensorHelper.setListener(object : ShakeDetector.ShakeListener {
            override fun onShake() {
                // The old card is hidden on every shake, even one that only ends in the location
                // toast.
                shakeUser.setGone()
                // Without a location, a shake shows a toast only, so no animation runs and no
                // match is fetched.
                if (peopleViewModel.isLocationEmpty()) {
                    ToastHelper.instance.showToastText(getString(R.string.location_error))
                } else {
                    playShakeAnimation()
                    // The argument is the vibration length in milliseconds.
                    vibrator?.vibrate(1000)
                }
            }
        })

        if (peopleViewModel.isLocationEmpty()) {
            // The loading view stays up until a location callback or the permission denial hides
            // it.
            showLoadingView(loadingColor)
            checkLocationPermission()
        }
    }

    override fun onDestroyView() {
        sensorHelper.stop()
        vibrator?.cancel()
        // Cancelling fires onAnimationCancel and then onAnimationEnd, so the flag blocks a fetch;
        // clearing the field makes the next shake build an animator for the new view.
        shakeAnimator?.cancel()
        shakeAnimator = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        sensorHelper.stop()
    }

    override fun onResume() {
        super.onResume()
        sensorHelper.start()
    }

    private fun checkLocationPermission() {
        PermissionUtils.permission(PermissionConstants.LOCATION)
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(granted: MutableList<String>) {
                    // Location is requested only when fine location is granted, not merely coarse.
                    if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        val locationProvider = StLocationProvider(requireContext())
                        locationProvider.requestLocation(lifecycle) {
                            onSuccessCallback = { info, _ ->
                                hiddenLoadingView()
                                if (info.hasCoordinates()) {
                                    peopleViewModel.setLocation(
                                        info.latitude,
                                        info.longitude
                                    )
                                } else {
                                    ToastHelper.instance.showToastText(
                                        getString(R.string.location_error)
                                    )
                                    activity?.onBackPressed()
                                }
                            }
                            // After a failure the screen stays open with no location, so later
                            // shakes only show the location toast.
                            onFailCallback = { errorCode ->
                                hiddenLoadingView()
                                ToastHelper.instance.showToastText(
                                    getString(R.string.location_error)
                                )
                            }
                        }
                    }
                }

                override fun onDenied(
                    permanentlyDenied: MutableList<String>,
                    denied: MutableList<String>
                ) {
                    hiddenLoadingView()
                    // When any permission is permanently denied, the app's settings page opens so
                    // the user can grant it there.
                    if (permanentlyDenied.size > 0) {
                        PermissionUtils.launchAppDetailsSettings()
                    }
                }
            })
            .request()
    }

    private fun playShakeAnimation() {
        // Pivot at x = 0 and y = image width. For a square image this is the bottom-left corner,
        // so the image swings about that corner.
        shakeImage.pivotX = 0f
        shakeImage.pivotY = shakeImage.width.toFloat()
        // The animator is built once and reused; calling start on a running animator restarts it
        // from the first value.
        if (shakeAnimator == null) {
            shakeAnimator =
                ObjectAnimator.ofFloat(shakeImage, "rotation", 0f, 45f, 0f, 0f, 0f).apply {
                    interpolator = BounceInterpolator()
                    duration = 2000L
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator?) {
                            Timber.d("shake start")
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            Timber.d("shake end")
                            if (!animationCancelled) {
                                fetchShakePeople()
                            }
                            animationCancelled = false
                        }

                        override fun onAnimationCancel(animation: Animator?) {
                            Timber.d("shake cancel")
                            animationCancelled = true
                        }

                        override fun onAnimationRepeat(animation: Animator?) {
                            Timber.d("shake repeat")
                        }
                    })
                }
        }
        shakeAnimator?.start()
    }

    private fun fetchShakePeople() {
        showLoadingView(loadingColor)
        // The result is observed with this fragment as owner, so callbacks arrive only while the
        // fragment is alive.
        peopleViewModel.shakePeople().observeWithFragment(this) {
            onSucceed {
                hiddenLoadingView()
                // Both a null result and a result with a null id count as "no match".
                if (it == null || it.id == null) {
                    ToastHelper.instance.showToastText(getString(R.string.shake_people_no_match))
                } else {
                    showShakeUser(it)
                }
            }
            onError {
                hiddenLoadingView()
                ToastHelper.instance.showToastText(getString(R.string.network_error))
            }
        }
    }

    private fun showShakeUser(people: PeopleEntity) {
        // Stored so a tap on the card opens this person's contact info.
        userId = people.userId
        shakeUser.setShakeUser(people)
        shakeUser.setVisible()
    }
}
