/*
 * Its single step hands the Application to EventBus.init; nothing else is set up here.
 */
package com.dorvolor.common.init

import android.app.Application
import app.common.util.event.EventBus

/**
 * Sets up the shared modules that keep the Application: the app-wide event bus.
 */
object ModuleInitializer {
    fun init(application: Application) {
        EventBus.init(application)
    }
}
