/*
 * Forwards a list and its per-item string mapper to JsonTransferKt.toJsonArray.
 */
@file:JvmName("JsonTransferExtensions")

package app.ui.ext

fun <T> List<T>.toJsonArray(voJson: (T) -> String): String = JsonTransferKt.toJsonArray(this, voJson)
