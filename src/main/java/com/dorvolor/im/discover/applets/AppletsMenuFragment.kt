/*
 * Bottom-sheet menu for one applet entity passed in through newInstance: it shows the entity's
 * icon and name and wires four debounced buttons to forward it to a chat, open or close its
 * floating window, add it through the activity-scoped view model, and raise that view model's
 * loading flag. The entity is read from the arguments only in onActivityCreated, so applets stays
 * null before then and when no argument was given. Adding shows a loading popup that every result
 * branch closes again. The floating toggle and the label setup both test the APPLETS_FLOATING tag,
 * so the label always matches the toggle's next action.
 */
package com.dorvolor.im.discover.applets

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorvolor.api.entity.applets.AppletsEntity
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.message.MiniAppMessage
import com.dorvolor.im.base.app.TmmApplication
import com.dorvolor.im.chat.ui.forward.ForwardMessageToSomeBodyActivity
import com.dorvolor.im.state.PageLoadingDialog
import app.ApiResult
import app.ui.ext.loadCircle
import app.utils.ToastHelper
import app.webview.WebViewManager
import core.common.widget.floating.permission.FloatPermissionHelper
import core.common.widget.floating.window.FloatWindowManager

class AppletsMenuFragment : BottomSheetDialogFragment() {
    companion object {
        /**
         * The entity is stored under the "APPLETS" key, and onActivityCreated reads it back with
         * the same key, so the two strings must stay equal.
         */
        fun newInstance(applets: AppletsEntity): AppletsMenuFragment {
            return AppletsMenuFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("APPLETS", applets)
                }
            }
        }
    }

    /**
     * Scoped to the host activity, so the loading flag set by RestartClickListener is seen by
     * anything else observing this activity's AppletsViewModel.
     */
    val viewModel: AppletsViewModel by activityViewModels()
    var applets: AppletsEntity? = null
    private var loadingDialog: PageLoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is built, or the transparent theme is
        // not applied.
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The dialog already exists at this point, so the system-UI flags reach its window before
        // the content is shown.
        applyFullscreenUi()
        return inflater.inflate(R.layout.fragment_dialog_applets_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each button gets its own listener with a 500 ms debounce, and each listener keeps a
        // reference to this fragment to call back into it.
        requireView().findViewById<AppCompatTextView>(R.id.tvAppletsSend).setOnClickListener(SendClickListener(500,this))
        requireView().findViewById<AppCompatTextView>(R.id.tvFloatingWindow).setOnClickListener(FloatingClickListener(500,this))
        requireView().findViewById<AppCompatTextView>(R.id.tvAppletsAdd).setOnClickListener(AddClickListener(500,this))
        requireView().findViewById<AppCompatTextView>(R.id.tvRestart).setOnClickListener(RestartClickListener(500,this))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If no entity was passed, applets stays null and the logo and name keep whatever the
        // layout defines.
        applets = arguments?.getParcelable("APPLETS")
        applets?.let { it ->
            val ivAvatar: AppCompatImageView = requireView().findViewById(R.id.ivAppletsLogo)
            ivAvatar.loadCircle(it.icon)
            val tvName = requireView().findViewById<AppCompatTextView>(R.id.tvAppletsName)
            tvName.text=it.name
        }

        requireView().findViewById<AppCompatTextView>(R.id.tvAppletsSend).text =
            getString(R.string.applets_send_to_chat)
        requireView().findViewById<AppCompatTextView>(R.id.tvAppletsAdd).text =
            getString(R.string.str_add_applets)
        requireView().findViewById<AppCompatTextView>(R.id.tvRestart).text =
            getString(R.string.ic_applets_restart)

        val tagMini = "APPLETS_FLOATING"
        // The button offers to open the window unless the current floating view carries this tag,
        // in which case it is selected and offers to close it.
        if (FloatWindowManager.currentView()?.tag != tagMini) {
            requireView().findViewById<AppCompatTextView>(R.id.tvFloatingWindow).isSelected = false
            requireView().findViewById<AppCompatTextView>(R.id.tvFloatingWindow).text = getString(R.string.str_floating_window)
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvFloatingWindow).isSelected = true
            requireView().findViewById<AppCompatTextView>(R.id.tvFloatingWindow).text = getString(R.string.str_close_floating)
        }
    }

    /**
     * Sends the entity's id, or an empty string when applets is null, and observes the result with
     * this fragment as lifecycle owner, so updates stop once the fragment is destroyed.
     */
    fun addApplets() {
        showLoading()
        viewModel.collection(applets?.id ?: "").observe(this) {
            when (it) {
                is ApiResult.Success -> {
                    Log.d("fetch", "--------onSuccess---------->")
                    val data = it.value
                    hideLoading()
                    ToastHelper.showToastText(getString(R.string.prompt_operate_success, getString(R.string.contact_new_add)))
                    // Only Success closes the sheet, and End leaves it open even when it reports
                    // code 200.
                    dismiss()

                }
                is ApiResult.End -> {
                    Log.d("fetch", "--------onEnd---------->")
                    val code = it.code
                    val msg = it.msg
                    hideLoading()
                    // An End with code 200 shows the same success toast as Success, and any other
                    // code shows the server's message.
                    if (code == 200) {
                        ToastHelper.showToastText(getString(R.string.prompt_operate_success, getString(R.string.contact_new_add)))
                    } else {
                        ToastHelper.showToastText(msg)
                    }

                }
                is ApiResult.Failure -> {
                    Log.d("fetch", "--------onError---------->")
                    val code = it.code
                    val msg = it.msg
                    hideLoading()
                    ToastHelper.showToastText(msg)
                }
            }
        }
    }

    private fun applyFullscreenUi() {
        // Lays the content out behind the status and navigation bars and hides both, and IMMERSIVE
        // keeps them hidden until the user swipes from an edge.
        val flags = (
            View.SYSTEM_UI_FLAG_IMMERSIVE
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            )
        // If the dialog or its window is null, the flags are silently not applied.
        dialog?.window?.decorView?.systemUiVisibility = flags
    }

    fun toggleFloatingWindow() {
        // Without overlay permission the method only starts the permission request, so the user
        // has to tap again after granting it.
        val canDrawOverlays = FloatPermissionHelper.getInstance().hasPermission(requireContext())
        if (canDrawOverlays) {
            // 配置浮窗
            val tagMini = "APPLETS_FLOATING"
            if (FloatWindowManager.currentView()?.tag != tagMini) {
                // The view and builder use the application context because the host activity is
                // finished right after the window is shown.
                val myFloatingView = AppletsFloatingView(requireContext().applicationContext)
                applets?.let {
                    myFloatingView.setApplets(it)
                }
                val builder = FloatWindowManager.builder(requireContext().applicationContext)
                builder
                    .setView(myFloatingView.apply { tag = tagMini })
                    .setRatio(0, 0.8f)
                    .setRatio(1, 0.8f)
                    .setDraggable(true)
                    .setGravity(3, 40, 40)
                    .setAnimation(500, BounceInterpolator())
                    .show()
                // The link is handed to WebViewManager before the activity finishes, and an absent
                // entity or link gives an empty string.
                WebViewManager.setUrl(applets?.linkUrl?:"")
                dismiss()
                activity?.finish()
            } else {
                // Closing resets WebViewManager before removing the window, which mirrors the
                // setUrl call made when it was opened.
                WebViewManager.reset()
                FloatWindowManager.dismiss()
                dismiss()
            }
        } else {
            requestOverlayPermission()
        }
    }

    fun requestOverlayPermission() {
        FloatPermissionHelper.getInstance().requestPermission(requireContext())
    }

    fun forwardApplets() {
        // Does nothing when applets is null; otherwise it wraps the entity's id, name, icon and
        // link into one message and opens the forward screen with it.
        applets?.let { it ->
            val miniAppMessage = MiniAppMessage(it.id, it.name, it.icon, it.linkUrl)
            val messages = listOf(TmmApplication.createMiniAppMessage(miniAppMessage))
            ForwardMessageToSomeBodyActivity.start(requireActivity(), messages)
        }
    }

    fun showLoading(isOutDismiss: Boolean = false, view: View? = null) {
        // Each call closes the stored dialog before replacing it, and hideLoading closes the new one.
        loadingDialog?.dismiss()
        loadingDialog = PageLoadingDialog(this)
        // With isOutDismiss, outside touches and the back key can also close the popup, and a
        // given view is used as the popup's anchor.
        if (isOutDismiss) {
            loadingDialog?.setOutSideDismiss(true)
            loadingDialog?.setOutSideTouchable(true)
            loadingDialog?.setBackPressEnable(true)
        }
        if (view == null) {
            loadingDialog?.showPopupWindow()
        } else {
            loadingDialog?.showPopupWindow(view)
        }
    }

    fun hideLoading() {
        // Keeps the reference after dismissing, and showLoading dismisses it again before
        // replacing it.
        loadingDialog?.dismiss()
    }
}
