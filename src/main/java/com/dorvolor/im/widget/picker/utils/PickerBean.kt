package com.dorvolor.im.widget.picker.utils

/**
 * A picked image or video with its upload state; the picker grid's item.
 */
typealias PickerBean = app.media.grid.MediaItem
