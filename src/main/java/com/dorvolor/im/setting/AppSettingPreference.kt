/*
 * Keeps app-level settings in the default SharedPreferences and passes push, sound and vibration
 * settings through to ImSettingPreference. The companion's init(context) must run before
 * getInstance(). It sets the lateinit holder and also initializes ImSettingPreference, and
 * getInstance then returns the instance that the LazySingleton builds from that context. Local
 * flags are read straight from preferences and written through one shared editor, with each setter
 * applying its change at once. The companion also carries two fixed tables of
 * manufacturer-specific system screens, one for auto-start and one for background protection.
 */
package com.dorvolor.im.setting

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import app.crypto.LazySingleton
import com.dorvolor.im.android.sdk.settiings.ImSettingPreference

/**
 * The private constructor leaves the companion's LazySingleton as the only way to create an
 * instance.
 */
class AppSettingPreference private constructor(val context: Context) {

    /**
     * Default preferences file of the given context; every local getter below reads from it.
     */
    private val preferences: SharedPreferences
    /**
     * One editor is kept for the object's lifetime, and each apply() writes whatever puts are
     * pending on it, so setAppDarkMode can stage two values and commit them together.
     */
    private val editor: SharedPreferences.Editor

    init {
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
        editor = preferences.edit()
    }

    fun enableImSetting() {
        ImSettingPreference.getInstance().enablePush()
    }

    fun disableImSetting() {
        ImSettingPreference.getInstance().disablePush()
    }

    fun setSoundEnabled(b: Boolean) {
        ImSettingPreference.getInstance().setSoundEnabled(b)
    }

    fun setVibrationEnabled(b: Boolean) {
        ImSettingPreference.getInstance().setVibrationEnabled(b)
    }

    fun setEnableMyQrCode(b: Boolean) {
        editor.putBoolean("ENABLE_MY_QR_CODE", b).apply()
    }

    fun setEnableMyReceivedQrCode(b: Boolean) {
        editor.putBoolean("ENABLE_MY_RECEIVED_QR_CODE", b).apply()
    }

    fun setVoiceAndVideoCall(b: Boolean) {
        editor.putBoolean("VOICE_AND_VIDEO_CALL", b).apply()
    }

    /**
     * Falls back to MODE_NIGHT_NO when setAppDarkMode has never stored a mode.
     */
    fun getAppDarkMode(): Int {
        return preferences.getInt("CONFIG_APP_DARK_MODE", AppCompatDelegate.MODE_NIGHT_NO)
    }

    /**
     * Reports the result of ImSettingPreference's isChatManagerIdle rather than any flag stored in
     * this class.
     */
    fun isImSettingEnabled(): Boolean {
        return ImSettingPreference.getInstance().isChatManagerIdle()
    }

    /**
     * This flag and the next two default to true, so they read as on until a setter writes false.
     */
    fun isEnableMyQrCode(): Boolean {
        return preferences.getBoolean("ENABLE_MY_QR_CODE", true)
    }

    fun isEnableMyReceivedQrCode(): Boolean {
        return preferences.getBoolean("ENABLE_MY_RECEIVED_QR_CODE", true)
    }

    fun isVoiceAndVideoCall(): Boolean {
        return preferences.getBoolean("VOICE_AND_VIDEO_CALL", true)
    }

    /**
     * Only the exact value 21 written by markFirstStartApp counts as done; the -1 default for a
     * missing key, or any other stored int, makes this return true.
     */
    fun isFirstStartApp(): Boolean {
        return preferences.getInt("FIRST_START_APP", -1) != 21
    }

    fun isFirstTranslateMessage(): Boolean {
        return preferences.getBoolean("FIRST_TRANSLATE_MESSAGE", true)
    }

    fun isSoundEnabled(): Boolean {
        return ImSettingPreference.getInstance().isSoundEnabled()
    }

    fun isVibrationEnabled(): Boolean {
        return ImSettingPreference.getInstance().isVibrationEnabled()
    }

    // Returns true only the first time it is called, then stores the flag.
    fun consumeNeedClearSomeCache(): Boolean {
        // A missing key reads as -1, which differs from 1, so the first call returns true and
        // writes 1. apply() updates the in-memory map immediately, so a second call in the same
        // process already sees 1 before the disk write finishes.
        val b = preferences.getInt("NEED_CLEAR_SOME_CACHE", -1) != 1
        if (b) {
            editor.putInt("NEED_CLEAR_SOME_CACHE", 1).apply()
        }
        return b
    }

    /**
     * Reads the mode AppCompatDelegate currently has set, not the stored CONFIG_APP_DARK_MODE
     * value, so the two can differ; any mode other than MODE_NIGHT_NO, including follow-system,
     * gives false.
     */
    fun isLightMode(): Boolean {
        return AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO
    }

    fun setAppDarkMode(nightMode: Int, nightModeName: String?) {
        editor.putInt("CONFIG_APP_DARK_MODE", nightMode)
        // A null name leaves any previously stored name in place while the mode int is still
        // overwritten.
        if (nightModeName != null) editor.putString("CONFIG_APP_DARK_MODE_NAME", nightModeName)
        editor.apply()
    }

    fun markFirstStartApp() {
        editor.putInt("FIRST_START_APP", 21).apply()
    }

    fun setFirstTranslateMessage(b: Boolean) {
        editor.putBoolean("FIRST_TRANSLATE_MESSAGE", b).apply()
    }

    /**
     * Both manufacturer tables use keys in mixed letter case, such as HUAWEI and samsung, and Map
     * lookups match exactly. Each value is a package/class string, with a leading dot meaning
     * relative to the package, in the form ComponentName.unflattenFromString parses.
     */
    companion object {

        /**
         * Because this is lateinit, calling getInstance() before init() throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: LazySingleton<AppSettingPreference, Context>

        // Vendor-specific auto-start settings screens, keyed by manufacturer.
        val autoStartActivities =
            mapOf(
                Pair(
                    "HUAWEI", arrayOf(
                        "com.huawei.systemmanager/com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
                        "com.huawei.systemmanager/com.huawei.systemmanager.optimize.bootstart.BootStartActivity",
                    )
                ),
                Pair(
                    "Xiaomi", arrayOf(
                        "com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity",
                    )
                ),
                Pair(
                    "samsung", arrayOf(
                        "com.samsung.android.sm_cn/com.samsung.android.sm.ui.ram.AutoRunActivity",
                        "com.samsung.android.sm/.ui.ram.RamActivity",
                        "com.samsung.memorymanager/.FragmentTabsActivity",
                    )
                ),
                Pair(
                    "OPPO", arrayOf(
                        "com.oppo.safe/.permission.startup.StartupAppListActivity",
                        "com.coloros.safecenter/.startupapp.StartupAppListActivity",
                        "com.color.safecenter/.permission.startup.StartupAppListActivity",
                    )
                ),
                Pair(
                    "vivo", arrayOf(
                        "com.vivo.permissionmanager/.activity.PurviewTabActivity",
                        "com.iqoo.secure/.ui.phoneoptimize.BgStartUpManager",
                        "com.iqoo.secure/.safeguard.PurviewTabActivity",
                    )
                ),
                Pair(
                    "Meizu", arrayOf(
                        "com.meizu.safe/.permission.AutoRunActivity",
                        "com.aliyun.mobile.permission/.MainTabActivity",
                        "com.meizu.safe/.security.HomeActivity"
                    )
                ),
                Pair(
                    "GIONEE", arrayOf(
                        "com.gionee.softmanager/.softmanager.AutoStartMrgActivity",
                        "com.gionee.softmanager/.oneclean.AutoStartTabMrgActivity",
                        "com.gionee.softmanager/.oneclean.AutoStartMrgActivity"
                    )
                ),
            )

        // Vendor-specific background / battery protection screens, keyed by manufacturer.
        val protectedAppActivities =
            mapOf(
                Pair(
                    "HUAWEI", arrayOf(
                        "com.huawei.systemmanager/com.huawei.systemmanager.optimize.process.ProtectActivity",
                    )
                ),
                Pair(
                    "Xiaomi", arrayOf(
                        "com.miui.securitycenter/com.miui.optimizemanage.memoryclean.LockAppManageActivity",
                        "com.miui.cleanmaster/com.miui.optimizecenter.whitelist.WhiteListActivity",
                        "com.miui.securitycenter/com.miui.optimizecenter.whitelist.WhiteListActivity",
                    )
                ),
                Pair(
                    "samsung", arrayOf(
                        "com.samsung.android.sm_cn/com.samsung.android.sm.ui.battery.BatteryActivity",
                        "com.samsung.android.sm/.ui.ram.RamActivity",
                        "com.samsung.memorymanager/.FragmentTabsActivity",
                    )
                ),
                Pair(
                    "OPPO", arrayOf(
                        "com.coloros.oppoguardelf/com.coloros.powermanager.fuelgaue.PowerConsumptionActivity",
                        "com.oppo.purebackground/.PurebackgroundTopActivity"
                    )
                ),
                Pair(
                    "vivo", arrayOf(
                        "com.vivo.abe/com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity",
                        "com.iqoo.secure/.ui.phoneoptimize.AddWhiteListActivity",
                    )
                ),
                Pair(
                    "Meizu", arrayOf(
                        "com.meizu.safe/.permission.SmartBGActivity",
                        "com.meizu.safe/.ramcleaner.RAMCleanerWhiteList",
                        "com.aliyun.SecurityCenter/.applications.MemoryOptimizationIgnoreActivity"
                    )
                ),
                Pair(
                    "GIONEE", arrayOf(
                        "com.gionee.softmanager/.oneclean.WhiteListMrgActivity"
                    )
                ),
            )

        fun getInstance(): AppSettingPreference {
            return instance.getInstance()
        }

        fun init(context: Context) {
            // Calling init again replaces the holder with a new one built around the new context.
            instance = LazySingleton(context) {
                AppSettingPreference(it)
            }
            // ImSettingPreference is initialized here as well, so the push, sound and vibration
            // methods above also depend on init() having run.
            ImSettingPreference.initialize(context)
        }
    }
}
