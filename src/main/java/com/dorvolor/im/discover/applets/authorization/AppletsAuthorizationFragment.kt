/*
 * Shows a centered dialog that asks the user to grant an applet access to its public info, then
 * fetches authorization info once the user taps Allow. The newInstance method stores the applet's
 * id, name, cover and auth code as arguments, and onActivityCreated and fetchAuthorizationInfo
 * read them back by the same keys. On success, the result gets the auth code attached and is
 * written to the activity-scoped view model before the dialog closes. Failure and End results show
 * a toast and close the dialog.
 */
package com.dorvolor.im.discover.applets.authorization

import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.ApiResult
import i.t.d.i.authorization.Authorization
import i.t.d.i.authorization.AuthorizationViewHolder
import app.ui.ext.addLinearItemDecoration
import app.ui.ext.loadCircle
import app.adapter.ItemDelegate
import app.adapter.DelegateHolder
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter as SimpleCellDelegateAdapter
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseDialogFragment
import com.dorvolor.im.discover.applets.AppletsViewModel
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import kotlinx.android.synthetic.main.fragment_dialog_applets_authorization.*

class AppletsAuthorizationFragment : BaseDialogFragment() {

    // Scoped to the hosting activity, so the value written to authorizationInfo stays after this
    // dialog is dismissed.
    private val viewModel: AppletsViewModel by activityViewModels()

    private lateinit var mAdapter: SimpleCellDelegateAdapter

    // Filled from the "ID" argument in onActivityCreated and passed to every authorization
    // request.
    private var appletId: String = ""

    override fun getLayoutId(): Int = R.layout.fragment_dialog_applets_authorization

    // The width is the screen width minus dp_40, so a 1080 px screen with dp_40 at 120 px gives a
    // 960 px dialog.
    override fun getWidth(): Int = ScreenUtils.getScreenWidth() - resources.getDimensionPixelSize(R.dimen.dp_40)

    override fun getGravity(): Int = Gravity.CENTER

    override fun initView() {
        applyFullscreen()

        // Only one delegate is registered, and its matcher accepts every item.
        mAdapter = SimpleCellDelegateAdapter.Builder()
            .register(AuthorizationItemDelegate(R.layout.item_applets_authorization))
            .build()
        rvAuthorization.apply {
            adapter = mAdapter
            layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
            setHasFixedSize(true)
            // The divider is transparent, so it only adds dp_20 of space after each row.
            addLinearItemDecoration(
                colorDivider = ContextCompat.getColor(requireContext(), R.color.transparent),
                endOffset = this@AppletsAuthorizationFragment.resources.getDimensionPixelSize(R.dimen.dp_20)
            )
        }

        // Allow taps within 500 ms of the last accepted one are dropped.
        btAllow.setOnClickListener(ThrottledClickListener(500, this))
    }

    /** Ignores clicks that come within [interval] ms of the last accepted one. */
    private class ThrottledClickListener(private val interval: Long, private val fragment: AppletsAuthorizationFragment) : View.OnClickListener {
        /**
         * Starts at zero, and elapsedRealtime counts from boot, so the first tap normally passes.
         */
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (interval == 0L) {
                fragment.fetchAuthorizationInfo()
                return
            }
            val elapsedRealtime = SystemClock.elapsedRealtime()
            // If a tap is accepted at 10,000 ms, a tap at 10,300 ms is dropped (300 < 500) and one
            // at 10,600 ms is accepted. Dropped taps do not update the timestamp, so they never
            // extend the window.
            if (elapsedRealtime - lastClickTime < interval) {
                return
            } else {
                fragment.fetchAuthorizationInfo()
            }
            // Read after the fetch call returns, so the window counts from the end of that call.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // These keys must match the ones written in newInstance, and a missing argument becomes an
        // empty string.
        appletId = arguments?.getString("ID") ?: ""
        ivAppletsLogo.loadCircle(arguments?.getString("AUTH_COVER") ?: "")
        tvAppletsName.text = arguments?.getString("AUTH_NAME") ?: ""
        tvAppletsDesc.text = getString(R.string.applets_requst_to_obtain)
        tvAppletsAuthorization.text = getString(R.string.applets_below_authorization)
        // The list always holds one fixed row with id "1".
        mAdapter.submitList(listOf(Authorization("1", getString(R.string.applets_authorization_public_info))))
    }

    private fun fetchAuthorizationInfo() {
        showLoading()
        // Each accepted tap observes the LiveData that this call returns, and the observer is
        // bound to the view's lifecycle.
        viewModel.authorizationInfo(appletId).observe(viewLifecycleOwner, {
            when (it) {
                is ApiResult.Success -> {
                    Log.d("fetch", "--------onSuccess---------->")
                    val authorizationInfoEntity = it.value
                    hideLoading()
                    // Copies the auth code given at creation into the entity before it is
                    // published.
                    authorizationInfoEntity.authCode = arguments?.getString("AUTH_CODE") ?: ""
                    // Publishing to the shared LiveData lets observers in the same activity get
                    // the result after this dialog closes.
                    viewModel.authorizationInfo.value = authorizationInfoEntity
                    dismiss()
                }
                is ApiResult.Failure -> {
                    Log.d("fetch", "--------onError---------->")
                    val code = it.code
                    val msg = it.msg
                    hideLoading()
                    ToastUtils.showShort(msg)
                    dismiss()
                }
                is ApiResult.End -> {
                    hideLoading()
                    ToastUtils.showShort(it.msg)
                    dismiss()
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class AuthorizationItemDelegate(@LayoutRes private val layoutId: Int) :
        ItemDelegate<Authorization, DelegateHolder<Authorization>>() {

        override fun getLayoutId2(): Int = layoutId

        override fun getMatcher(): ItemMatcher<Authorization> {
            return object : ItemMatcher<Authorization> {

                // Every item in this list uses this delegate.
                override fun matches(position: Int, item: Authorization): Boolean = true
            }
        }

        override fun createView(containerView: View): DelegateHolder<Authorization> =
            AuthorizationViewHolder(containerView)

        /**
         * Two delegates built with the same layout give equal hash codes.
         */
        override fun hashCode(): Int = layoutId
    }

    @Suppress("DEPRECATION")
    private fun applyFullscreen() {
        // Hides the status and navigation bars and lays out content behind them. With IMMERSIVE,
        // the bars stay hidden until the user swipes them back.
        dialog?.window?.decorView?.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }

    companion object {

        /**
         * Stores the four values under the keys that onActivityCreated and fetchAuthorizationInfo
         * read.
         */
        fun newInstance(id: String, name: String, cover: String, authCode: String): AppletsAuthorizationFragment =
            AppletsAuthorizationFragment().apply {
                arguments = Bundle().apply {
                    putString("ID", id)
                    putString("AUTH_NAME", name)
                    putString("AUTH_COVER", cover)
                    putString("AUTH_CODE", authCode)
                }
            }
    }
}
