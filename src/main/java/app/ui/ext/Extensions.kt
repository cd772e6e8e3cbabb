/*
 * Kotlin aliases that delegate straight to ExtensionsKt. The JvmName gives this file the class
 * name Extensions, so it does not collide with that same-package class.
 */
@file:JvmName("Extensions")

package app.ui.ext

import android.app.Activity
import androidx.viewbinding.ViewBinding

fun <T : ViewBinding> T.bindView(context: Activity): T = ExtensionsKt.bindView(this, context)

fun String.toPinyinFirst(): String = ExtensionsKt.toPinyinFirst(this)
