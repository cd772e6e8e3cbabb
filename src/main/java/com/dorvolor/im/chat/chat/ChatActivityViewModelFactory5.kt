/*
 * Supplies the activity's default ViewModel factory as a no-argument function, looked up on each
 * call.
 */
package com.dorvolor.im.chat.chat

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ChatActivityViewModelFactory5(
    private val activity: ComponentActivity,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
