/*
 * Keeps IM notification settings: push on or off is passed straight to ChatManager, while the
 * sound and vibration flags are stored in the app's default SharedPreferences and read back as
 * true when they were never written. The companion holds the instance built from the Context given
 * to initialize. getInstance reads that lateinit field, so calling it before initialize throws.
 */
package com.dorvolor.im.android.sdk.settiings

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import cn.wildfirechat.remote.ChatManager
import app.util.lazy.SafeLazy

/***
 * 本地保存的用户配置信息
 */

class ImSettingPreference
private constructor(
  private val context: Context
) {

  companion object {
    private lateinit var instance: SafeLazy<ImSettingPreference, Context>

    fun initialize(context: Context) {
      instance = SafeLazy(context) {
        ImSettingPreference(it)
      }
    }

    fun getInstance(): ImSettingPreference = instance.get()
  }

  private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
  // One editor is created once and reused by every setter. apply() updates the in-memory
  // preferences at once and writes to disk in the background, so the is*Enabled getters see a new
  // value right away.
  private val editor: SharedPreferences.Editor = preferences.edit()

  fun enablePush() {
    ChatManager.Instance().setPushEnabled(true, null)
  }

  fun disablePush() {
    ChatManager.Instance().setPushEnabled(false, null)
  }

  fun setSoundEnabled(status: Boolean) {
    editor.putBoolean("st_im_notification_sound", status).apply()
  }

  fun setVibrationEnabled(status: Boolean) {
    editor.putBoolean("st_im_notification_vibration", status).apply()
  }

  // Reads ChatManager's push flag, not the stored preferences. It returns true unless push is
  // reported as disabled.
  fun isChatManagerIdle() = !ChatManager.Instance().isPushDisabled()

  fun isVibrationEnabled() =
      preferences.getBoolean("st_im_notification_vibration", true)

  fun isSoundEnabled() =
      preferences.getBoolean("st_im_notification_sound", true)

}
