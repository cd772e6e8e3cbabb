/*
 * Fragment extension forwarding to NavigationKt.popBackStackIfMatch with the given destination id.
 */
@file:JvmName("NavigationExtensions")

package app.ui.ext

import androidx.fragment.app.Fragment

fun Fragment.popBackStackIfMatch(destinationId: Int) = NavigationKt.popBackStackIfMatch(this, destinationId)
