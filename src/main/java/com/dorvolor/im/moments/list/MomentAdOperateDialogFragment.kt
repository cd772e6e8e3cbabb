/*
 * Bottom sheet offering one action on a moment, marking it not interesting, plus a cancel button.
 * The moment id and an int arrive through the arguments that newInstance sets. Tapping the action
 * shows a loading popup and calls the activity-scoped MomentsViewModel. On success it publishes a
 * MomentOperateVo to operateVo and closes.
 */
package com.dorvolor.im.moments.list

import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorvolor.im.R
import com.dorvolor.im.moments.detail.MomentsViewModel
import com.dorvolor.im.state.LoadingFragmentPopupWindow
import app.ApiResult
import app.moments.ui.holder.MomentItem
import app.utils.ToastHelper

class MomentAdOperateDialogFragment : BottomSheetDialogFragment() {

    /**
     * Scoped to the host activity, so values posted to operateVo here reach anything else in that
     * activity observing the same view model.
     */
    private val momentViewModel: MomentsViewModel by activityViewModels()

    private var momentId: String = ""
    private var loadingPopup: LoadingFragmentPopupWindow? = null

    /**
     * Defaults to -1 when the argument is missing, and is passed unchanged into the
     * MomentOperateVo on success.
     */
    private var pos: Int = -1

    /**
     * Arguments are read here, after onViewCreated has already wired the buttons; missing values
     * fall back to "" and -1.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        momentId = arguments?.getString("MOMENT_ID") ?: ""
        pos = arguments?.getInt("POSITION", -1) ?: -1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_dialog_moment_share_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both buttons use a 500 ms window, so a quick double tap sends the request only once.
        requireView().findViewById<AppCompatTextView>(R.id.operateOne).setOnClickListener(OperateClickListener(500, this))
        requireView().findViewById<AppCompatTextView>(R.id.operateCancel).setOnClickListener(CancelClickListener(500, this))
    }

    // Ignores clicks that arrive within [delay] ms of the last handled one
    private class OperateClickListener(private val delay: Long, private val fragment: MomentAdOperateDialogFragment) :
        View.OnClickListener {
        /**
         * Starts at 0, so the first click passes as long as elapsedRealtime already exceeds delay.
         */
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            // A zero delay turns debouncing off entirely.
            if (delay == 0L) {
                fragment.loadOperateData()
                return
            }
            val currentTime = SystemClock.elapsedRealtime()
            // Example: a click handled at 10000 ms sets lastClickTime; a tap at 10300 gives 300 <
            // 500 and is dropped, while one at 10600 is handled.
            if (currentTime - lastClickTime < delay) {
                return
            }
            fragment.loadOperateData()
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Each call registers a fresh observer, tied to the view lifecycle, on the LiveData that
     * notInterested returns.
     */
    private fun loadOperateData() {
        showLoading()
        val data = momentViewModel.notInterested(momentId)
        data.observe(viewLifecycleOwner) {
            if (it is ApiResult.Success) {
                Log.d("fetch", "--------onSuccess---------->")
                hiddenLoadingView()
                // Observers of operateVo receive type 1 with this moment id and pos; the dialog
                // closes only on this success path.
                momentViewModel.operateVo.setValue(MomentOperateVo(1, momentId, pos))
                dismiss()
            }

            // End and Failure both hide the loading popup and toast the message, but leave the
            // dialog open so the user can try again.
            if (it is ApiResult.End) {
                Log.d("fetch", "--------onEnd---------->")
                hiddenLoadingView()
                ToastHelper.instance.showToastText(it.msg)
            }
            if (it is ApiResult.Failure) {
                Log.d("fetch", "--------onError---------->")
                hiddenLoadingView()
                ToastHelper.instance.showToastText(it.msg)
            }
        }

    }

    // Ignores clicks that arrive within [delay] ms of the last handled one
    private class CancelClickListener(private val delay: Long, private val fragment: MomentAdOperateDialogFragment) :
        View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                fragment.dismiss()
                return
            }
            val currentTime = SystemClock.elapsedRealtime()
            if (currentTime - lastClickTime < delay) {
                return
            }
            fragment.dismiss()
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }


    companion object {
        fun newInstance(moment: MomentItem): MomentAdOperateDialogFragment {
            val args = Bundle()
            args.putString("MOMENT_ID", moment.id)
            // The int stored under POSITION is the item's itemType, which onActivityCreated later
            // reads into pos.
            args.putInt("POSITION", moment.itemType)
            val fragment = MomentAdOperateDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showLoading() {
        // The popup is built once, on first use, and reused for later requests.
        if (loadingPopup == null) {
            loadingPopup = LoadingFragmentPopupWindow(this, ContextCompat.getColor(requireActivity(), R.color.white))
        }
        loadingPopup?.showPopupWindow()
    }

    private fun hiddenLoadingView() {
        loadingPopup?.dismiss()
    }


}
