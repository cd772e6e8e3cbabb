/*
 * Callers pass the activity's fully qualified class name, since the intent names the component by
 * that string within this app.
 */
package base.common.util.locale

import android.content.ComponentName
import android.content.Intent
import com.blankj.utilcode.util.Utils
import java.util.Locale

/**
 * Switches the app's language: the application's resources take the locale, then the named
 * activity starts afresh in a new task so its texts are read in that language.
 */
object LocaleSwitcher {
    fun applyLanguage(locale: Locale, activityClassName: String) {
        val app = Utils.getApp()
        // The default locale also drives locale-sensitive formatting across the whole process.
        Locale.setDefault(locale)
        val resources = app.resources
        val config = resources.configuration
        config.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(config, resources.displayMetrics)
        val intent = Intent().setComponent(ComponentName(app, activityClassName))
        // NEW_TASK is needed when starting from the application context; CLEAR_TASK removes the
        // task's existing activities.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        app.startActivity(intent)
    }
}
