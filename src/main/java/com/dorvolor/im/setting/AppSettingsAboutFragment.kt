/*
 * Fills in the About screen's version label and wires two buttons that both open the app's store
 * page through throttled click listeners.
 */
package com.dorvolor.im.setting

import android.content.Intent
import android.net.Uri
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import kotlinx.android.synthetic.main.fragment_app_settings_about_layout.*

class AppSettingsAboutFragment : BaseFragment() {

    override fun initView() {
        val versionPrefix = ""
        settingVersion.text =
            if (versionPrefix.isEmpty()) {
                // The version text is fixed to 2.0.30 and inserted into the string_version_number
                // resource.
                getString(R.string.string_version_number, "2.0.30")
            } else {
                versionPrefix + getString(R.string.string_version_number, "2.0.30") + "-" + "production" + "-"
            }
        // Both listeners drop clicks that come within 500 ms of the last handled one, and both end
        // in openMarketPage via launchMarketPage.
        settingWhatsFreshEnterBtn
            .setOnClickListener(WhatsFreshClickListener(500L, this))
        settingVersionUpdateEnterBtn
            .setOnClickListener(VersionUpdateClickListener(500L, this))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_app_settings_about_layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Tries the legacy market link first, then falls back to the Play Store web link.
    fun openMarketPage() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://market.android.com/details?id=com.dorvolor.im")
        // resolveActivity returns null when no installed app handles the URI; if neither link
        // resolves, the method does nothing.
        if (intent.resolveActivity(requireActivity().packageManager) != null) startActivity(intent)
        else {
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.dorvolor.im")
            if (intent.resolveActivity(requireActivity().packageManager) != null) startActivity(
                intent
            )
        }
    }

    companion object {

        /**
         * Lets the click listeners in this package reach openMarketPage through the companion.
         */
        internal fun launchMarketPage(fragment: AppSettingsAboutFragment) {
            fragment.openMarketPage()
        }
    }
}
