/*
 * Lets the user look up another user by phone number and opens that user's contact page. On
 * creation the dialing code is guessed from the SIM region, and the user can change it through the
 * country picker, whose result arrives in onActivityResult. Both the country label and the search
 * button use throttled click listeners. A search sends the current countryCode and the typed text
 * to the view model and reacts to each ApiResult it emits.
 */
package com.dorvolor.im.contacts.add

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import app.ApiResult
import app.ui.ext.initToolbar
import app.util.DeviceUtils
import app.utils.ToastHelper
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.api.repository.RelationshipRepository
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import com.dorvolor.im.login.CountryCodeActivity

class ContactsFindActivity : BaseActivity() {
    /**
     * Numeric dialing code without a plus sign, for example 90. It is set by detectCountryCode in
     * onCreate, replaced by each accepted picker result, and read by searchUser.
     */
    private var countryCode: Int = 0


    private val viewModel: ContactsViewModel by viewModels()

    // Falls back to country code 90 when the region is unknown
    private fun detectCountryCode() {
        val countryRegionISO = DeviceUtils.getSimCountryCode(this)
        // libphonenumber returns 0 for a region it does not know, so takeIf turns that 0 into null
        // to reach the fallback.
        val countryCode =
            PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryRegionISO).takeIf { it != 0 }
                ?: 90
        this.countryCode = countryCode
        // The label must be set after setContentView, which is why onCreate calls this last.
        findViewById<AppCompatTextView>(R.id.tvCountryCode).text = "+$countryCode"
    }

    /**
     * Ignores clicks that arrive within interval milliseconds of the last accepted one. With 500,
     * a click at 1000 opens the picker, one at 1300 is dropped, and one at 1600 opens it again; an
     * interval of 0 disables the check.
     */
    private class CountryCodeClickListener(
        private val interval: Long,
        private val activity: ContactsFindActivity
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0
        override fun onClick(view: View) {
            if (interval == 0L) {
                CountryCodeActivity.start(activity)
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
                CountryCodeActivity.start(activity)
                // The timestamp is taken after the picker is started, so the window counts from
                // that moment.
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        // Only a successful result with request code 1400 and data updates the code; anything else
        // leaves it unchanged. A missing int extra sets countryCode to 0.
        if (requestCode == 1400 && data != null) {
            val countryCode = data.getIntExtra("RESPONSE_COUNTRY_CODE", 0)
            val countryCodeString = data.getStringExtra("RESPONSE_COUNTRY_CODE_STRING")
            this.countryCode = countryCode
            // The label shows the picker's string as given, while countryCode keeps the int, so
            // the two are stored separately.
            findViewById<AppCompatTextView>(R.id.tvCountryCode).text = countryCodeString ?: ""
        }
    }


    /**
     * Uses the same throttle as CountryCodeClickListener, but runs searchUser.
     */
    private class SearchClickListener(
        private val interval: Long,
        private val activity: ContactsFindActivity
    ) : View.OnClickListener {

        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            if (interval == 0L) {
                activity.searchUser()
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
                activity.searchUser()
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    private fun searchUser() {
        val searchString = findViewById<AppCompatEditText>(R.id.etPhone).text.toString()

        // An empty field shows a prompt and sends no request, so the loading indicator is never
        // shown.
        if (searchString.isEmpty()) {
            ToastHelper.showToastText(getString(R.string.register_prompt_input_telephone))
        } else {
            showLoading()
            // The code goes as plain digits, for example "90", with no plus sign.
            viewModel.findUserByPhone(countryCode.toString(), searchString).observe(this, Observer { result ->

                when (result) {
                    is ApiResult.Success -> {
                        Log.d("fetch", "--------onSuccess---------->")
                        val entity: UserEntity = result.value
                        // Every branch calls hideLoading, which clears the indicator shown before
                        // the request.
                        hideLoading()
                        val sourceType =
                            if (entity.isSearchByPhone) RelationshipRepository.SourceType.SEARCH_PHONE else RelationshipRepository.SourceType.SEARCH_TMM_ID
                        val id = entity.id
                        if (id != null) {
                            ContactsInfoActivity.launch(
                                context = this,
                                userId = id,
                                source = sourceType
                            )
                        }
                        // A success with no id counts as not found: nothing is launched and only
                        // this toast appears.
                        if (entity.id == null) {
                            ToastHelper.showToastText(getString(R.string.string_search_user_not_found))
                        }
                    }
                    is ApiResult.End -> {
                        Log.d("fetch", "--------onEnd---------->")
                        val (code, msg) = result
                        hideLoading()
                        // End and Failure are handled the same way: the server message is shown as
                        // a toast.
                        ToastHelper.showToastText(msg)
                    }
                    is ApiResult.Failure -> {
                        Log.d("fetch", "--------onError---------->")
                        val (code, msg) = result
                        hideLoading()
                        ToastHelper.showToastText(msg)
                    }
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts_find_user)

        findViewById<MaterialToolbar>(R.id.toolbar).initToolbar(
            title = getString(R.string.contact_find_user)
        )
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        // Both listeners use a 500 ms throttle so repeated taps cannot start several pickers or
        // searches.
        findViewById<AppCompatTextView>(R.id.tvCountryCodeTitle).setOnClickListener(CountryCodeClickListener(500, this))

        findViewById<MaterialButton>(R.id.btSearch).setOnClickListener(SearchClickListener(500, this))

        detectCountryCode()
    }
}
