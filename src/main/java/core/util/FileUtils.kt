/*
 * Answers file questions for callers. Existence checks are delegated to DeviceUtils, and
 * getOpenIntent builds an ACTION_VIEW intent for an existing regular file, using a URI from
 * UriUtils.file2Uri and a MIME type looked up from the extension.
 */
package core.util

import android.content.Intent
import android.webkit.MimeTypeMap
import app.util.DeviceUtils
import com.blankj.utilcode.util.UriUtils
import java.io.File

object FileUtils {

    @JvmStatic
    fun isFileExists(filePath: String?): Boolean = DeviceUtils.isFileExists(filePath)

    /**
     * An intent that opens the file with an app for its type (taken from the extension), or null
     * when the file is missing.
     */
    @JvmStatic
    fun getOpenIntent(filePath: String?): Intent? {
        if (filePath.isNullOrEmpty()) return null
        val file = File(filePath)
        // isFile is false for directories as well as for missing paths, so both give null.
        if (!file.isFile) return null
        // The extension is lowercased before the lookup: Report.PDF gives "pdf".
        val extension = file.extension.lowercase()
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
        // NEW_TASK allows starting from a non-Activity context; GRANT_READ_URI_PERMISSION lets the
        // receiving app read the URI.
        return Intent(Intent.ACTION_VIEW)
            .setDataAndType(UriUtils.file2Uri(file), type)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
