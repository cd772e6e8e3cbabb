/*
 * Captures a single photo, previews it, saves it under the app's external pictures directory and
 * hands its details back to the launching activity. start opens the screen for a result, and the
 * camera button calls takePicture. The CameraListener then decodes a preview bitmap and writes the
 * file, filling the shared local imageResult. The confirm button returns imageResult under
 * FILE_PATH and finishes, and the caller reads it back with getImageResult.
 */
package com.dorvolor.im

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.view.isVisible
import com.blankj.utilcode.util.ScreenUtils
import com.davemorrissey.labs.subscaleview.ImageSource
import com.hluhovskyi.camerabutton.CameraButton
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.FileCallback
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.size.AspectRatio
import com.otaliastudios.cameraview.size.SizeSelectors
import com.dorvolor.im.base.component.BaseActivity
import app.ui.ext.bindView
import app.ui.ext.gone
import app.ui.ext.visible
import app.ui.binding.CameraActivityBinding as ActivityCameraLayoutBinding
import com.blankj.utilcode.util.PathUtils
import java.io.File

class CameraActivity : BaseActivity() {
    private lateinit var binding: ActivityCameraLayoutBinding

    companion object {
        /**
         * Extra key written by the confirm handler and read by getImageResult; both sides must
         * agree on it.
         */
        private const val FILE_PATH = "filePath"

        fun start(context: Activity, requestCode: Int) {
            val intent = Intent(context, CameraActivity::class.java)
            ActivityCompat.startActivityForResult(context, intent, requestCode, null)
        }

        /**
         * Returns null when the intent is null or holds no ImageResult under FILE_PATH.
         */
        fun getImageResult(intent: Intent?): ImageResult? {
            return intent?.getParcelableExtra(FILE_PATH)
        }
    }

    /**
     * 点击拍照
     */
    fun takePicture() {
        binding.camera.takePicture()
    }

    override fun onBackPressed() {
        // While a shot is previewed, back hides the preview and the confirm button so another
        // photo can be taken instead of leaving.
        if (binding.imageView.isVisible) {
            binding.imageView.gone()
            binding.toolbarRightBtn.gone()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCameraLayoutBinding.inflate(layoutInflater)
        binding.bindView(this)
        // Ties camera opening and closing to this activity's lifecycle, so no manual open or close
        // calls are needed.
        binding.camera.setLifecycleOwner(this)

        val screenWidth = ScreenUtils.getScreenWidth()
        val screenHeight = ScreenUtils.getScreenHeight()
        // Accepts only sizes at least as wide and as tall as the screen; with a 1080x2340 screen,
        // 1080x1920 fails the height check.
        val width = SizeSelectors.minWidth(screenWidth)
        val height = SizeSelectors.minHeight(screenHeight)
        val dimensions = SizeSelectors.and(width, height)
        val ratio = SizeSelectors.aspectRatio(AspectRatio.of(16, 9), 0f)
        // 依次尝试：16:9 且不小于屏幕、16:9、最大尺寸
        val pictureSize = SizeSelectors.or(
            SizeSelectors.and(ratio, dimensions),
            ratio,
            SizeSelectors.biggest()
        )
        binding.camera.setPictureSize(pictureSize)
        binding.cameraButton.setOnPhotoEventListener(object : CameraButton.OnPhotoEventListener {
            override fun onClick() {
                takePicture()
            }
        })
        binding.cameraButton.setMode(CameraButton.Mode.PHOTO)
        binding.cameraButton.setOnVideoEventListener(object : CameraButton.OnVideoEventListener {
            override fun onStart() {
            }

            override fun onCancel() {
            }

            override fun onFinish() {
            }
        })

        // Stays null until the photo file is written, and is cleared when each later shot is taken.
        var imageResult: ImageResult? = null

        // Debounce window in milliseconds shared by back and confirm; a value of 0 skips
        // debouncing in both handlers.
        val clickInterval = 500L

        binding.camera.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                super.onPictureTaken(result)
                imageResult = null
                // Names the file from the current millis and the format name, e.g. 123456789.JPEG,
                // in the external app pictures directory.
                val path = PathUtils.getExternalAppPicturesPath() + File.separator + System.currentTimeMillis() + "." + result.format.name
                // Preview decoding runs independently of the file write; the views are shown even
                // when decoding yields null, just without an image.
                result.toBitmap {
                    binding.toolbarRightBtn.visible()
                    binding.imageView.visible()
                    if (it != null) {
                        binding.imageView.setImage(ImageSource.bitmap(it))
                    }
                }
                // Only a non-null file fills imageResult, so a failed write leaves it null.
                result.toFile(File(path), object : FileCallback {
                    override fun onFileReady(file: File?) {
                        if (file != null) {
                            binding.toolbarRightBtn.visible()
                            binding.imageView.visible()
                            // The byte count is the length of the encoded picture data, not a
                            // measured file size.
                            imageResult = ImageResult(path, result.size.width, result.size.height, result.data.size)
                        }
                    }
                })
            }
        })
        binding.back.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime: Long = 0
            override fun onClick(v: View) {
                if (clickInterval == 0L) {
                    onBackPressed()
                    return
                }
                // Clicks closer together than clickInterval are dropped: after a click at 10000
                // ms, one at 10300 ms is ignored and one at 10600 ms goes through.
                if (SystemClock.elapsedRealtime() - lastClickTime < clickInterval) return
                onBackPressed()
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })
        binding.toolbarRightBtn.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime: Long = 0
            override fun onClick(v: View) {
                if (clickInterval == 0L) {
                    val intent = Intent()
                    // RESULT_OK is sent whether or not imageResult is set, so callers detect a
                    // missing photo by getImageResult returning null.
                    intent.putExtra(FILE_PATH, imageResult)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                    return
                }
                if (SystemClock.elapsedRealtime() - lastClickTime < clickInterval) return
                val intent = Intent()
                intent.putExtra(FILE_PATH, imageResult)
                setResult(Activity.RESULT_OK, intent)
                finish()
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })
    }
}
