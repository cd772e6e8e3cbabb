/*
 * Collects a first and last name, sends them through the activity-scoped LoginViewModel and, on
 * success, opens MainActivity. initView wires the toolbar back action, a text watcher that enables
 * the Next button once the first-name field has text, and a ThrottledClickListener that forwards
 * clicks to submitName. submitName checks both fields, locks the controls and shows loading, then
 * observes the result of editName. Success stores the returned user and leaves for the main
 * screen, and failure shows the returned message. Both outcomes unlock the controls again.
 */
package com.dorvolor.im.login

import android.content.Intent
import android.os.SystemClock
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.ApiResult
import app.ui.ext.initToolbar
import app.ui.ext.popBackStackIfMatch
import app.utils.ToastHelper
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.main.MainActivity
import com.dorvolor.im.widget.ConfirmView

class NameEditFragment : BaseFragment() {
    /**
     * Scoped to the hosting activity, so this fragment shares one LoginViewModel instance with any
     * other fragment of that activity.
     */
    private val viewModelLazy by activityViewModels<LoginViewModel>()
    private val viewModel by lazy { viewModelLazy }

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_name
    }

    override fun initView() {
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).initToolbar(
            title = ""
        )

        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            popBackStackIfMatch(R.id.nameEditFragment)
        }
        // Starts disabled; only the first-name watcher below turns it on.
        requireView().findViewById<ConfirmView>(R.id.nameNext).isEnabled = false

        requireView().findViewById<ConfirmView>(R.id.nameNext)
            .setOnClickListener(ThrottledClickListener(500, this))

        requireView().findViewById<AppCompatEditText>(R.id.nameFirst).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    // The enabled state follows only the first-name field, so an empty last name
                    // is caught later by submitName instead.
                    requireView().findViewById<ConfirmView>(R.id.nameNext).isEnabled =
                        !TextUtils.isEmpty(s);
                    requireView().findViewById<ConfirmView>(R.id.nameNext)
                        .setIconEnable(requireView().findViewById<ConfirmView>(R.id.nameNext).isEnabled)

                }

                override fun afterTextChanged(s: Editable) {

                }
            }
        )
    }

    fun submitName(){
        val firstName: String =  requireView().findViewById<AppCompatEditText>(R.id.nameFirst).text.toString()
        // Checking stops at the first empty field with a toast and leaves the controls untouched;
        // for example, a filled first name with an empty last name shows only the last-name
        // prompt.
        if(TextUtils.isEmpty(firstName)) {
            ToastHelper.instance.showToastText(getString(R.string.prompt_input_first_name))
            return
        }
        val lastName: String =  requireView().findViewById<AppCompatEditText>(R.id.nameLast).text.toString()
        if(TextUtils.isEmpty(lastName)) {
            ToastHelper.instance.showToastText(getString(R.string.prompt_input_last_name))
            return
        }

        // The controls stay locked while the request runs so the names cannot change or be sent
        // again; each result branch below undoes this.
        requireView().findViewById<ConfirmView>(R.id.nameNext).startProgress()
        requireView().findViewById<ConfirmView>(R.id.nameNext).isEnabled = false
        requireView().findViewById<AppCompatEditText>(R.id.nameFirst).isEnabled = false
        requireView().findViewById<AppCompatEditText>(R.id.nameLast).isEnabled = false
        showLoading()

        with(viewModel) {
            // Observed with the fragment as lifecycle owner; result types other than Success and
            // Failure reach neither branch and leave the controls locked.
            editName(firstName,lastName).observe(this@NameEditFragment, Observer {
                if (it is ApiResult.Success) {
                    Log.d("fetch", "--------onSuccess---------->")
                    val userEntity: UserEntity = it.value
                    hideLoading()
                    UserDataManager.getInstance().setUserName(userEntity.name)
                    UserDataManager.getInstance().saveUserEntity(userEntity)
                    hideLoading()
                    // Leaves the login flow by starting MainActivity and finishing the hosting
                    // activity.
                    activity?.startActivity(Intent(activity, MainActivity::class.java))
                    activity?.finish()

                    requireView().findViewById<ConfirmView>(R.id.nameNext).stopProgress()
                    requireView().findViewById<ConfirmView>(R.id.nameNext).isEnabled = true
                    requireView().findViewById<AppCompatEditText>(R.id.nameFirst).isEnabled = true
                    requireView().findViewById<AppCompatEditText>(R.id.nameLast).isEnabled = true


                }
                if (it is ApiResult.Failure) {
                    Log.d("fetch", "--------onError---------->")
                    val msg = it.msg
                    hideLoading()
                    ToastHelper.instance.showToastText(msg)

                    requireView().findViewById<ConfirmView>(R.id.nameNext).stopProgress()
                    requireView().findViewById<ConfirmView>(R.id.nameNext).isEnabled = true
                    requireView().findViewById<AppCompatEditText>(R.id.nameFirst).isEnabled = true
                    requireView().findViewById<AppCompatEditText>(R.id.nameLast).isEnabled = true
                }
            })
        }
     }

    /** Ignores clicks that follow the last accepted one within [interval] milliseconds. */
    class ThrottledClickListener(private val interval: Long, private val fragment: NameEditFragment) : View.OnClickListener {
        /**
         * Zero at first; since elapsedRealtime counts from boot, the first click passes whenever
         * the device has been up longer than the interval.
         */
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            // An interval of zero forwards every click and never records a timestamp.
            if (interval == 0L) {
                submit(fragment)
                return
            }
            val now = SystemClock.elapsedRealtime()
            // With an interval of 500, a click accepted at 1000 ms blocks one at 1300 ms (300 <
            // 500) but lets one at 1600 ms through.
            if (now - lastClickTime < interval) {
                return
            }
            submit(fragment)
            // Taken after submitName returns, so the window counts from the end of the submit
            // call, which only starts the request.
            lastClickTime = SystemClock.elapsedRealtime()
        }

        private fun submit(fragment: NameEditFragment) {
                fragment.submitName()
        }
    }

}
