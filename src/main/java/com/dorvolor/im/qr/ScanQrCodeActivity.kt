/*
 * Runs a camera QR scan screen that can also decode a picture picked from the gallery, then hands
 * any decoded text to ScanResultIntentService. Camera results come in through onScanResultCallback
 * and gallery results through onActivityResult with request code 99. Both end in
 * onScanQRCodeSuccess, which sets the activity result and starts the service with the caller's
 * options copied from the launching intent. A broadcast on the QrCodeScanAction action then drives
 * the loading dialog: status 0 shows it, and any other status hides it and closes the screen.
 */
package com.dorvolor.im.qr

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import com.king.zxing.CaptureActivity
import com.dorvolor.im.R
import com.dorvolor.im.state.PageLoadingDialog
import com.dorvolor.im.utils.qrcode.QrCodeGenerateUtil
import app.utils.ToastHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.EnumMap

class ScanQrCodeActivity : CaptureActivity(), QRCodeView.Delegate {

    companion object {
        const val SCANNING_REQUEST_CODE = 9999

        const val KEY_DATA = "key_data"

        const val SCANNING_CONTENT_LIMIT = "SCANNING_CONTENT_LIMIT"
        // 限制类型为 0-无限制，1-限制金币
        const val SCANNING_CONTENT_LIMIT_NONE = 0
        const val SCANNING_CONTENT_LIMIT_COIN = 1

        const val SCANNING_SHOW_RESULT = "SCANNING_SHOW_RESULT"
        // 是否显示扫描结果, 默认显示

        fun startScan(activity: Activity, showResult:Boolean, contentLimit:Int) {
            val intent = Intent(activity, ScanQrCodeActivity::class.java).apply {
                putExtra(SCANNING_SHOW_RESULT, showResult)
                putExtra(SCANNING_CONTENT_LIMIT, contentLimit)
            }
            // The caller gets its result under request code 9999, with the scanned text under
            // KEY_DATA whenever a decode gave non-null text.
            activity.startActivityForResult(intent, SCANNING_REQUEST_CODE)
        }

    }

    private var broadcastReceiver: QrCodeBroadcastReceiver? = null
    /**
     * Holds at most one dialog at a time; showLoading replaces it, and hideLoading dismisses it
     * without clearing the reference.
     */
    private var loadingDialog: PageLoadingDialog? = null

    fun hideLoading() {
        loadingDialog?.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // 99 is the request code that ThrottledGalleryClickListener passes when it opens
                // the single-image picker.
                99 -> {
                    val result = com.bilibili.boxing.Boxing.getResult(data)
                    // A cancelled or empty pick returns here with no toast and no result.
                    if (result.isNullOrEmpty()) return
                    val path = result[0]
                    lifecycleScope.launch {
                        // The file is decoded on the IO dispatcher; a thrown exception is logged
                        // and becomes null, which onScanQRCodeSuccess reports as a scan failure.
                        val resultString = withContext(Dispatchers.IO) {
                            try {
                                QrCodeGenerateUtil().decodeQrCodeFromFile(path.path)
                            } catch (e: Exception) {
                                Log.d("fetch", e.message ?: "")
                                e.printStackTrace()
                                null
                            }
                        }
                        onScanQRCodeSuccess(resultString)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val hintMap: MutableMap<DecodeHintType, Any?> = EnumMap(DecodeHintType::class.java)
        val decodeFormats: MutableList<BarcodeFormat?> = ArrayList()
        decodeFormats.add(BarcodeFormat.QR_CODE)
        //设置解析配置参数
        hintMap[DecodeHintType.POSSIBLE_FORMATS] = decodeFormats
        //优化精度
        hintMap[DecodeHintType.TRY_HARDER] = true
        hintMap[DecodeHintType.CHARACTER_SET] = "utf-8"

        // get panel
        val contentView = findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT)
        // The first child of the content view is used as the camera container, and the gallery and
        // close buttons are laid over it; this cast throws if that child is not a ViewGroup.
        val cameraContainer = contentView.getChildAt(0) as ViewGroup

        // 相册
        val pictureView = AppCompatImageView(this)
        pictureView.setImageResource(R.drawable.ic_scan_gallery)
        val pictureLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        pictureLayoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.dp_60)
        pictureLayoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        cameraContainer.addView(pictureView, pictureLayoutParams)
        pictureView.setOnClickListener(ThrottledGalleryClickListener(500L, this))

        // 关闭
        val closeView = AppCompatImageView(this)
        closeView.setImageResource(R.drawable.ic_scan_close)
        val closeLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        closeLayoutParams.marginStart = resources.getDimensionPixelSize(R.dimen.dp_20)
        closeLayoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.dp_40)
        cameraContainer.addView(closeView, closeLayoutParams)
        closeView.setOnClickListener(ThrottledBackClickListener(500L, this))

        broadcastReceiver = QrCodeBroadcastReceiver {
            timber.log.Timber.d("QRCode status:$it")
            // Any nonzero status counts as done, so the dialog is dismissed and the screen closes;
            // 0 means work is still running.
            if (it != 0) {
                hideLoading()
                finish()
            } else {
                showLoading()
            }
        }
        registerReceiver(broadcastReceiver, IntentFilter("QrCodeScanAction"))
    }

    override fun onDestroy() {
        // Pairs with registerReceiver in onCreate so that the receiver does not outlive the
        // activity.
        unregisterReceiver(broadcastReceiver)

        super.onDestroy()
    }

    override fun onScanQRCodeOpenCameraError() {

    }

    override fun onScanResultCallback(result: com.google.zxing.Result?): Boolean {
        // A null Result passes null text, which leads to the failure toast.
        onScanQRCodeSuccess(result?.text)
        return true
    }

    override fun onScanQRCodeSuccess(result: String?) {
        // Only non-null text is forwarded, with the show-result flag (default true) and the
        // content limit (default 0, none) read from the launching intent; that same intent also
        // becomes the activity result.
        if (result != null) {
            val intent = Intent(this, ScanResultIntentService::class.java).apply {
                putExtra(KEY_DATA, result)
                putExtra(SCANNING_SHOW_RESULT, getIntent().getBooleanExtra(SCANNING_SHOW_RESULT, true))
                putExtra(SCANNING_CONTENT_LIMIT, getIntent().getIntExtra(SCANNING_CONTENT_LIMIT, SCANNING_CONTENT_LIMIT_NONE))
            }
            setResult(RESULT_OK, intent)
            startService(intent)
        }

        // Null text shows only the toast, while an empty string is still forwarded above and also
        // shows the toast.
        if (null == result || result.isEmpty()) {
            ToastHelper.showToastText(getString(R.string.string_scan_fail))
        }
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }

    /**
     * Each call dismisses the dialog before it and makes a new one, which hideLoading dismisses.
     */
    fun showLoading(isOutDismiss: Boolean = false) {
        loadingDialog?.dismiss()
        loadingDialog = PageLoadingDialog(this)
        // An outside touch or the back key can dismiss the dialog only when this is true; the
        // receiver uses the default false, so that dialog closes only through hideLoading.
        if (isOutDismiss) {
            loadingDialog?.setOutSideTouchable(true)
            loadingDialog?.setOutSideDismiss(true)
            loadingDialog?.setBackPressEnable(true)
        }
        loadingDialog?.showPopupWindow()
    }

}
