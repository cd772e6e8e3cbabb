/*
 * Shows a file's name and size and opens it, either straight from a local path or after
 * FileDownloader has saved it under the app's external download folder. onCreate reads the extras
 * that start writes and picks one of three branches. Each branch sets openPath and canOpen, which
 * the open button's listener reads on every click. The download callbacks run asynchronously, so a
 * remote file can only be opened once completed has replaced openPath with the task's real target
 * path. Paths ending in "apk" go to the installer, and all others go through
 * FileUtils.getOpenIntent.
 */
package com.dorvolor.im

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.core.content.ContextCompat
import app.im.common.util.formatFileSize
import app.ui.binding.DownloadFileBinding
import app.ui.ext.bindView
import core.util.FileUtils
import com.dorvolor.im.base.component.BaseActivity
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.PathUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import java.io.File

class DownloadFileActivity : BaseActivity() {

  companion object {
    /**
     * Packs the arguments under the same keys onCreate reads back; a missing file size shows as 0
     * because onCreate reads it with a default of 0L.
     */
    fun start(
      context: Context, url: String?, localFile: Boolean,
      fileName: String?, fileSize: Long?
    ) {
      val intent = Intent(context, DownloadFileActivity::class.java)
      intent.putExtra("url", url)
      intent.putExtra("localFile", localFile)
      intent.putExtra("fileName", fileName)
      intent.putExtra("fileSize", fileSize)
      ContextCompat.startActivity(context, intent, null)
    }
  }

  /**
   * Gates the open button; it is false while a download runs and stays false for remote paths that
   * contain a ".." segment.
   */
  var canOpen: Boolean = true

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val rootViewBinding = DownloadFileBinding.inflate(layoutInflater)
    rootViewBinding.bindView(this)
    // A launch without a "url" extra throws here; localFile is read with a default of true, so a
    // missing flag is treated as a local path.
    val url = intent.getStringExtra("url")!!
    val localFile = intent.getBooleanExtra("localFile", true)
    val fileName = intent.getStringExtra("fileName")
    val fileSize = intent.getLongExtra("fileSize", 0L)
    rootViewBinding.toolbar.setNavigationOnClickListener {
      finish()
    }
    rootViewBinding.fileTv.text = "${fileName}\n${getString(R.string.string_file_size)}: ${
      formatFileSize(fileSize)
    }"
    val relativePath = url.substring(url.indexOf("/"))
    var openPath = "${PathUtils.getExternalAppDownloadPath()}${File.separator}${relativePath}"
    // A remote path with a ".." segment is never downloaded, and the button stays inert for the
    // life of this screen.
    if (!localFile && hasParentSegment(relativePath)) {
      canOpen = false
    } else if (!localFile) {
      // Registers the application context with FileDownloader before getImpl creates the task.
      FileDownloader.setup(applicationContext)
      // Clicks do nothing until callback completed sets canOpen back to true.
      canOpen = false
      val task = FileDownloader.getImpl().create(url)
      task.setAutoRetryTimes(3)
      task.setPath(openPath)
      task.setListener(object : FileDownloadListener() {
        override fun completed(task: BaseDownloadTask?) {
          // Points openPath at the path the downloader actually wrote, or at an empty string if no
          // task is passed.
          openPath = task?.targetFilePath ?: ""
          canOpen = true
          rootViewBinding.openBtn.setText(R.string.string_use_other_app_open)
        }

        override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
        }

        override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
        }

        override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
        }

        // Leaves canOpen false, so after a failed download the button never opens anything.
        override fun error(task: BaseDownloadTask?, e: Throwable?) {
          (e as java.lang.Throwable?)?.printStackTrace()
          ToastUtils.showShort("Download failed")
        }

        override fun warn(task: BaseDownloadTask?) {
        }
      })
      task.start()
    } else {
      // For a local file the url itself is the path to open.
      openPath = url
      rootViewBinding.openBtn.setText(R.string.string_use_other_app_open)
    }
    // Ignores clicks that come within the delay of the previous handled click
    rootViewBinding.openBtn.setOnClickListener(object : View.OnClickListener {
      private val delay: Long = 500L

      override fun onClick(v: View) {
        if (delay == 0L) {
          try {
            if (canOpen) {
              // The check has no dot, so any path ending in the letters "apk" goes to installApp instead
              // of an open intent.
              if (openPath.endsWith("apk")) {
                AppUtils.installApp(openPath)
              } else {
                val intent = FileUtils.getOpenIntent(openPath) ?: return
                ContextCompat.startActivity(this@DownloadFileActivity, intent, null)
              }
            }
          } catch (e: Exception) {
            ToastUtils.showShort("Cannot open the format file:${openPath}")
          }
          return
        }
        // A click 300 ms after the last handled one is dropped because 300 < 500; lastClickTime
        // starts at 0, so the first click normally passes.
        if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
          return
        }
        try {
          if (canOpen) {
            if (openPath.endsWith("apk")) {
              AppUtils.installApp(openPath)
            } else {
              // A null intent means no handler was found, and the click does nothing without a
              // message.
              val intent = FileUtils.getOpenIntent(openPath)
              if (intent != null) {
                ContextCompat.startActivity(this@DownloadFileActivity, intent, null)
              }
            }
          }
        } catch (e: Exception) {
          ToastUtils.showShort("Cannot open the format file:${openPath}")
        }
        // The timestamp is refreshed after every click that passes the delay check, even when
        // canOpen is false or opening failed.
        lastClickTime = SystemClock.elapsedRealtime()
      }

      private var lastClickTime: Long = 0
    })
  }

  override fun onDestroy() {
    super.onDestroy()
  }

  /**
   * Splits on both separators, so "a/../b" and "a\..\b" match, while "..." or "a.." as a segment
   * does not.
   */
  private fun hasParentSegment(relativePath: String): Boolean =
    relativePath.split('/', '\\').any { it == ".." }
}
