/*
 * Base DialogFragment that shows a title-less dialog with the BottomDialog style, inflates the
 * layout from getLayoutId, and calls initView once the view exists. Subclasses adjust width,
 * height, gravity and dismissal by overriding the open getters, which onActivityCreated reads.
 * With the defaults, the window is full width, wraps its content height and sits at the bottom. A
 * PageLoadingDialog is replaced on each showLoading call and dismissed in onDestroyView.
 */
package com.dorvolor.im.base.component

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.dorvolor.im.R
import com.dorvolor.im.state.PageLoadingDialog

/**
 * 带加载状态的基类dialog
 */
abstract class BaseDialogFragment : DialogFragment() {

  private var loadingDialog: PageLoadingDialog? = null

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // requestFeature must come before the dialog's content is set, which DialogFragment does as
    // soon as the view is created, before onActivityCreated; requesting it later throws.
    return Dialog(requireActivity(), R.style.BottomDialog).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }
  }

  /**
   * Runs after onCreateDialog and onCreateView, so the dialog's window exists here and the
   * overridden getters can be applied to it.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    dialog?.window?.setLayout(getWidth(), getHeight())
    dialog?.window?.setGravity(getGravity())
    if (activity != null) {
      dialog?.window?.setBackgroundDrawable(
        ContextCompat.getDrawable(
          requireActivity(),
          R.drawable.shape_rect_bg_transparent
        )
      )
    }
    // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so bottom-anchored content
    // stays visible.
    dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    // The back button cancels only if isDismissOnBack is true, and outside taps only if
    // isDismissOnTouchOutside is true. Both default to true.
    dialog?.setCancelable(isDismissOnBack())
    dialog?.setCanceledOnTouchOutside(isDismissOnTouchOutside())
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // attachToRoot is false because DialogFragment itself places the returned view into the
    // dialog.
    return inflater.inflate(
      getLayoutId(),
      container,
      false
    )
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initView()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // The loading dialog is dismissed along with the view, so it does not outlive the fragment's
    // UI.
    hideLoading()
  }

  abstract fun getLayoutId(): Int

  abstract fun initView()

  open fun isDismissOnBack(): Boolean = true

  open fun isDismissOnTouchOutside(): Boolean = true

  open fun getGravity(): Int {
    return Gravity.BOTTOM
  }

  open fun getWidth(): Int {
    return ViewGroup.LayoutParams.MATCH_PARENT
  }

  open fun getHeight(): Int {
    return ViewGroup.LayoutParams.WRAP_CONTENT
  }

  /**
   * Unlike BaseActivity, isOutDismiss here also sets setBackPressEnable(true); there is no separate back-dismiss
   * flag.
   */
  fun showLoading(isOutDismiss: Boolean = false, loadingView: View? = null) {
    loadingDialog?.dismiss()
    // The PageLoadingDialog is built from the fragment itself, not from its activity.
    loadingDialog = PageLoadingDialog(this)
    if (isOutDismiss) {
      loadingDialog?.setOutSideDismiss(true)
      loadingDialog?.setOutSideTouchable(true)
      loadingDialog?.setBackPressEnable(true)
    }
    if (loadingView == null) {
      loadingDialog?.showPopupWindow()
    } else {
      loadingDialog?.showPopupWindow(loadingView)
    }
  }

  fun hideLoading() {
    loadingDialog?.dismiss()
  }

}
