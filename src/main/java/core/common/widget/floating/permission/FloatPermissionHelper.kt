/*
 * Checks and requests the overlay permission through Settings. hasPermission is the gate, and
 * requestPermission opens the system settings page only when that check fails, recording the
 * asking context. unregister drops that record, and getInstance hands out one shared, lazily
 * created instance.
 */
package core.common.widget.floating.permission

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import java.util.WeakHashMap

/**
 * Overlay ("draw over other apps") permission for the floating window.
 */
class FloatPermissionHelper private constructor() {

    /**
     * Contexts that sent the user to the permission screen and wait for the answer.
     */
    private val requesters = WeakHashMap<Context, Boolean>()

    /**
     * Below Android 6 the permission is granted at install time.
     */
    fun hasPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)

    /**
     * Opens the system screen where the user grants the permission to this app.
     */
    fun requestPermission(context: Context) {
        // When the permission is already granted, no screen opens and the context is not recorded.
        if (hasPermission(context)) return
        // WeakHashMap keys are held weakly, so a context recorded here can still be
        // garbage-collected.
        requesters[context] = true
        // The package: URI opens the settings page for this app rather than the list of all apps.
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // NEW_TASK allows the start from a non-Activity context such as the application.
        context.startActivity(intent)
    }

    /**
     * Forgets a context that asked for the permission, so it is not kept once it is gone.
     */
    fun unregister(context: Context) {
        requesters.remove(context)
    }

    companion object {
        /**
         * lazy is synchronized by default, so concurrent first calls still get one instance.
         */
        private val INSTANCE by lazy { FloatPermissionHelper() }

        @JvmStatic
        fun getInstance(): FloatPermissionHelper = INSTANCE
    }
}
