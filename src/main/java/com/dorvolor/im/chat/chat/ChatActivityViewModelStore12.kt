/*
 * Supplies the activity's ViewModelStore as a no-argument function, read anew on each call.
 */
package com.dorvolor.im.chat.chat

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ChatActivityViewModelStore12(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
