/*
 * Observes LiveData through ObserverExtKt, tied either to a fragment or to any lifecycle owner,
 * with the result block configuring an ObserveResult; the extension forms and the plain-function
 * forms both only forward.
 */
@file:JvmName("ObserverExtensions")

package app.ui.ext

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.dorvolor.im.base.ext.ObserveResult

fun <T> LiveData<T>.observeWithFragment(fragment: Fragment, result: ObserveResult<T>.() -> Unit) =
    ObserverExtKt.observeWithFragment(this, fragment, result)

fun <T> LiveData<T>.observeWithOwner(owner: LifecycleOwner, result: ObserveResult<T>.() -> Unit) =
    ObserverExtKt.observeWithOwner(this, owner, result)

/**
 * The JvmName is required: without it this function and the extension above compile to the same
 * static signature and clash.
 */
@JvmName("observeLiveDataWithFragment")
fun <T> observeWithFragment(liveData: LiveData<T>, fragment: Fragment, result: ObserveResult<T>.() -> Unit) =
    ObserverExtKt.observeWithFragment(liveData, fragment, result)

@JvmName("observeLiveDataWithOwner")
fun <T> observeWithOwner(liveData: LiveData<T>, owner: LifecycleOwner, result: ObserveResult<T>.() -> Unit) =
    ObserverExtKt.observeWithOwner(liveData, owner, result)
