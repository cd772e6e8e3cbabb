package core.media.select

/**
 * Starts the media picker activity (of / withIntent / start) and reads what was picked (getResult).
 */
typealias MediaSelector = com.bilibili.boxing.Boxing
