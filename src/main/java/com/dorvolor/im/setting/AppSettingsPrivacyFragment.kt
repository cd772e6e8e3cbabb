/*
 * Shows the privacy settings screen: three switches mirror the settings in the activity-scoped
 * AppSettingViewModel, and five entry rows open other screens or a dialog. When the config
 * LiveData emits, the switches are set while fillingFromConfig is raised, so their listeners do
 * not write back. When the user toggles a switch, the view model's setter is called and the switch
 * is set to the value it returns. Each entry row has its own listener class that drops repeat taps
 * within 500 ms. A duration title from the same view model is shown in tvViewDuration.
 */
package com.dorvolor.im.setting

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.setting.vm.AppSettingViewModel
import kotlinx.android.synthetic.main.fragment_app_settings_privacy_layout.*

class AppSettingsPrivacyFragment : BaseFragment() {

    // Scoped to the activity, so every fragment in that activity that asks for AppSettingViewModel
    // gets this same instance and its loaded config.
    private val viewModel by activityViewModels<AppSettingViewModel>()

    // True while the switches are filled from the stored settings, so their listeners do not save.
    private var fillingFromConfig = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_app_settings_privacy_layout
    }

    // The loading view stays up until appSettingConfigs first emits.
    override fun initView() {
        showLoading()
        // The observer is tied to the fragment itself, not to viewLifecycleOwner, so it stays
        // registered for the fragment's whole lifecycle.
        viewModel.appSettingConfigs.observe(this, Observer { appSettingConfig ->
            hideLoading()
            fillingFromConfig = true
            // If the emitted config is null, the loader is still hidden but every switch keeps its
            // current state.
            appSettingConfig?.apply {
                switchButtonForConfirmFriend.setChecked(
                    isFriendConfirm()
                )
                switchButtonForTmmTm.setChecked(
                    isRecommendByMobile()
                )
                switchButtonForShowTop10.setChecked(
                    isPostShow10()
                )
            }
            // Lowered only after all three switches are set, so that toggles the user makes later
            // reach the save path below.
            fillingFromConfig = false
        })

        val methodsForFriendMeEnterBtn = settingMethodsForFriendMeEnterBtn
        // Each tap handler gets a 500 ms window in which further taps are ignored; passing 0 would
        // turn that check off.
        methodsForFriendMeEnterBtn.setOnClickListener(MethodsForFriendMeClickListener(500L, this))

        val blockedListEnterBtn = settingBlockedListEnterBtn
        blockedListEnterBtn.setOnClickListener(BlockedListClickListener(500L, this))

        val hideMyPostsEnterBtn = settingHideMyPostsEnterBtn
        hideMyPostsEnterBtn.setOnClickListener(HideMyPostsClickListener(500L, this))

        val hideTheirPostsEnterBtn = settingHideTheirPostsEnterBtn
        hideTheirPostsEnterBtn.setOnClickListener(HideTheirPostsClickListener(500L, this))

        val viewableByFriendsEnterBtn = settingViewableByFriendsEnterBtn
        viewableByFriendsEnterBtn.setOnClickListener(ViewableByFriendsClickListener(500L, this))

        // The checked-change listeners are added after the config observer is set up, and they use
        // fillingFromConfig to tell programmatic updates apart from user toggles.
        switchButtonForConfirmFriend.setOnCheckedChangeListener { _, isChecked ->
            if (fillingFromConfig) return@setOnCheckedChangeListener
            showLoading(true)
            // Every toggle subscribes to a new LiveData from the setter, and the switch is then
            // set to the flag it delivers, so the stored result wins over the tap; if the flag
            // equals isChecked the switch is left as it is.
            viewModel.setFriendConfirm(isChecked).observe(this, Observer { findFlag ->
                hideLoading()
                switchButtonForConfirmFriend.setChecked(
                    findFlag
                )
            })
        }
        switchButtonForTmmTm.setOnCheckedChangeListener { _, isChecked ->
            if (fillingFromConfig) return@setOnCheckedChangeListener
            showLoading(true)
            // Same pattern as the friend-confirm switch, through setFindByMobile.
            viewModel.setFindByMobile(isChecked).observe(this, Observer { findFlag ->
                hideLoading()
                switchButtonForTmmTm.setChecked(
                    findFlag
                )
            })
        }
        switchButtonForShowTop10.setOnCheckedChangeListener { _, isChecked ->
            if (fillingFromConfig) return@setOnCheckedChangeListener
            showLoading(true)
            // Same pattern again, through setPostShow10.
            viewModel.setPostShow10(isChecked).observe(this, Observer { findFlag ->
                hideLoading()
                switchButtonForShowTop10.setChecked(
                    findFlag
                )
            })
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observed with viewLifecycleOwner, so the observer is removed when the view is destroyed
        // and never writes to a stale tvViewDuration.
        viewModel.viewDurationTitle.observe(viewLifecycleOwner, Observer {
            tvViewDuration.text = it
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // All five listener classes use the same debounce. elapsedRealtime is monotonic, so changing
    // the wall clock does not affect it. Example with 500 ms: a tap at 10000 navigates and stores
    // 10000, a tap at 10300 is dropped (300 < 500), and a tap at 10600 navigates.
    class MethodsForFriendMeClickListener(
        private val intervalMillis: Long,
        private val fragment: AppSettingsPrivacyFragment
    ) : View.OnClickListener {
        /**
         * Starting at 0 means the first tap always passes, because elapsedRealtime counts from
         * boot and is far past the interval.
         */
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            if (intervalMillis == 0L) {
                fragment.findNavController().navigate(R.id.action_appSettingsPrivacyFragment_to_privacyOfMethodsForFriendMeFragment)
                return
            }

            val now = SystemClock.elapsedRealtime()
            if (now - lastClickTime < intervalMillis) {
                return
            }
            fragment.findNavController()
                .navigate(R.id.action_appSettingsPrivacyFragment_to_privacyOfMethodsForFriendMeFragment)
            // The time is read again after navigate returns, so the window is measured from the
            // end of the navigation, not from the tap.
            lastClickTime = SystemClock.elapsedRealtime()
        }


    }

    class BlockedListClickListener(
        private val intervalMillis: Long,
        private val fragment: AppSettingsPrivacyFragment
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            if (intervalMillis == 0L) {
                fragment.findNavController()
                    .navigate(R.id.action_appSettingsPrivacyFragment_to_blackListFragment)
                return
            }

            val now = SystemClock.elapsedRealtime()
            if (now - lastClickTime < intervalMillis) {
                return
            }
            fragment.findNavController().navigate(R.id.action_appSettingsPrivacyFragment_to_blackListFragment)
            lastClickTime = SystemClock.elapsedRealtime()
        }

    }

    // The hide-my-posts and hide-their-posts rows both open the same destination and differ only
    // by the type argument, 1 here.
    class HideMyPostsClickListener(
        private val intervalMillis: Long,
        private val fragment: AppSettingsPrivacyFragment
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            if (intervalMillis == 0L) {
                fragment.findNavController().navigate(
                    R.id.action_appSettingsPrivacyFragment_to_privacyOfHidePostsFragment,
                    bundleOf(
                        "type" to 1,
                        "title" to fragment.settingHideMyPostsEnterBtn.text
                    )
                )
                return
            }

            val now = SystemClock.elapsedRealtime()
            if (now - lastClickTime < intervalMillis) {
                return
            }
            fragment.findNavController().navigate(
                R.id.action_appSettingsPrivacyFragment_to_privacyOfHidePostsFragment,
                bundleOf(
                    "type" to 1,
                    "title" to fragment.settingHideMyPostsEnterBtn.text
                )
            )
            lastClickTime = SystemClock.elapsedRealtime()
        }

    }

    // Same destination as HideMyPostsClickListener, but with type 2 and the title from the other
    // row.
    class HideTheirPostsClickListener(
        private val intervalMillis: Long,
        private val fragment: AppSettingsPrivacyFragment
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            if (intervalMillis == 0L) {
                fragment.findNavController().navigate(
                    R.id.action_appSettingsPrivacyFragment_to_privacyOfHidePostsFragment,
                    bundleOf(
                        "type" to 2,
                        "title" to fragment.settingHideTheirPostsEnterBtn.text
                    )
                )
                return
            }
            val now = SystemClock.elapsedRealtime()
            if (now - lastClickTime < intervalMillis) {
                return
            }
            fragment.findNavController().navigate(
                R.id.action_appSettingsPrivacyFragment_to_privacyOfHidePostsFragment,
                bundleOf(
                    "type" to 2,
                    "title" to fragment.settingHideTheirPostsEnterBtn.text
                )
            )
            lastClickTime = SystemClock.elapsedRealtime()
        }

    }

    // Opens a dialog instead of navigating. It uses the fragment's childFragmentManager, so the
    // dialog belongs to this fragment. Because of the debounce, two quick taps do not stack two
    // copies of the dialog.
    class ViewableByFriendsClickListener(
        private val intervalMillis: Long,
        private val fragment: AppSettingsPrivacyFragment
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            if (intervalMillis == 0L) {
                PrivacyViewableByFriendsDialogFragment().show(fragment.childFragmentManager, "PrivacyViewableByFriendsDialogFragment")
                return
            }

            val now = SystemClock.elapsedRealtime()
            if (now - lastClickTime < intervalMillis) {
                return
            }
            // A new dialog instance is created on every accepted tap, always with the same tag.
            PrivacyViewableByFriendsDialogFragment().show(fragment.childFragmentManager, "PrivacyViewableByFriendsDialogFragment")
            lastClickTime = SystemClock.elapsedRealtime()
        }

    }


}
