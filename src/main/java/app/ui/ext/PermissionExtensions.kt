/*
 * Forwards permission requests from any receiver to PermissionKt; one callback takes no arguments,
 * the other a Boolean, and only requestPermission defaults message to null.
 */
@file:JvmName("PermissionExtensions")

package app.ui.ext

fun Any.requestPermission(permissions: Array<String>, message: String? = null, success: () -> Unit) =
    PermissionKt.requestPermission(this, permissions, message, success)

fun Any.requestPermissions(permissions: Array<String>, message: String?, success: (Boolean) -> Unit) =
    PermissionKt.requestPermissions(this, permissions, message, success)
