/*
 * Exposes createCallControl to Java as the static CallControlFunctions.createCallControl, handing
 * message, context and action straight to CallControlKt.
 */
@file:JvmName("CallControlFunctions")

package app.call.control

import android.content.Context
import com.dorvolor.av.lib.message.CallMessage

fun createCallControl(message: CallMessage, context: Context, action: Int): BaseCallControl =
    CallControlKt.createCallControl(message, context, action)
