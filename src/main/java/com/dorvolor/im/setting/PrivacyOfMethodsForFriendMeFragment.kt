/*
 * Shows and edits seven privacy switches that control how others can find or add the user, using
 * an AppSettingViewModel shared with the host activity. initView first observes the view model's
 * config LiveData and copies each flag from the entity onto its switch, mirroring the QR code flag
 * into AppSettingPreference. It then gives every switch a listener that passes the new state to a
 * matching view model setter and observes the Boolean LiveData that setter returns. Loading is
 * shown before each request and hidden when a value arrives, and the switch then shows that value
 * rather than the user's tap.
 */
package com.dorvolor.im.setting

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.ViewIds
import com.dorvolor.api.entity.AppSettingConfigEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.setting.vm.AppSettingViewModel
import com.dorvolor.im.view.SwitchContentButton
import com.dorvolor.im.widget.SwitchButton

class PrivacyOfMethodsForFriendMeFragment : BaseFragment() {

    /**
     * activityViewModels scopes the view model to the host activity, so config loaded or changed
     * by another fragment of that activity is seen here too.
     */
    private val viewModel by activityViewModels<AppSettingViewModel>()

    /**
     * The layout must contain every ViewIds switch used in initView, or the setChecked or listener
     * call on a missing view throws.
     */
    override fun getLayoutId() = R.layout.fragment_app_set_privacy_of_find_me_layout

    override fun initView() {
        // Loading stays visible until the config LiveData emits, and it is hidden even when the
        // emitted value is null.
        showLoading()
        // This observer is bound to the fragment, so it gets values only while the fragment is at
        // least started. Every later emission applies all seven flags again.
        viewModel.appSettingConfigs.observe(this, object : Observer<AppSettingConfigEntity?> {
            override fun onChanged(t: AppSettingConfigEntity?) {
                hideLoading()
                // A null config leaves every switch in whatever state the layout or an earlier
                // emission gave it.
                t?.let {
                    // Switches are looked up by id on each emission rather than cached.
                    // requireView throws if the fragment has no view at that moment.
                    requireView().findViewById<SwitchContentButton>(ViewIds.findMeByTmmIdSwitch)
                        .setChecked(it.isTmmIdFind())
                    requireView().findViewById<SwitchContentButton>(ViewIds.findMeByPhoneSwitch)
                        .setChecked(it.isPhoneFind())
                    requireView().findViewById<SwitchContentButton>(ViewIds.addByGroupSwitch)
                        .setChecked(it.isGroupAdd())
                    requireView().findViewById<SwitchContentButton>(ViewIds.addByQrCodeSwitch)
                        .setChecked(it.isQrCodeAdd())
                    // The QR code flag is also stored in AppSettingPreference on each config
                    // emission, so the preference follows the loaded config as well as later
                    // toggles.
                    AppSettingPreference.getInstance().setEnableMyQrCode(it.isQrCodeAdd())
                    requireView().findViewById<SwitchContentButton>(ViewIds.addByCardSwitch)
                        .setChecked(it.isCardAdd())
                    requireView().findViewById<SwitchContentButton>(ViewIds.addByMomentSwitch)
                        .setChecked(it.isMomentAdd())
                    requireView().findViewById<SwitchContentButton>(ViewIds.addByDiscoverSwitch)
                        .setChecked(it.isDisAdd())
                }
            }

        })

        // Each of the seven listeners follows the same steps: show loading, call the matching
        // setter with the tapped state, observe the returned LiveData with this fragment as owner,
        // then hide loading and set the switch to the emitted value.
        requireView().findViewById<SwitchContentButton>(ViewIds.findMeByTmmIdSwitch)
            .setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: SwitchButton?, isChecked: Boolean) {
                    showLoading(true)
                    // Each tap registers a new observer on whatever LiveData the setter returns.
                    // LiveData keeps that observer until the fragment's lifecycle reaches
                    // destroyed.
                    viewModel.setFindMeByTmmId(isChecked)
                        .observe(this@PrivacyOfMethodsForFriendMeFragment, object : Observer<Boolean> {
                            override fun onChanged(t: Boolean) {
                                hideLoading()
                                // The switch shows the emitted value, not isChecked. If the user
                                // turns it on and the LiveData emits false, it is set back to off.
                                requireView().findViewById<SwitchContentButton>(ViewIds.findMeByTmmIdSwitch)
                                    .setChecked(t)
                            }

                        })
                }
            })

        // 通过手机号添加
        requireView().findViewById<SwitchContentButton>(ViewIds.findMeByPhoneSwitch)
            .setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: SwitchButton?, isChecked: Boolean) {
                    showLoading(true)
                    // The phone switch reads isPhoneFind when the config loads and is written
                    // through setFindMeByPhone.
                    viewModel.setFindMeByPhone(isChecked)
                        .observe(this@PrivacyOfMethodsForFriendMeFragment, object : Observer<Boolean> {
                            override fun onChanged(t: Boolean) {
                                hideLoading()
                                requireView().findViewById<SwitchContentButton>(ViewIds.findMeByPhoneSwitch)
                                    .setChecked(t)
                            }

                        })
                }
            })

        // 群组
        requireView().findViewById<SwitchContentButton>(ViewIds.addByGroupSwitch)
            .setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: SwitchButton?, isChecked: Boolean) {
                    showLoading(true)
                    // The group switch reads isGroupAdd when the config loads and is written
                    // through setFindMeByGroupChat.
                    viewModel.setFindMeByGroupChat(isChecked)
                        .observe(this@PrivacyOfMethodsForFriendMeFragment, object : Observer<Boolean> {
                            override fun onChanged(t: Boolean) {
                                hideLoading()
                                requireView().findViewById<SwitchContentButton>(ViewIds.addByGroupSwitch)
                                    .setChecked(t)
                            }

                        })
                }
            })

        // 二维码添加
        requireView().findViewById<SwitchContentButton>(ViewIds.addByQrCodeSwitch)
            .setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: SwitchButton?, isChecked: Boolean) {
                    showLoading(true)
                    viewModel.setFindMeByQrCode(isChecked)
                        .observe(this@PrivacyOfMethodsForFriendMeFragment, object : Observer<Boolean> {
                            override fun onChanged(t: Boolean) {
                                hideLoading()
                                requireView().findViewById<SwitchContentButton>(ViewIds.addByQrCodeSwitch)
                                    .setChecked(t)
                                // Only the QR code handler also writes its result to
                                // AppSettingPreference, so the stored flag matches what the switch
                                // shows after a toggle.
                                AppSettingPreference.getInstance()
                                    .setEnableMyQrCode(t)
                            }

                        })
                }
            })

        // 名片添加
        requireView().findViewById<SwitchContentButton>(ViewIds.addByCardSwitch)
            .setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: SwitchButton?, isChecked: Boolean) {
                    showLoading(true)
                    // The card switch reads isCardAdd when the config loads and is written through
                    // setFindMeByCard.
                    viewModel.setFindMeByCard(isChecked)
                        .observe(this@PrivacyOfMethodsForFriendMeFragment, object : Observer<Boolean> {
                            override fun onChanged(t: Boolean) {
                                hideLoading()
                                requireView().findViewById<SwitchContentButton>(ViewIds.addByCardSwitch)
                                    .setChecked(t)
                            }

                        })
                }
            })

        // 朋友圈添加
        requireView().findViewById<SwitchContentButton>(ViewIds.addByMomentSwitch)
            .setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: SwitchButton?, isChecked: Boolean) {
                    showLoading(true)
                    // The moments switch reads isMomentAdd when the config loads and is written
                    // through setFindMeByMoments.
                    viewModel.setFindMeByMoments(isChecked)
                        .observe(this@PrivacyOfMethodsForFriendMeFragment, object : Observer<Boolean> {
                            override fun onChanged(t: Boolean) {
                                hideLoading()
                                requireView().findViewById<SwitchContentButton>(ViewIds.addByMomentSwitch)
                                    .setChecked(t)
                            }
                        })
                }
            })

        // The discover switch reads isDisAdd when the config loads and is written through
        // setFindMeByDiscover.
        requireView().findViewById<SwitchContentButton>(ViewIds.addByDiscoverSwitch)
            .setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: SwitchButton?, isChecked: Boolean) {
                    showLoading(true)
                    viewModel.setFindMeByDiscover(isChecked)
                        .observe(this@PrivacyOfMethodsForFriendMeFragment, object : Observer<Boolean> {
                            override fun onChanged(t: Boolean) {
                                hideLoading()
                                requireView().findViewById<SwitchContentButton>(ViewIds.addByDiscoverSwitch)
                                    .setChecked(t)
                            }
                        })
                }
            })
    }


    /**
     * Adds nothing beyond the base class's own teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
