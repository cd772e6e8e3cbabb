/*
 * Builds the settings entry screen. Each row gets its own throttled click listener with a 500 ms
 * interval that holds this fragment, and that listener either navigates to a sub-screen or calls
 * logoutPopup. onResume rereads the dark mode from AppSettingPreference every time the screen
 * resumes, so a change made on the dark mode screen shows on return. Logout goes through a confirm
 * dialog and then LogoutIntentService. The service's callback result decides between restarting
 * MainActivity and showing a failure toast.
 */
package com.dorvolor.im.setting

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.login.LogoutIntentService
import com.dorvolor.im.main.MainActivity
import app.utils.ToastHelper
import com.dorvolor.im.view.DialogCommon

class AppSettingsEnterFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_app_settings_enter_layout

    /**
     * Every lookup uses requireView, so this must run once the view exists. Each listener is a
     * fresh instance, so each button keeps its own last-click time.
     */
    override fun initView() {
        requireView().findViewById<AppCompatTextView>(R.id.settingMessageNotificationEnterBtn).apply {
            setOnClickListener(MessageNotificationClickListener(500L, this@AppSettingsEnterFragment))
        }

        requireView().findViewById<AppCompatTextView>(R.id.settingPrivacyEnterBtn).apply {
            setOnClickListener(PrivacyClickListener(500L, this@AppSettingsEnterFragment))
        }

        requireView().findViewById<AppCompatTextView>(R.id.settingLanguageEnterBtn).apply {
            setOnClickListener(LanguageClickListener(500L, this@AppSettingsEnterFragment))
        }

        requireView().findViewById<AppCompatTextView>(R.id.settingDarkModeEnterBtn).apply {
            setOnClickListener(DarkModeClickListener(500L, this@AppSettingsEnterFragment))
        }

        requireView().findViewById<AppCompatTextView>(R.id.settingAboutEnterBtn).apply {
            setOnClickListener(AboutClickListener(500L, this@AppSettingsEnterFragment))
        }

        requireView().findViewById<MaterialButton>(R.id.logoutBtn).apply {
            setOnClickListener(LogoutClickListener(500L, this@AppSettingsEnterFragment))
        }
    }

    override fun onResume() {
        super.onResume()
        // Only MODE_NIGHT_YES shows the on label, and any other stored value shows off.
        when (AppSettingPreference.getInstance().getAppDarkMode()) {
            AppCompatDelegate.MODE_NIGHT_YES -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvDarkMode).text =
                    getString(R.string.string_on)
            }
            else -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvDarkMode).text =
                    getString(R.string.string_off)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Called by LogoutClickListener. Each call builds and shows a new dialog, so repeated taps are
     * spaced only by that listener's 500 ms throttle.
     */
    fun logoutPopup() {
        val logoutDialog = DialogCommon(requireContext())
        logoutDialog.setConfirmTextColor(R.color.theme_color_red)
        logoutDialog.setOnCancelListener {
            logoutDialog.dismiss()
        }
        logoutDialog.setOnConfirmListener {
            logoutDialog.dismiss()
            // The loading indicator is shown before the service starts and is hidden in its
            // callback, whatever the result.
            showLoading()
            LogoutIntentService.start(requireContext()) { isSuccess ->
                hideLoading()
                if (isSuccess) {
                    // On success the current activity is finished and MainActivity is started
                    // again.
                    activity?.finish()
                    ActivityUtils.startActivity(MainActivity::class.java)
                } else {
                    ToastHelper.showToastText(getString(R.string.string_logout_failure))
                }
            }
        }
        logoutDialog.showDialog(
            getString(R.string.setting_prompt_logout),
            getString(R.string.string_cancel),
            getString(R.string.string_log_out)
        )
    }

}
