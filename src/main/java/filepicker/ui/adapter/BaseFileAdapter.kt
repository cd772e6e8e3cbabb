/*
 * Lets shared list code fetch the FileItem behind a row position from any concrete file adapter,
 * whatever view holders it uses.
 */
package filepicker.ui.adapter

import androidx.recyclerview.widget.RecyclerView
import filepicker.model.FileItem

/**
 * A list of files whose rows can be looked up by position.
 */
abstract class BaseFileAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Nullable, so callers must handle a position that has no FileItem.
     */
    abstract fun getItem(position: Int): FileItem?
}
