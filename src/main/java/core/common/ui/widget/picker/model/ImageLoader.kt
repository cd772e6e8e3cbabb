package core.common.ui.widget.picker.model

/**
 * Loads covers and resources into the media picker's cells.
 */
typealias ImageLoader = app.media.grid.ImageLoader
