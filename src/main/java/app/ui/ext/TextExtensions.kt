/*
 * String extensions forwarding HTML parsing, with flags defaulting to 0, and toasts to TextExtKt.
 */
@file:JvmName("TextExtensions")

package app.ui.ext

import android.text.Spanned

fun String.fromHtml(flags: Int = 0): Spanned = TextExtKt.fromHtml(this, flags)

fun String.showToast() = TextExtKt.showToast(this)
