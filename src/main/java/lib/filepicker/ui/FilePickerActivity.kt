/*
 * Bridges the caller and the system document picker. onCreate launches ACTION_GET_CONTENT for any
 * openable type, and onActivityResult collects the returned URIs and copies each into its own
 * folder under the cache on a worker thread. Back on the main thread it saves the paths in
 * FilePickerManager, sets the result and finishes. The paths must be saved before finish, because
 * the caller reads them in its onActivityResult. A pick that yields no readable file ends with
 * RESULT_CANCELED and an empty list.
 */
package lib.filepicker.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import lib.filepicker.core.internal.manager.FilePickerManager
import timber.log.Timber
import java.io.File
import java.io.IOException

/**
 * Shows the system's document picker and copies the picked files into the app's cache, where
 * FilePickerManager.obtainData finds them; has no screen of its own.
 */
class FilePickerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after recreation the picker launched earlier is still pending and
        // its result still arrives, so launching again would open a second picker.
        if (savedInstanceState == null) {
            // CATEGORY_OPENABLE limits the picker to documents that openInputStream can read,
            // which copyToCache needs.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
                .setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !intent.getBooleanExtra(EXTRA_SINGLE_CHOICE, false))
            // When no app can handle the request, the activity ends at once, cancelled, and
            // FilePickerManager keeps the empty list that forResult set.
            try {
                startActivityForResult(intent, REQUEST_PICK)
            } catch (e: android.content.ActivityNotFoundException) {
                Timber.w(e, "no document picker")
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are ignored; this activity starts only REQUEST_PICK.
        if (requestCode != REQUEST_PICK) return
        val uris = ArrayList<Uri>()
        // A cancelled picker or missing data leaves uris empty; the copy step below still runs and
        // so ends cancelled.
        if (resultCode == RESULT_OK && data != null) {
            // Several picked documents arrive in clipData, while a single one may come only as
            // data, so both are read, clipData first; items without a URI are skipped.
            val clip = data.clipData
            if (clip != null) {
                for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) }
            } else {
                data.data?.let { uris.add(it) }
            }
        }
        // Single choice is also enforced here, whatever the picker returned: of three URIs only
        // the first is kept.
        if (intent.getBooleanExtra(EXTRA_SINGLE_CHOICE, false) && uris.size > 1) {
            uris.subList(1, uris.size).clear()
        }
        // Copying can be slow for large or remote documents, so it runs on a plain background
        // thread and its result is applied back on the main thread.
        Thread {
            val paths = uris.mapNotNull { copyToCache(it) }
            runOnUiThread {
                // Stored before setResult and finish, so the caller's onActivityResult already
                // finds the paths.
                FilePickerManager.saveData(paths)
                // RESULT_OK means at least one file was copied: if two were picked and one could
                // not be read, the result is OK with one path.
                setResult(if (paths.isEmpty()) RESULT_CANCELED else RESULT_OK)
                finish()
            }
        }.start()
    }

    /**
     * The file behind uri, copied under the cache with its own name; null when it cannot be read.
     */
    private fun copyToCache(uri: Uri): String? {
        // Uses the provider's display name, else the URI's last segment, and keeps only what
        // follows the last '/'; "", "." and ".." become "file", so the copy stays inside its
        // folder. A segment "primary:Download/a.pdf" gives "a.pdf".
        val name = (displayName(uri) ?: uri.lastPathSegment)?.substringAfterLast('/')
            ?.takeUnless { it.isEmpty() || it == "." || it == ".." } ?: "file"
        // Each copy gets a fresh folder named by System.nanoTime, so two picked files with the
        // same name do not overwrite each other.
        val dir = File(cacheDir, "filepicker/" + System.nanoTime()).apply { mkdirs() }
        val target = File(dir, name)
        return try {
            // A null stream from the resolver returns null before the target file is created; use
            // closes both streams even when copying throws.
            contentResolver.openInputStream(uri)?.use { input ->
                target.outputStream().use { input.copyTo(it) }
            } ?: return null
            target.absolutePath
        } catch (e: IOException) {
            Timber.w(e, "cannot copy $uri")
            null
        } catch (e: SecurityException) {
            Timber.w(e, "cannot read $uri")
            null
        }
    }

    private fun displayName(uri: Uri): String? =
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            // Reads the single requested column of the first row; an empty cursor or a null name
            // falls back to the URI's segment.
            if (it.moveToFirst()) it.getString(0) else null
        }

    companion object {
        const val EXTRA_SINGLE_CHOICE = "single_choice"
        private const val REQUEST_PICK = 1
    }
}
