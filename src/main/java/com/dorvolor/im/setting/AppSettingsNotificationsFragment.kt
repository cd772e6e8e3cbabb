/*
 * Binds four switches on the notification settings screen to AppSettingPreference. Each switch is
 * first set from its stored value and then given a listener that writes every change straight
 * back. Because the state is set before the listener is attached, the first setChecked cannot
 * cause a write. The preference object is fetched once when the fragment is created, and all four
 * listeners share it.
 */
package com.dorvolor.im.setting

import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.view.SwitchContentButton
import com.dorvolor.im.widget.SwitchButton

class AppSettingsNotificationsFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_app_settings_notifications_layout

    /**
     * Fetched when the fragment is constructed, before initView runs.
     */
    private val settingPreference = AppSettingPreference.getInstance()

    override fun initView() {
        requireView().findViewById<SwitchContentButton>(R.id.imSettingSwitch).apply {
            setChecked(settingPreference.isImSettingEnabled())
            setOnCheckedChangeListener(
                SwitchButton.OnCheckedChangeListener { _, isCheck ->
                    when (isCheck) {
                        true -> {
                            settingPreference.enableImSetting()
                        }
                        false -> {
                            settingPreference.disableImSetting()
                        }
                    }
                }
            )
        }

        requireView().findViewById<SwitchContentButton>(R.id.voiceAndVideoCallSwitch).apply {
            setChecked(settingPreference.isVoiceAndVideoCall())
            setOnCheckedChangeListener(
                SwitchButton.OnCheckedChangeListener { _, isCheck ->
                    settingPreference.setVoiceAndVideoCall(isCheck)
                }
            )
        }

        requireView().findViewById<SwitchContentButton>(R.id.imSettingFlagHSwitch).apply {
            setChecked(settingPreference.isSoundEnabled())
            setOnCheckedChangeListener(
                SwitchButton.OnCheckedChangeListener { _, isCheck ->
                    settingPreference.setSoundEnabled(isCheck)
                }
            )
        }
        requireView().findViewById<SwitchContentButton>(R.id.imSettingFlagISwitch).apply {
            setChecked(settingPreference.isVibrationEnabled())
            setOnCheckedChangeListener(
                SwitchButton.OnCheckedChangeListener { _, isCheck ->
                    settingPreference.setVibrationEnabled(isCheck)
                }
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
