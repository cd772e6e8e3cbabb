/*
 * Base activity that offers two loading indicators and rebuilds itself when the system night mode
 * changes. showLoadView and hideLoadingView drive a LoadingPopupWindow, and showLoading and
 * hideLoading drive a PageLoadingDialog. Each show call replaces the instance in its field and
 * dismisses the previous one, so each field keeps at most one live indicator.
 */
package com.dorvolor.im.base.component

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.dorvolor.im.state.LoadingPopupWindow
import com.dorvolor.im.state.PageLoadingDialog
import razerdp.basepopup.BasePopupWindow
import timber.log.Timber

@Suppress("MemberVisibilityCanBePrivate")
abstract class BaseActivity : AppCompatActivity() {

  private var loadingDialog: PageLoadingDialog? = null
  private var loadingPopupWindow: LoadingPopupWindow? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)

    // Only the night bits of uiMode are compared, and an undefined mode falls through unchanged.
    // Setting the default night mode and then calling recreate() rebuilds the activity, so
    // resources reload for the new mode.
    when (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
      Configuration.UI_MODE_NIGHT_YES -> {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        recreate()
        Timber.d("===============UI_MODE_NIGHT_YES================")
      }
      Configuration.UI_MODE_NIGHT_NO -> {
        Timber.d("===============UI_MODE_NIGHT_NO================")
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        recreate()
      }
    }
  }

  fun showLoadView(@ColorInt color: Int = 0) {
    // Each call dismisses the popup before it and keeps only the new one, which hideLoadingView
    // dismisses.
    val previousPopup = loadingPopupWindow
    loadingPopupWindow = LoadingPopupWindow(this, color)
    // The field is swapped on the calling thread, but dismiss and show run on the UI thread, so
    // showLoadView can be called from a background thread.
    runOnUiThread {
      previousPopup?.dismiss()
      loadingPopupWindow?.showPopupWindow()
    }
  }

  fun hideLoadingView() {
    loadingPopupWindow?.dismiss()
  }

  fun showLoading(
    isOutDismiss: Boolean = false,
    loadingView: View? = null,
    isBackDismiss:Boolean = false,
    dismissCallback: (() -> Unit)? = null
  ) {
    // Any dialog still referenced is dismissed before a new one is built, so repeated calls do not
    // leave an orphaned dialog on screen.
    loadingDialog?.dismiss()
    loadingDialog = PageLoadingDialog(this)
    // Outside touches dismiss the dialog only when isOutDismiss is set. Back-press dismissal
    // follows isBackDismiss on its own.
    if (isOutDismiss) {
      loadingDialog?.setOutSideDismiss(true)
      loadingDialog?.setOutSideTouchable(true)
    }
    loadingDialog?.setBackPressEnable(isBackDismiss)
    // The callback runs whenever this dialog is dismissed: by hideLoading, by the user, or by the
    // dismiss at the start of the next showLoading call.
    dismissCallback?.let {
      loadingDialog?.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
        override fun onDismiss() {
          it()
        }
      })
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
