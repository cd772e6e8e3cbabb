/*
 * Shows a centered dialog offering to open one red packet, and sends the open request through a
 * view model shared with the host activity. The companion builds the arguments bundle and shows
 * the dialog in one step, and the click listeners later read those arguments back by the same
 * keys. Every button goes through a listener that drops clicks arriving within 500 ms of the last
 * handled one. A successful open starts an account sync, hands the entity to the success callback
 * and dismisses; failure code 600008 swaps the open button for a details link instead of showing a
 * toast.
 */
package com.dorvolor.im.chat.packet

import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import app.ApiResult
import app.ui.ext.loadDefaultAvatarIfNeed
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.ui.ext.showToast
import com.blankj.utilcode.util.Utils
import com.dorvolor.api.entity.RedPacketEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseDialogFragment
import com.dorvolor.im.mine.pay.SyncAccountInfoIntentService

class RedPacketWaitOpenFragment : BaseDialogFragment() {

    companion object {
        /**
         * Creates the dialog with the given red packet arguments and shows it.
         */
        fun newInstance(
            fragmentManager: FragmentManager,
            id: String?,
            fromUid: String,
            fromName: String,
            fromAvatar: String,
            text: String,
            isCoin: Boolean?
        ): RedPacketWaitOpenFragment {
            // The keys written here are the ones read back later: text, fromAvatar and fromName in
            // onActivityCreated, and id and isCoin in OpenClickListener.
            val bundle = Bundle().apply {
                putString("id", id)
                putString("fromUid", fromUid)
                putString("fromName", fromName)
                putString("fromAvatar", fromAvatar)
                putString("text", text)
                putBoolean("isCoin", isCoin!!)
            }
            // The dialog is shown here, so callers only attach callbacks to the returned instance;
            // the listeners read those callbacks only when clicked.
            return RedPacketWaitOpenFragment().apply {
                arguments = bundle
            }.also { fragment ->
                fragment.show(fragmentManager, "RedPacketWaitOpenFragment")
            }
        }
    }

    /**
     * Scoped to the host activity, so the activity and its other fragments see the same
     * RedPacketViewModel instance.
     */
    private val viewModel by activityViewModels<RedPacketViewModel>()

    /**
     * Run by DetailClickListener before dismissing; while null, the detail click only dismisses.
     */
    private var detailCallback: (() -> Unit)? = null

    fun setDetailCallback(take: () -> Unit) {
        detailCallback = take
    }

    /**
     * Receives the opened packet on success, before the dialog is dismissed.
     */
    private var successCallback: ((RedPacketEntity) -> Unit)? = null

    fun setSuccessCallback(take: (RedPacketEntity) -> Unit) {
        successCallback = take
    }

    override fun getLayoutId(): Int = R.layout.fragment_red_packet_wait_open

    override fun getGravity(): Int = Gravity.CENTER

    /**
     * Each listener is an anonymous subclass with a 500 ms throttle and a reference to this
     * fragment, which it uses to dismiss, read arguments and reach the private callbacks.
     */
    override fun initView() {

        requireView().findViewById<AppCompatImageView>(
            R.id.redPacketCancel
        ).setOnClickListener(
            object : DismissClickListener(
                500, this
            ) {}
        )

        requireView().findViewById<AppCompatTextView>(
            R.id.redPacketButtonBg
        ).setOnClickListener(
            object : OpenClickListener(
                500, this
            ) {}
        )

        requireView().findViewById<AppCompatTextView>(
            R.id.redPacketDetail
        ).setOnClickListener(
            object : DetailClickListener(
                500, this
            ) {}
        )

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Falls back to the best-wishes string unless the text argument is present and non-empty;
        // e.g. text "" keeps the default, while text "hi" replaces it.
        var bestWish: CharSequence? = context?.getString(R.string.string_best_wishes)
        arguments?.getString("text")?.let {
            if (it.isNotEmpty()) {
                bestWish = it
            }
        }

        requireView().findViewById<AppCompatImageView>(
            R.id.redPacketAvatar
        ).loadDefaultAvatarIfNeed(
            arguments?.getString("fromAvatar")
        )

        // A missing fromName is formatted as an empty string rather than the word null.
        requireView().findViewById<AppCompatTextView>(
            R.id.redPacketFrom
        ).text = getString(R.string.string_from_user_name, arguments?.getString("fromName") ?: "")

        requireView().findViewById<AppCompatTextView>(
            R.id.redPacketRemark
        ).text = bestWish

    }

    /**
     * Clearing the callbacks stops the dialog from holding the caller's lambdas once its view is
     * gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        detailCallback = null
        successCallback = null
    }

    /**
     * Opens the red packet; clicks within [delay] ms of the previous handled click are ignored.
     */
    open class OpenClickListener(
        private val delay: Long,
        private val fragment: RedPacketWaitOpenFragment
    ): View.OnClickListener {

        /**
         * Elapsed-realtime stamp of the last handled click; starting at 0 lets the first click
         * through once the device has been up at least delay ms.
         */
        private var lastClickTime = 0L

        /**
         * A zero delay turns throttling off, so every click sends a new open request.
         */
        override fun onClick(v: View) {
            if (delay == 0L) {
                fragment.showLoading()
                val id = fragment.arguments?.getString("id")
                val isCoin = fragment.arguments?.getBoolean("isCoin") ?: false
                // Each handled click calls take again and observes its result with the fragment as
                // lifecycle owner, hiding the loading indicator whatever the outcome.
                fragment.viewModel.take(
                    id!!,
                    isCoin
                ).observe(
                    fragment,
                    {
                        fragment.hideLoading()
                        if (it is ApiResult.Success) {
                            Log.d("fetch", "--------onSuccess---------->")
                            val entity = it.value
                            // The account sync is started with the application context rather than
                            // the fragment's.
                            SyncAccountInfoIntentService.start(
                                Utils.getApp()
                            )
                            fragment.successCallback?.invoke(
                                entity
                            )
                            // The success callback runs before the dialog is dismissed.
                            fragment.dismiss()
                        }
                        if (it is ApiResult.Failure) {
                            Log.d("fetch", "--------onError---------->")
                            // For code 600008 the dialog stays open: the open button is hidden,
                            // the detail link is shown and the remark is replaced by the failure
                            // message; any other failure only shows that message as a toast.
                            if (it.code == 600008) {
                                fragment.requireView().findViewById<AppCompatTextView>(
                                    R.id.redPacketButtonBg
                                ).setGone()
                                fragment.requireView().findViewById<AppCompatTextView>(
                                    R.id.redPacketDetail
                                ).setVisible()
                                fragment.requireView().findViewById<AppCompatTextView>(
                                    R.id.redPacketRemark
                                ).text = it.msg
                            } else {
                                it.msg.showToast()
                            }
                        }
                    }
                )
                return
            }
            // Throttle check: with delay 500, a click at 10,000 ms is handled, one at 10,300 ms
            // (300 < 500) is dropped, and one at 10,600 ms is handled.
            if (SystemClock.elapsedRealtime() - lastClickTime >= delay) {
                fragment.showLoading()
                val id = fragment.arguments?.getString("id")
                val isCoin = fragment.arguments?.getBoolean("isCoin") ?: false
                // Same request and result handling as the zero-delay branch above.
                fragment.viewModel.take(
                    id!!,
                    isCoin
                ).observe(
                    fragment,
                    {
                        fragment.hideLoading()
                        if (it is ApiResult.Success) {
                            Log.d("fetch", "--------onSuccess---------->")
                            val entity = it.value
                            SyncAccountInfoIntentService.start(
                                Utils.getApp()
                            )
                            fragment.successCallback?.invoke(
                                entity
                            )
                            fragment.dismiss()
                        }
                        if (it is ApiResult.Failure) {
                            Log.d("fetch", "--------onError---------->")
                            if (it.code == 600008) {
                                fragment.requireView().findViewById<AppCompatTextView>(
                                    R.id.redPacketButtonBg
                                ).setGone()
                                fragment.requireView().findViewById<AppCompatTextView>(
                                    R.id.redPacketDetail
                                ).setVisible()
                                fragment.requireView().findViewById<AppCompatTextView>(
                                    R.id.redPacketRemark
                                ).text = it.msg
                            } else {
                                it.msg.showToast()
                            }
                        }
                    }
                )
                // The stamp is taken after the request is sent, so the window counts from the end
                // of this handler.
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    /**
     * Closes the dialog without calling either callback, throttled the same way as
     * OpenClickListener.
     */
    open class DismissClickListener(
        private val delay: Long,
        private val fragment: RedPacketWaitOpenFragment
    ): View.OnClickListener {

        private var lastClickTime = 0L

        override fun onClick(v: View) {
            if (delay == 0L) {
                fragment.dismiss()
                return
            }
            if (SystemClock.elapsedRealtime() - lastClickTime >= delay) {
                fragment.dismiss()
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    /**
     * Runs the detail callback and then closes the dialog; both steps share one throttle window.
     */
    open class DetailClickListener(
        private val delay: Long,
        private val fragment: RedPacketWaitOpenFragment
    ): View.OnClickListener {

        private var lastClickTime = 0L

        override fun onClick(v: View) {
            if (delay == 0L) {
                fragment.detailCallback?.invoke()
                fragment.dismiss()
                return
            }
            if (SystemClock.elapsedRealtime() - lastClickTime >= delay) {
                fragment.detailCallback?.invoke()
                fragment.dismiss()
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }
}
