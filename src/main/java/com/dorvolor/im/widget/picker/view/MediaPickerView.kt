/*
 * Hosts MediaPickerAdapter in a grid whose column count comes from the adapter's pageSize, and
 * turns cell clicks into ItemActionListener calls. Without a listener, a click can only delete;
 * the listener set through setMediaPickerInterface also becomes the adapter's state listener.
 * Items come in through setPickerList and go out through getPickerList and getUploadList, while
 * counts, mode and upload state are read straight from the adapter. permissionGranted is set from
 * outside and affects only what the add slot does.
 */
package com.dorvolor.im.widget.picker.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.grid.ImageLoader
import app.media.grid.ItemActionListener
import app.media.grid.ItemClickListener
import app.media.grid.MediaItem
import com.dorvolor.im.R
import media.picker.adapter.MediaPickerAdapter

/**
 * Grid of picked images or one video, with a trailing add slot while there is room. Taps are
 * passed to the ItemActionListener: the add slot asks for media (onSelectionChanged) or, before
 * permission is granted, for permission (onClear); a video cover calls onItemShown, an image cover
 * onItemHidden, and a delete button onItemLongClick, which removes the item when it returns true.
 */
class MediaPickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val pickerAdapter = MediaPickerAdapter()
    private var actionListener: ItemActionListener? = null
    /**
     * Read only when the add slot is tapped; false until setPermissionGranted(true).
     */
    private var permissionGranted = false

    init {
        // The adapter's pageSize sets the number of columns.
        layoutManager = GridLayoutManager(context, pickerAdapter.pageSize)
        pickerAdapter.setClickListener(ItemClickListener { view, index, item -> onItemClick(view, index, item) })
        adapter = pickerAdapter
        // An empty first load leaves just the add slot.
        pickerAdapter.loadItems(emptyList(), true)
    }

    private fun onItemClick(view: View, index: Int, item: MediaItem) {
        when {
            // Checked first: mediaType 0 marks the add slot, so the add slot never reaches the
            // delete or preview branches.
            item.mediaType == 0 -> if (permissionGranted) startMediaPicker() else actionListener?.onClear()
            // Checked before the type, so tapping the delete icon on a video removes it instead of
            // previewing it.
            view.id == R.id.iv_image_delete || view.id == R.id.iv_video_delete -> {
                // != false removes the item when the listener returns true or when there is no
                // listener; only an explicit false keeps it.
                if (actionListener?.onItemLongClick(index, item) != false) {
                    pickerAdapter.removeItem(index)
                }
            }
            // Type 2 means video; any other non-zero type is treated as an image.
            item.mediaType == 2 -> actionListener?.onItemShown(index, item)
            else -> actionListener?.onItemHidden(index, item)
        }
    }

    fun setMediaPickerInterface(listener: ItemActionListener) {
        actionListener = listener
        // The same listener also receives the adapter's state callbacks.
        pickerAdapter.setStateListener(listener)
    }

    fun setImageLoadEngine(imageLoader: ImageLoader) {
        pickerAdapter.setImageLoader(imageLoader)
        // Rebinds every cell so that covers already shown are loaded again with the new loader.
        pickerAdapter.notifyDataSetChanged()
    }

    fun setPermissionGranted(granted: Boolean) {
        permissionGranted = granted
    }

    /**
     * Asks the listener for more media: the count picked, the limit, and the mode (1 images only,
     * 2 video only, 0 anything while nothing is picked).
     */
    fun startMediaPicker() {
        // Passes the adapter's pageThreshold as the limit. For example, with 3 images picked and a
        // limit of 9, the listener gets (3, 9, 1).
        actionListener?.onSelectionChanged(getCurrentCount(), pickerAdapter.pageThreshold, getPickMode())
    }

    /**
     * Appends the items, or replaces the current ones when isRefresh is true.
     */
    fun setPickerList(list: List<MediaItem>, isRefresh: Boolean) {
        pickerAdapter.loadItems(list, isRefresh)
    }

    /**
     * A new item for setPickerList; the caller fills in its path, type and size.
     */
    fun getDefaultPicker(): MediaItem = MediaItem()

    /**
     * The picked media, without the add slot.
     */
    fun getPickerList(): List<MediaItem> = pickerAdapter.getItems().filter { it.mediaType != 0 }

    fun getCurrentCount(): Int = pickerAdapter.getMediaCount()

    /**
     * True once at least one picked item counts toward getMediaCount.
     */
    fun isChoiceMedia(): Boolean = getCurrentCount() > 0

    /**
     * 0 while nothing is picked, 1 for images, 2 for a video.
     */
    fun getPickMode(): Int = pickerAdapter.getMediaType()

    /**
     * True when every picked item has an upload result (or nothing is picked).
     */
    fun isUploadComplete(): Boolean = pickerAdapter.allItemsFinished()

    fun isAllUploadSuccess(): Boolean = pickerAdapter.hasNoFailures()

    /**
     * The items whose upload gave a url.
     */
    fun getUploadList(): List<MediaItem> = pickerAdapter.getUploadedItems()

    /**
     * Rebinds the cell at position so it shows its failure; -1 rebinds every cell.
     */
    fun notifyUploadFail(position: Int) {
        // Any negative position rebinds the whole grid, not only -1.
        if (position < 0) {
            pickerAdapter.notifyDataSetChanged()
        } else {
            pickerAdapter.notifyItemChanged(position)
        }
    }
}
