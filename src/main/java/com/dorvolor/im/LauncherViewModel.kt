/*
 * Backs the launch screen: it picks where to go next, loads the app config and can fetch version
 * information. On creation it may request an FCM token in the background. setupAppConfig clears
 * one cached entry when flagged, then loads the config. On first start it waits for the load;
 * otherwise it loads in the background. It then emits a NavigationTarget for the observer to open.
 * getAppConfig is shared by both load paths and applies a loaded config to the map settings and
 * the upload helper. observeAppUpdate is independent and emits one result with a formatted
 * changelog.
 */
package com.dorvolor.im

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import app.ApiResult
import app.api.service.VersionApi
import app.map.core.MapSettings
import app.model.StatefulValue
import com.blankj.utilcode.util.SpanUtils
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.login.AppConfigEntity
import com.dorvolor.api.entity.login.AppUpdateEntity
import com.dorvolor.api.toResource
import com.dorvolor.cosupload.aws.AwsUploadConfigHelper
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.login.LoginActivity
import com.dorvolor.im.main.MainActivity
import com.dorvolor.im.main.TokenRefreshService
import com.dorvolor.im.setting.AppSettingPreference
import com.dorvolor.im.utils.PlayServicesUtil
import com.dorvolor.im.utils.helper.AppConfigHelper
import net.jalvovia.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LauncherViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Wraps the Activity class the launcher should open next.
     */
    class NavigationTarget(
            val targetActivity: Class<out Activity>
    ) : StatefulValue<String>()

    init {
        // Requests an FCM token when no user name is stored and Play Services are available.
        viewModelScope.launch {
            viewModelScope.launch {
                // The lookup runs on the IO dispatcher, and each early return only exits this
                // withContext block.
                withContext(Dispatchers.IO) {
                    if (UserDataManager.getInstance().hasUserName()) {
                        return@withContext
                    }
                    if (!PlayServicesUtil.isPlayServicesAvailable(application)) {
                        return@withContext
                    }
                    try {
                        // The returned token is not used here; the call is made only for its
                        // effect.
                        FirebaseInstanceId.getInstance().getToken(FirebaseApp.getInstance().options.applicationId ?: "", "FCM")
                    } catch (e: Exception) {
                        timber.log.Timber.e(e)
                    }
                }
            }
        }

    }

    fun observeAppUpdate(): LiveData<ApiResult<AppUpdateEntity>> = liveData {
        // Emits exactly one ApiResult: a thrown exception becomes a Failure with code 500 instead
        // of reaching the observer.
        val resource = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                val versionApi = HttpClient.instance.create(VersionApi::class.java)
                val configResp = versionApi.getAppVersion(0).toResource()
                return@withContext configResp
            }
        } catch (e: Exception) {
            Log.d("fetch", e.localizedMessage ?: "")
            ApiResult.Failure(500, "Network Error,Please try again")
        }
        // Only a Success gets logSpanBuilder filled in, and any other result is emitted unchanged.
        if (resource is ApiResult.Success) {
            Log.d("fetch", "--------onSuccess---------->")
            resource.value.let { update ->
                update.logSpanBuilder = SpanUtils().apply {
                    update.updateLog?.forEach {
                        append(it.title).setBold()
                        it.log.forEach { log ->
                            appendLine()
                                    .setFontSize(10, false)
                                    .append("- $log")
                        }
                        appendLine()
                        appendLine()
                    }
                }.create()
            }
        }
        emit(resource)
    }

    fun asyncGetAppConfig() {
        // Runs on GlobalScope, so the load is not cancelled when the view model is cleared, and
        // the result is discarded.
        @Suppress("EXPERIMENTAL_API_USAGE")
        GlobalScope.launch {
            async {
                getAppConfig()
            }
        }
    }

    suspend fun getAppConfig(): AppConfigEntity? {
        val loadAppConfig = AppConfigHelper.getInstance().loadAppConfig(true)
        if (loadAppConfig != null) {
            // A phone code of "86" selects map type 2, and any other value, including null,
            // selects 3.
            val mapType = if ("86" != loadAppConfig.phoneCode) {
                3
            } else {
                2
            }
            MapSettings.setMapType(mapType)
            AwsUploadConfigHelper.getInstance().setToken(loadAppConfig.region)
            AwsUploadConfigHelper.getInstance().updateBucket(loadAppConfig.bucket)
        }
        // A null config applies nothing and is returned as null.
        return loadAppConfig
    }

    fun createNavigationTarget(isLogin: Boolean): NavigationTarget {
        return if (isLogin) {
            NavigationTarget(MainActivity::class.java)
        } else {
            NavigationTarget(LoginActivity::class.java)
        }
    }

    fun setupAppConfig(isLogin: Boolean) = liveData {

        // When this returns true, only the "FriendContacts" entry is removed from the cache prefs.
        if (AppSettingPreference.getInstance().consumeNeedClearSomeCache()) {
            UserDataManager.getInstance().cachePrefs.remove("FriendContacts")
        }
        // On first start the flag is marked and the config loaded before the navigation target is
        // emitted.
        if (AppSettingPreference.getInstance().isFirstStartApp()) {
            // This operation should be finished before main interface appearing.
            withContext(Dispatchers.IO) {
                AppSettingPreference.getInstance().markFirstStartApp()
                getAppConfig()
            }
        } else {
            // Get the loading config result in background, no matter success or not.
            asyncGetAppConfig()
        }

        if (isLogin) {
            TokenRefreshService.stopService(getApplication())
        }

        // Logged in opens MainActivity, otherwise LoginActivity.
        emit(createNavigationTarget(isLogin))
    }

    override fun onCleared() {
        super.onCleared()
        StChatManager.noop()
    }
}
