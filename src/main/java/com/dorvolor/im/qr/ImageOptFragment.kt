/*
 * Shows a dialog offering three actions on one image whose location arrives in the arguments under
 * "IMAGE_URL", placed there by newInstance. Saving fetches the image as a bitmap off the main
 * thread, writes it as a JPEG under the external pictures folder and asks the media scanner to
 * index it. Identifying downloads an http or https image to a file (other values are used as file
 * paths as given), decodes a QR code from it and hands the text to ScanResultIntentService. Each
 * button goes through its own debounce listener, which calls back into the fragment.
 */
package com.dorvolor.im.qr

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ImageUtils
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseDialogFragment
import app.utils.ToastHelper
import com.dorvolor.im.utils.qrcode.QrCodeGenerateUtil
import common.base.utils.crypto.md5.MD5Util
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.PathUtils
import com.bumptech.glide.Glide
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageOptFragment : BaseDialogFragment() {
    /**
     * Held for the fragment's lifetime and used only inside the IO context of identifyQrCode.
     */
    private val qrCodeGenerateUtil = QrCodeGenerateUtil()

    private fun downloadImage() {
        val url = arguments?.getString("IMAGE_URL") ?: ""
        if (url.isNotEmpty()) {
            viewLifecycleOwner.lifecycleScope.launch {
                // 保存到文件
                var fileName = url.substring(url.lastIndexOf("/") + 1)
                if (fileName.contains(".")) {
                    fileName = fileName.substring(0, fileName.lastIndexOf("."))
                }
                // Hashing the stem means the same URL always maps to the same target path, so
                // saving twice writes to one file name.
                fileName = MD5Util.md5Encode(fileName)
                val filePath: String = PathUtils.getExternalPicturesPath() + "/" + fileName + ".jpg"
                // Glide's submit().get() blocks until the bitmap is ready, so it runs on IO; any
                // exception turns into null, which is reported below as operate_fail.
                val bitmap = withContext(Dispatchers.IO) {
                    try {
                        Glide.with(requireContext().applicationContext)
                            .asBitmap()
                            .load(url)
                            .submit()
                            .get()
                    } catch (e: Exception) {
                        Log.d("fetch", e.message ?: "")
                        e.printStackTrace()
                        null
                    }
                }

                withContext(Dispatchers.Main) {
                    if (bitmap != null) {
                        val isSaveSuccess = ImageUtils.save(bitmap, filePath, Bitmap.CompressFormat.JPEG)
                        if (isSaveSuccess) {
                            try {
                                val uri = Uri.fromFile(File(filePath))
                                // Tells the media scanner about the new file so that gallery apps
                                // can list it.
                                val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
                                Utils.getApp().sendBroadcast(scanIntent)
                                ToastHelper.instance.showToastText(filePath)
                            } catch (e: Exception) {
                                ToastHelper.instance.showToastText(getString(R.string.operate_fail))
                            }
                        } else {
                            ToastHelper.instance.showToastText(getString(R.string.operate_fail))
                        }
                    }
                    if (bitmap == null) {
                        ToastHelper.instance.showToastText(getString(R.string.operate_fail))
                    }
                    // Reached after success and after every failure branch, so the dialog closes
                    // once a non-empty URL has been handled.
                    dismiss()
                }
            }
        }
    }

    private fun identifyQrCode() {
        val localPath = arguments?.getString("IMAGE_URL") ?: ""
        if (TextUtils.isEmpty(localPath)) {
            ToastHelper.instance.showToastText(getString(R.string.string_scan_fail))
        } else {
            // Loading stays visible only while a remote image is fetched; it is hidden before
            // decoding.
            showLoading()
            viewLifecycleOwner.lifecycleScope.launch {
                var path = localPath

                // 下载图片地址
                if (localPath.startsWith("https://") || localPath.startsWith("http://")) {
                    val f = withContext(Dispatchers.IO) {
                        try {
                            // downloadOnly resolves to a File holding the fetched image; its path
                            // is what the decoder reads.
                            Glide.with(requireActivity())
                                .downloadOnly()
                                .load(localPath)
                                .submit()
                                .get()
                        } catch (e: Exception) {
                            Log.d("fetch", e.message ?: "")
                            null
                        }
                    }
                    path = f?.path ?: ""
                }
                hideLoading()

                // An empty path here means the download failed, so decoding is skipped.
                if (path.isEmpty()) {
                    ToastHelper.instance.showToastText(getString(R.string.string_scan_fail))
                } else {
                    val data = withContext(Dispatchers.IO) {
                        qrCodeGenerateUtil.decodeQrCodeFromFile(path)
                    }
                    if (TextUtils.isEmpty(data)) {
                        ToastHelper.instance.showToastText(getString(R.string.string_scan_fail))
                    } else {
                        // The decoded text travels under "key_data"; the dialog is dismissed only
                        // on this success path, so a failed scan leaves it open for another try.
                        val intent = Intent(requireActivity(), ScanResultIntentService::class.java)
                        intent.putExtra("key_data", data)
                        activity?.startService(intent)
                        dismiss()
                    }
                }
            }
        }
    }

    /**
     * Each button gets a separate 500 ms listener, so a tap on one never blocks a tap on another.
     */
    override fun initView() {
        val tvSaveImage = requireView().findViewById<AppCompatTextView>(R.id.tvSaveImage)
        tvSaveImage.setOnClickListener(DebounceSaveClickListener(500L, this))

        val tvQrCodeIdentify = requireView().findViewById<AppCompatTextView>(R.id.tvQrCodeIdentify)
        tvQrCodeIdentify.setOnClickListener(DebounceIdentifyClickListener(500L, this))

        val tvCancel = requireView().findViewById<AppCompatTextView>(R.id.tvCancel)
        tvCancel.setOnClickListener(DebounceCancelClickListener(500L, this))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dialog_image_operate
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * With interval 500, a tap at 1000 ms elapsed runs the save; a tap at 1300 ms is ignored,
     * since 300 < 500; one at 1600 ms runs again.
     */
    class DebounceSaveClickListener(private val interval: Long, private val fragment: ImageOptFragment) :
        View.OnClickListener {
        private var lastClickTime: Long = 0L
        override fun onClick(v: View) {
            // 如果是0，就不设置防抖，直接将点击事件传递出去
            if (interval == 0L) {
                fragment.downloadImage()
                return
            }
            val currentTime = SystemClock.elapsedRealtime()
            if (currentTime - lastClickTime < interval) {
                return
            }
            fragment.downloadImage()

            // The time is recorded after the call returns; downloadImage only launches a
            // coroutine, so the window effectively starts at the tap.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * The same debounce rule as the save listener, applied to QR identification.
     */
    class DebounceIdentifyClickListener(private val interval: Long, private val fragment: ImageOptFragment) :
        View.OnClickListener {
        private var lastClickTime: Long = 0L
        override fun onClick(v: View) {
            // 如果是0，就不设置防抖，直接将点击事件传递出去
            if (interval == 0L) {
                fragment.identifyQrCode()
                return
            }
            val currentTime = SystemClock.elapsedRealtime()
            if (currentTime - lastClickTime < interval) {
                return
            }
            fragment.identifyQrCode()

            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * The same debounce rule, applied to closing the dialog.
     */
    class DebounceCancelClickListener(private val interval: Long, private val fragment: ImageOptFragment) :
        View.OnClickListener {
        private var lastClickTime: Long = 0L
        override fun onClick(v: View) {
            // 如果是0，就不设置防抖，直接将点击事件传递出去
            if (interval == 0L) {
                fragment.dismiss()
                return
            }
            val currentTime = SystemClock.elapsedRealtime()
            if (currentTime - lastClickTime < interval) {
                return
            }
            fragment.dismiss()

            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    companion object {
        /**
         * The argument is stored under the key that both actions read; an empty string makes
         * saving do nothing and identifying report a scan failure.
         */
        fun newInstance(url: String): ImageOptFragment {
            val args = Bundle().apply {
                putString("IMAGE_URL", url)
            }

            val f = ImageOptFragment()
            f.arguments = args
            return f
        }
    }
}
