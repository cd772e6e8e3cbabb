/*
 * Lists files in a RecyclerView where the user ticks several rows or picks just one, depending on
 * singleChoice. Checked state lives on each FileItem. Every change calls notifyItemChanged with a
 * Boolean payload, which the payload overload of onBindViewHolder uses to flip only the CheckBox
 * or RadioButton instead of rebinding the row. PickerConfig supplies the selection limit and the
 * file-only flag, and toggleSingleChoice tracks the one picked row in selectedPosition.
 */
package filepicker.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import lib.filepicker.ui.FilePickerActivity
import filepicker.DrawableRes
import filepicker.IdRes
import filepicker.LayoutRes
import filepicker.config.PickerConfig
import filepicker.model.FileItem
import java.io.File

class FileListAdapter(
    val activity: FilePickerActivity,
    var dataList: ArrayList<FileItem>?,
    private var singleChoice: Boolean
) :
    BaseFileAdapter() {

    /**
     * Position of the single-choice pick, or -1 when nothing is picked.
     */
    private var selectedPosition = -1

    /**
     * selectedCount is the number already picked. With a limit of 9 and 7 already selected, at
     * most 2 more rows get checked before the loop returns. Directories are skipped in file-only
     * mode, and rows that are already checked neither change nor count.
     */
    fun selectAll(selectedCount: Int) {
        if (dataList == null) return
        var selectNum = selectedCount
        for ((index, entry) in dataList!!.withIndex()) {
            if (selectNum >= PickerConfig.getInstance().getMaxCount()) return
            if (PickerConfig.getInstance().isFileOnly() && entry.isDirectory()) continue
            if (entry.isChecked()) continue
            entry.setChecked(true)
            notifyItemChanged(index, true)
            selectNum++
        }
    }

    fun deselectAll() {
        if (dataList == null) return
        for ((index, entry) in dataList!!.withIndex()) {
            // Directories are left alone in file-only mode, as in selectAll.
            if (PickerConfig.getInstance().isFileOnly() && entry.isDirectory()) continue
            if (!entry.isChecked()) continue
            entry.setChecked(false)
            notifyItemChanged(index, false)
        }
    }

    override fun getItemCount(): Int {
        return if (dataList == null) 0 else dataList!!.size
    }

    override fun getItem(position: Int): FileItem? {
        return if (position < 0 || position >= dataList!!.size) null else {
            // getItemViewType always returns 10001, so any position in range yields its item.
            // Out-of-range positions give null, and the callers below then do nothing.
            if (10001 == getItemViewType(position)) {
                dataList!![position]
            } else {
                null
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return 10001
    }

    fun selectItem(position: Int) {
        getItem(position)?.let {
            it.setChecked(true)
            notifyItemChanged(position, true)
        }
    }

    fun deselectItem(position: Int) {
        getItem(position)?.let {
            it.setChecked(false)
            notifyItemChanged(position, false)
        }
    }

    /**
     * Nothing picked: the row is checked. Tapping the picked row clears it and resets to -1.
     * Tapping another row unchecks the old one first, so with row 2 picked, tapping 5 unchecks 2
     * and checks 5.
     */
    fun toggleSingleChoice(position: Int) {
        if (selectedPosition == -1) {
            getItem(position)?.let {
                it.setChecked(true)
                notifyItemChanged(position, true)
            }
            selectedPosition = position
        } else if (selectedPosition == position) {
            getItem(selectedPosition)?.let {
                it.setChecked(false)
                notifyItemChanged(selectedPosition, false)
            }
            selectedPosition = -1
        } else {
            getItem(selectedPosition)?.let {
                it.setChecked(false)
                notifyItemChanged(selectedPosition, false)
            }
            selectedPosition = position
            getItem(selectedPosition)?.let {
                it.setChecked(true)
                notifyItemChanged(selectedPosition, true)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BaseFileViewHolder).bind(dataList!![position], position)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full rebind. Otherwise only the first payload is read, as
        // the Boolean sent by the selection methods.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }

        if (holder is MultiChoiceViewHolder) {
            holder.itemView.findViewById<CheckBox?>(IdRes.check_box)?.let {
                it.isChecked = payloads[0] as Boolean
            }
        } else if (holder is SingleChoiceViewHolder) {
            holder.itemView.findViewById<RadioButton?>(IdRes.radio_button)?.let {
                it.isChecked = payloads[0] as Boolean
            }
        }
    }

    /**
     * viewType is ignored; the layout and holder depend only on singleChoice.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (singleChoice) {
            SingleChoiceViewHolder(
                LayoutInflater.from(activity).inflate(LayoutRes.item_single_choice, parent, false)
            )
        } else {
            MultiChoiceViewHolder(
                LayoutInflater.from(activity).inflate(LayoutRes.item_multi_choice, parent, false)
            )
        }
    }

    inner class MultiChoiceViewHolder(itemView: View) : BaseFileViewHolder(itemView) {

        private val checkBox: CheckBox = itemView.findViewById(IdRes.check_box)
        private val nameView: TextView = itemView.findViewById(IdRes.tv_name)
        private val iconView: ImageView = itemView.findViewById(IdRes.iv_icon)
        /**
         * Read once when the holder is created, so each holder keeps the flag it started with.
         */
        private val hideSelector = PickerConfig.getInstance().isFileOnly()

        override fun bind(item: FileItem, position: Int) {
            nameView.text = item.getName()
            checkBox.isChecked = item.isChecked()
            // Visibility is reset on every bind because a recycled holder may have hidden the box
            // for a directory.
            checkBox.visibility = View.VISIBLE

            // Directories get the folder icon and return early, skipping the file icon lookup. In
            // file-only mode their box is hidden, matching selectAll and deselectAll, which skip
            // them.
            if (File(item.getPath()).isDirectory) {
                iconView.setImageResource(DrawableRes.ic_folder)
                checkBox.visibility = if (hideSelector) View.GONE else View.VISIBLE
                return
            }

            val icon = item.getIcon()
            // Files without an icon fall back to the generic file drawable.
            iconView.setImageResource(icon?.getResId() ?: DrawableRes.ic_file)
        }
    }

    inner class SingleChoiceViewHolder(itemView: View) : BaseFileViewHolder(itemView) {

        private val radioButton: RadioButton = itemView.findViewById(IdRes.radio_button)
        private val nameView: TextView = itemView.findViewById(IdRes.tv_name)
        private val iconView: ImageView = itemView.findViewById(IdRes.iv_icon)
        private val hideSelector = PickerConfig.getInstance().isFileOnly()

        override fun bind(item: FileItem, position: Int) {
            nameView.text = item.getName()
            radioButton.isChecked = item.isChecked()
            radioButton.visibility = View.VISIBLE

            // Same directory handling as the multi-choice holder, applied to the radio button.
            if (File(item.getPath()).isDirectory) {
                iconView.setImageResource(DrawableRes.ic_folder)
                radioButton.visibility = if (hideSelector) View.GONE else View.VISIBLE
                return
            }

            val icon = item.getIcon()
            iconView.setImageResource(icon?.getResId() ?: DrawableRes.ic_file)
        }
    }

    /**
     * Common type that lets onBindViewHolder call bind without knowing which choice mode created
     * the holder.
     */
    abstract inner class BaseFileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: FileItem, position: Int)
    }
}
