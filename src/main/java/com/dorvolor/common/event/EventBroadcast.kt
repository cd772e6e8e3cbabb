/*
 * A base receiver that subscribes to local broadcasts when it is constructed and ties its own
 * unsubscription to a Lifecycle. The filter is built once from getActions, so the actions stay
 * fixed for the receiver's life.
 */
package com.dorvolor.common.event

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Receives the app events (app.common.util.event.EventBus) named by getActions while the lifecycle
 * lives; unregistered when it is destroyed.
 */
abstract class EventBroadcast(context: Context, private val lifecycle: Lifecycle) : BroadcastReceiver(),
    LifecycleObserver {
    private val manager = LocalBroadcastManager.getInstance(context.applicationContext)

    init {
        val filter = IntentFilter()
        // getActions runs inside this constructor, before a subclass's own properties are
        // initialized, so it must not read them.
        getActions().forEach { filter.addAction(it) }
        manager.registerReceiver(this, filter)
        lifecycle.addObserver(this)
    }

    abstract fun getActions(): MutableList<String>

    /**
     * An override must call super, or the receiver stays registered.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun onDestroy() {
        manager.unregisterReceiver(this)
        lifecycle.removeObserver(this)
    }
}
