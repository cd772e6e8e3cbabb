/*
 * Extension-call forms of four FragmentExtKt helpers. Each passes its receiver as the first
 * argument and returns whatever that helper returns.
 */
@file:JvmName("FragmentExtensions")

package app.ui.ext

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView

fun View.pointStartDestination(destinationId: Int) = FragmentExtKt.pointStartDestination(this, destinationId)

/**
 * The receiver comes first, then the container and the child fragment, in that order.
 */
fun Fragment.setUpChildFragment(fragmentContainerView: FragmentContainerView, fragment: Fragment) =
    FragmentExtKt.setUpChildFragment(this, fragmentContainerView, fragment)

fun FragmentActivity.setUpSupportFragment(fragmentContainerView: FragmentContainerView, fragment: Fragment) =
    FragmentExtKt.setUpSupportFragment(this, fragmentContainerView, fragment)

/**
 * Here the container is the receiver, and the activity and graph resource follow it.
 */
fun FragmentContainerView.setUpNavHost(activity: FragmentActivity, graphResId: Int) =
    FragmentExtKt.setUpNavHost(this, activity, graphResId)
