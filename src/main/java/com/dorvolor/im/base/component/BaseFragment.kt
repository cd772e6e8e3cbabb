/*
 * Base fragment that inflates the layout from getLayoutId, calls initView after the view exists,
 * and offers two loading indicators. One is a PageLoadingDialog that is replaced on every
 * showLoading call. The other is a single LoadingPopupWindow reused across showLoadingView calls.
 * Both are dismissed in onDestroy, before super.onDestroy.
 */
package com.dorvolor.im.base.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorvolor.im.state.LoadingPopupWindow
import com.dorvolor.im.state.PageLoadingDialog

abstract class BaseFragment : Fragment() {

  private var loadingDialog: PageLoadingDialog? = null
  private var loadingPopupWindow: LoadingPopupWindow? = null
  /**
   * Set in onCreate, so reading it earlier throws UninitializedPropertyAccessException. It keeps
   * the activity the fragment was attached to at that point.
   */
  lateinit var requireActivity: FragmentActivity

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    requireActivity = requireActivity()
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(getLayoutId(), container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initView()
  }

  override fun onDestroy() {
    // The indicators are dismissed here rather than in onDestroyView, so they survive view
    // recreation until the fragment itself is destroyed.
    hiddenLoadingView()
    hideLoading()
    super.onDestroy()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  abstract fun getLayoutId(): Int
  abstract fun initView()

  fun showLoading(isOutDismiss: Boolean = false) {
    loadingDialog?.dismiss()
    loadingDialog = PageLoadingDialog(requireContext())
    // A single flag turns on outside-touch dismissal and back-press dismissal together.
    if (isOutDismiss) {
      loadingDialog?.setOutSideDismiss(true)
      loadingDialog?.setOutSideTouchable(true)
      loadingDialog?.setBackPressEnable(true)
    }
    loadingDialog?.showPopupWindow()
  }

  fun hideLoading() {
    loadingDialog?.dismiss()
  }

  fun showLoadingView(@ColorInt color: Int = 0) {
    // The popup is created once, so its color is fixed by the first call. For example, calling
    // showLoadingView(red) and later showLoadingView(blue) still shows red.
    if (loadingPopupWindow == null) {
      loadingPopupWindow = LoadingPopupWindow(requireContext(), color)
    }
    // Returns early when isShowing is true, so showPopupWindow is not called again on the same popup.
    if (loadingPopupWindow?.isShowing == true) {
      return
    }
    loadingPopupWindow?.showPopupWindow()
  }

  fun hiddenLoadingView() {
    loadingPopupWindow?.dismiss()
  }
}
