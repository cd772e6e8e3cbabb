/*
 * Shows a full-page state screen (empty, error or location prompt) from an AppStatePageModel and a
 * container id, both read from its arguments. Launcher.show writes both arguments and adds the
 * fragment either to the given container or over the activity's content root. Taps on the retry
 * button go through a debouncing listener and call retryAction. The caller sets retryAction after
 * show, and onDestroyView clears it.
 */
package com.dorvolor.im.state

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import app.ui.ext.setGone
import app.ui.ext.setVisible
import com.blankj.utilcode.util.BarUtils

class AppStatePageFragment : BaseFragment() {

    /**
     * When null, the retry button does nothing. It is cleared in onDestroyView so the lambda is
     * not kept past the view.
     */
    var retryAction: (() -> Unit)? = null

    override fun getLayoutId() = R.layout.fragment_app_state_page_layout

    override fun initView() {
        // Falls back to 0 when the key is absent. Launcher.show always writes it.
        val containerViewId: Int? = arguments?.getInt("containerViewId", 0)
        // When embedded in a container, the top spacer is removed. Otherwise it is sized to
        // BarUtils.getStatusBarHeight() plus dp_44.
        if (containerViewId!! > 0) {
            requireView().findViewById<View>(R.id.topView).setGone()
        } else {
            val toolbarHeight = BarUtils.getStatusBarHeight()
            val totalToolbarHeight = toolbarHeight + resources.getDimensionPixelSize(R.dimen.dp_44)
            requireView().findViewById<View>(R.id.topView).apply {
                layoutParams.height = totalToolbarHeight
            }
        }
        val state: AppStatePageModel? = arguments?.getParcelable("state")
        if (state != null) {
            // An empty btnTitle, as systemError, locationDisabled and locationSupport give, hides
            // the button.
            if (state.btnTitle?.isNotEmpty()!!) {
                requireView().findViewById<MaterialButton>(R.id.retryBtn).setVisible()
                requireView().findViewById<MaterialButton>(R.id.retryBtn).text = state.btnTitle
            } else {
                requireView().findViewById<MaterialButton>(R.id.retryBtn).setGone()
            }
            requireView().findViewById<AppCompatImageView>(R.id.iv_state).setImageResource(state.errorIcon)
            requireView().findViewById<AppCompatTextView>(R.id.errorTitleTv).text = state.errorTitle
            requireView().findViewById<AppCompatTextView>(R.id.errorDescTv).text =
                state.errorContent
        }
        // The listener is attached even when the button is hidden, with a 500 ms window.
        requireView().findViewById<MaterialButton>(R.id.retryBtn).setOnClickListener(
            DebouncedClickListener(500, this)
        )
    }

    private class DebouncedClickListener(
        private val interval: Long,
        private val fragment: AppStatePageFragment
    ) : View.OnClickListener {

        /**
         * Starts at 0, so the first click passes as soon as elapsedRealtime exceeds the interval.
         */
        private var lastClickTime: Long = 0L

        override fun onClick(v: View) {
            // An interval of 0 turns debouncing off, and every click runs the action.
            if (interval == 0L) {
                fragment.retryAction?.invoke()
                return
            }
            // With a 500 ms interval, clicks at 10000 and 10600 run, but a click at 10300 is
            // dropped (300 < 500).
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                return
            }
            fragment.retryAction?.invoke()
            // Recorded after the action returns, so the window starts once retryAction has
            // finished.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        retryAction = null
    }

    companion object Launcher {

        fun show(
            statePageModel: AppStatePageModel,
            fragmentManager: FragmentManager,
            @IdRes containerViewId: Int = 0
        ) {
            val stateFragment = AppStatePageFragment()

            val args = Bundle().apply {
                putParcelable("state", statePageModel)
                putInt("containerViewId", containerViewId)
            }

            stateFragment.arguments = args

            fragmentManager.beginTransaction().apply {
                // Same rule initView uses: a positive id means embedded, otherwise the fragment
                // goes into android.R.id.content.
                val containerId = if (containerViewId > 0) containerViewId else android.R.id.content
                // add keeps any existing fragments in the container, and this page is drawn above
                // them.
                add(containerId, stateFragment)
            }.commit()
        }

        fun showEmpty(
            fragmentManager: FragmentManager
        ) {
            show(AppStatePageModel.Presets.empty(), fragmentManager)
        }

        fun showEmptyIn(
            fragmentManager: FragmentManager,
            @IdRes containerViewId: Int
        ) {
            show(AppStatePageModel.Presets.empty(), fragmentManager, containerViewId)
        }
    }
}
