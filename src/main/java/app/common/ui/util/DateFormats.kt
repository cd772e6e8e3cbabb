package app.common.ui.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Year and month, e.g. "2024-03".
 */
const val MONTH_PATTERN = "yyyy-MM"

/**
 * The date in the SimpleDateFormat pattern, with Western digits whatever the device language.
 */
fun formatDate(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.ENGLISH).format(date)
