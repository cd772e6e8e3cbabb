package app.im.common.util

import app.util.DeviceUtils

/**
 * A byte count as text with its unit, e.g. 1536 gives "1.50KB".
 */
fun formatFileSize(size: Long): String = DeviceUtils.formatFileSize(size.toDouble())
