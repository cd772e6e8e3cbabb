/*
 * Shows an app-update dialog with the new version, an optional change log and a force flag.
 * newInstance and fromUpdateInfo put these into the arguments. onActivityCreated reads them back,
 * fills the texts, and, when the flag is 1, makes the dialog non-cancelable and hides the cancel
 * icon. initView attaches throttled listeners: update opens the store page and dismisses only when
 * the flag is 0, and cancel just dismisses. Gravity, width and layout are given to the base dialog
 * through overrides.
 */
package com.dorvolor.im.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.dorvolor.api.entity.login.AppUpdateEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseDialogFragment
import app.ui.ext.setGone
import app.ui.ext.setVisible

class UpdateDialogFragment : BaseDialogFragment() {

    /**
     * 1 locks the dialog open and 0 lets it close after update. Any other value, say 2, keeps the
     * cancel icon but does not dismiss on update.
     */
    private var mUpdateForce = 0

    companion object Factory {

        private const val UPDATE_VERSION = "UPDATE_VERSION"
        private const val UPDATE_FORCE = "UPDATE_FORCE"
        private const val UPDATE_LOG = "UPDATE_LOG"

        fun newInstance(
            version: String,
            updateLog: CharSequence?,
            updateForce: Int
        ): UpdateDialogFragment {
            val bundle = Bundle()
            bundle.putString(UPDATE_VERSION, version)
            bundle.putInt(UPDATE_FORCE, updateForce)
            // A null log leaves the key out, so onActivityCreated reads null and the content text
            // ends up empty.
            updateLog?.run {
                bundle.putCharSequence(UPDATE_LOG, this)
            }
            val fragment = UpdateDialogFragment()
            fragment.arguments = bundle
            return fragment
        }

        fun fromUpdateInfo(updateInfo: AppUpdateEntity): UpdateDialogFragment {
            // Maps the entity's version, log text and forcedUpdate flag straight onto newInstance.
            return newInstance(updateInfo.version, updateInfo.logSpanBuilder, updateInfo.forcedUpdate)
        }
    }

    /**
     * Opens the store on a tap, throttled to one accepted tap per interval milliseconds, with 0
     * turning the throttle off.
     */
    internal class UpdateClickListener internal constructor(
        private val interval: Long,
        private val fragment: UpdateDialogFragment
    ) :
        View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            //连续点击时间间隔为0
            if (0L == interval) {
                fragment.launchAppStore()
                // A forced update keeps the dialog on screen after the store opens, so the user
                // can only update.
                if (fragment.mUpdateForce == 0) {
                    fragment.dismiss()
                }
                return
            }
            val currentClickTime = SystemClock.elapsedRealtime()
            // With an interval of 500, a second tap 200 ms after an accepted one is dropped.
            if (currentClickTime - lastClickTime < interval) {
                return
            }
            //防止连续点击 业务代码
            fragment.launchAppStore()
            if (fragment.mUpdateForce == 0) {
                fragment.dismiss()
            }
            // 更新
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Dismisses the dialog with the same throttling as UpdateClickListener; when the flag is 1 its
     * icon is hidden, so it cannot be tapped.
     */
    internal class CancelClickListener internal constructor(
        private val interval: Long,
        private val fragment: UpdateDialogFragment
    ) :
        View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            //连续点击时间间隔为0
            if (0L == interval) {
                fragment.dismiss()
                return
            }
            val currentClickTime = SystemClock.elapsedRealtime()
            if (currentClickTime - lastClickTime < interval) {
                return
            }
            //防止连续点击 业务代码
            fragment.dismiss()
            // 更新
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Tries the first store url and falls back to the second only when no app can handle the
     * first; if neither resolves, the click opens nothing.
     */
    private fun launchAppStore() {
        var intent = Intent(
            "android.intent.action.VIEW",
            Uri.parse("https://market.android.com/details?id=com.dorvolor.im")
        )
        if (intent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(intent)
        } else {
            intent = Intent(
                "android.intent.action.VIEW",
                Uri.parse("https://play.google.com/store/apps/details?id=com.dorvolor.im")
            )
            if (intent.resolveActivity(requireActivity().packageManager) != null) {
                startActivity(intent)
            }
        }
    }

    /**
     * Uses requireView, so it must run only after the dialog's view exists.
     */
    override fun initView() {
        requireView().findViewById<AppCompatTextView>(R.id.tvUpdate).setOnClickListener(
            UpdateClickListener(
                500L,
                this
            )
        )
        requireView().findViewById<AppCompatImageView>(R.id.ivCancel).setOnClickListener(
            CancelClickListener(
                500L,
                this
            )
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val updateVersion = arguments?.getString(UPDATE_VERSION) ?: ""
        // getInt gives 0 for a missing key, matching the non-forced default.
        mUpdateForce = arguments?.getInt(UPDATE_FORCE) ?: 0
        val updateLog = arguments?.getCharSequence(UPDATE_LOG)

        // A version of "2.1.0" is shown as "V2.1.0"; a missing version shows just "V".
        requireView().findViewById<AppCompatTextView>(R.id.tvUpdateSubTitle).text = "V$updateVersion"
        requireView().findViewById<AppCompatTextView>(R.id.tvUpdateContent).text = updateLog
        if (mUpdateForce == 1) {
            // Blocks both the back button and taps outside, so forced mode leaves only the update
            // button.
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)
            requireView().findViewById<View>(R.id.ivCancel).setGone()
        } else {
            requireView().findViewById<View>(R.id.ivCancel).setVisible()
        }
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun getWidth(): Int {
        // The dimension is in pixels and is truncated toward zero when turned into an int.
        return resources.getDimension(R.dimen.dp_300).toInt()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dialog_update
    }
}
