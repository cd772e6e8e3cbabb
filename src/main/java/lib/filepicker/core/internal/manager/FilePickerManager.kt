/*
 * Starts file picking and hands the result back through process-wide state. from wraps the calling
 * activity in a FilePickerConfig, whose forResult clears the previous paths and starts
 * FilePickerActivity for a result. That activity copies the chosen files and calls saveData before
 * finishing, so obtainData already returns the new paths when the caller's onActivityResult runs.
 * All picks share pickedPaths, so only one pick at a time can be tracked.
 */
package lib.filepicker.core.internal.manager

import android.app.Activity
import android.content.Intent
import lib.filepicker.ui.FilePickerActivity

/**
 * Lets the user pick files; the caller's onActivityResult gets RESULT_OK when some were picked and
 * reads their paths (copies in the app's cache) from obtainData.
 */
object FilePickerManager {

    /**
     * Held in memory only, so it is empty again in a new process; each forResult resets it, so a
     * cancelled pick never returns the files of an earlier one.
     */
    private var pickedPaths: List<String> = emptyList()

    @JvmStatic
    fun from(activity: Activity): FilePickerConfig = FilePickerConfig(activity)

    /**
     * The paths of the files picked last; empty when none were.
     */
    @JvmStatic
    fun obtainData(): List<String> = pickedPaths

    @JvmStatic
    fun saveData(paths: List<String>) {
        // Replaces the whole list rather than adding to it.
        pickedPaths = paths
    }
}

/**
 * Builds one picking request; it holds the activity that starts the picker and receives its
 * result.
 */
class FilePickerConfig(private val activity: Activity) {

    /**
     * False by default, so the picker allows several files unless enableSingleChoice was called.
     */
    private var singleChoice = false

    /**
     * At most one file may be picked.
     */
    fun enableSingleChoice() = apply { singleChoice = true }

    fun forResult(requestCode: Int) {
        // Cleared before the picker starts, so obtainData returns nothing stale if the pick is
        // cancelled or fails.
        FilePickerManager.saveData(emptyList())
        val intent = Intent(activity, FilePickerActivity::class.java)
            .putExtra(FilePickerActivity.EXTRA_SINGLE_CHOICE, singleChoice)
        // requestCode comes back unchanged in the caller's onActivityResult, which tells this pick
        // apart from the caller's other requests.
        activity.startActivityForResult(intent, requestCode)
    }
}
