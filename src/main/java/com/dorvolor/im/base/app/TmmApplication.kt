/*
 * Sets up the app process. In every process it initializes WorkManager and MMKV and registers a
 * process-wide lifecycle observer. In the main process only, it also sets up preferences, night
 * mode, the chat SDK, the HTTP interceptor chain and activity callbacks, then queues the remaining
 * SDK setup on an IO thread. The observer records in CallStateStore whether the app is visible,
 * and when the app returns to the foreground it rebroadcasts a stored incoming call. The companion
 * builds chat Messages for channel news, mini app, moment and nearby content, and labels the last
 * three with a bracketed string in the app's chosen language.
 */
package com.dorvolor.im.base.app

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Environment

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import androidx.work.Configuration
import androidx.work.WorkManager

import cn.wildfirechat.message.Message

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.dorvolor.api.UserDataManager
import net.jalvovia.HttpClient
import api.interceptor.HeaderInterceptor
import api.interceptor.RequestEncryptInterceptor
import api.interceptor.ResponseDecryptInterceptor
import api.interceptor.SignInterceptor
import api.interceptor.TokenInterceptor
import call.engine.AppInfo
import com.dorvolor.av.lib.CallEventMessage
import com.dorvolor.av.lib.CallManager
import com.dorvolor.common.init.ModuleInitializer
import com.dorvolor.cosupload.aws.AwsUploadConfigHelper
import com.dorvolor.im.BuildConfig
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.message.ChannelNewsMessage
import com.dorvolor.im.android.sdk.message.ChannelNewsMessageContent
import com.dorvolor.im.android.sdk.message.MiniAppMessage
import com.dorvolor.im.android.sdk.message.MiniAppMessageContent
import com.dorvolor.im.android.sdk.message.MomentMessage
import com.dorvolor.im.android.sdk.message.MomentMessageContent
import com.dorvolor.im.android.sdk.message.NearbyMessage
import com.dorvolor.im.android.sdk.message.NearbyMessageContent
import com.dorvolor.im.base.component.ImFileUploadEngine
import app.call.control.CallStateStore
import com.dorvolor.im.chat.call.CallEventMessageBroadcast
import app.ui.ext.summarize
import i.t.d.e.image.CommonParams
import com.dorvolor.im.deeplink.DeepLinkIntentService
import app.language.LanguageHelper as LanguageUtil
import com.dorvolor.im.login.LogoutIntentService
import com.dorvolor.im.main.MainActivity
import com.dorvolor.im.sdk.client.TmmChatManager
import com.dorvolor.im.setting.AppSettingPreference
import app.utils.ImageLoader
import app.utils.ImmersiveHelper as SystemBarHelper
import app.image.picker.CropDirectory
import com.dorvolor.im.utils.helper.AppConfigHelper
import app.map.core.MapSettings

import androidx.collection.ArrayMap

import com.bilibili.boxing.BoxingMediaLoader
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ProcessUtils

import java.util.Locale

class TmmApplication : MultiDexApplication() {
    /**
     * Any exception from the platform unbind is caught and dropped, so the caller never sees it.
     */
    override fun unbindService(conn: ServiceConnection) {
        try {
            super.unbindService(conn)
        } catch (e: Exception) {
        }
    }

    /**
     * Registered only in the main process. Each new activity gets its system bars hidden when the
     * default night mode is MODE_NIGHT_YES and shown for every other mode, including
     * follow-system.
     */
    class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            when (AppCompatDelegate.getDefaultNightMode()) {
                AppCompatDelegate.MODE_NIGHT_YES -> SystemBarHelper.instance.hideSystemBars(activity)
                else -> SystemBarHelper.instance.showSystemBars(activity)
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }
    }

    override fun onCreate() {
        super.onCreate()

        // WorkManager.initialize throws if WorkManager is already initialized, so this must be the
        // first initialization in the process; it uses a default Configuration.
        val cleverestSecurity = Configuration.Builder().build()
        // Turns off the utility library's logging for the whole process.
        LogUtils.getConfig().setLogSwitch(false)
        WorkManager.initialize(this, cleverestSecurity)

        // Set in every process, before the main-process check.
        TmmChatManager.notificationIconRes = R.mipmap.ic_launcher

        // MMKV is set up whatever a0.isMainProcess() returns; the setup inside the branch below runs only when
        // it returns true.
        MMKV.initialize(this)

        // Processes other than the main one skip this whole block, including the chat and network
        // setup.
        if (ProcessUtils.isMainProcess()) {
            // This must come first, because later steps, including the summary lambda and the IO
            // task, call Utils.getApp().
            Utils.init(this)
            UserDataManager.setInstance(this)
            AppSettingPreference.init(this)

            // Applied before any activity is created, so ActivityLifecycleTracker reads the stored
            // mode when it picks the system-bar state.
            AppCompatDelegate.setDefaultNightMode(AppSettingPreference.getInstance().getAppDarkMode());
            val mainIntent = Intent(this, MainActivity::class.java)
            val schemeIntent = Intent(this, DeepLinkIntentService::class.java)
            // The two lambdas let the SDK ask whether a call is active and turn a message into
            // summary text. The summary uses resources for the app's chosen language and falls
            // back to this application's own resources when createLocalizedResources returns null.
            TmmChatManager.initialize(
                applicationContext,
                "YOUR_IM_APP_KEY",
                R.mipmap.ic_launcher,
                false,
                mainIntent,
                schemeIntent,
                BuildConfig.IM_DEV,
                { CallManager.isInCall() }, { i, message ->
                    var languageVo = LanguageUtil.INSTANCE.findLanguage(
                        AppConfigHelper.getInstance().getAppLanguage(), false
                    )
                    // For example, a language entry with id "zh" and country "CN" gives the Locale
                    // zh_CN.
                    var resources =
                        LanguageUtil.INSTANCE.createLocalizedResources(
                            Utils.getApp(),
                            Locale(languageVo.id, languageVo.country)
                        ) ?: this@TmmApplication.resources
                    var summary = i.summarize(resources, message, "")
                    summary
                }
            )

            // Both of these run synchronously on the main thread; only the setup inside the task
            // below is deferred.
            initNetwork()
            registerLifecycleCallbacks()

            // The rest of the setup runs through ThreadUtils.executeByIo; the empty string result and the
            // empty success and failure callbacks mean nothing is done with its outcome.
            ThreadUtils.executeByIo(object : ThreadUtils.SimpleTask<String>() {
                // Runs on a pooled IO thread, so these steps may finish after onCreate returns or
                // after the first activity starts. Code that relies on them cannot assume they are
                // done.
                override fun doInBackground(): String {
                    // CallManager is initialized before setUserInfo. User info is passed on only
                    // when a stored user name exists.
                    CallManager.init(this@TmmApplication, AppInfo("YOUR_CALL_APP_ID"));
                    val userManager = UserDataManager.getInstance()
                    if (userManager.hasUserName()) {
                        CallManager.setUserInfo(
                            this@TmmApplication,
                            userManager.uid,
                            userManager.userName,
                            userManager.userAvatar
                        )
                    }

                    // The upload configuration is initialized before the upload engine is attached
                    // to the chat SDK.
                    AwsUploadConfigHelper.getInstance().init(Utils.getApp());
                    TmmChatManager.attachUploadEngine(ImFileUploadEngine())
                    BoxingMediaLoader.getInstance().init(ImageLoader())

                    ModuleInitializer.init(this@TmmApplication)
                    i.w.a.a.a.b().c(this@TmmApplication, false)
                    MapSettings.init(this@TmmApplication)
                    // The crop output root is the app-specific external Documents folder.
                    CropDirectory.setRootDir(this@TmmApplication.getExternalFilesDir(
                        Environment.DIRECTORY_DOCUMENTS)?.absolutePath!!)
                    i.a.c.a.a.b.a.a()
                        .a(this@TmmApplication)
                    return ""
                }

                override fun onSuccess(result: String) {
                }

                override fun onFail(throwable: Throwable) {
                }
            })
        }

        // Registered whether or not a0.isMainProcess() returned true. ON_START and ON_STOP here are
        // process-wide: ON_STOP is sent after the last activity stops, with a short delay, not on
        // each activity change.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleObserver {
            // Called once the whole app goes to the background, and marks calls as not in the
            // foreground.
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onBackground() {
                // appInBackground
                CallStateStore.setForegroundCall(false)
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onForeground() {
                // appInForeground
                CallStateStore.setForegroundCall(true);
                // A stored message is rebroadcast as CALL_INCOMING only when a start state also
                // exists and its action equals INCOMING. A missing message, a missing start state
                // or any other action sends nothing.
                var callMessage = CallStateStore.getCallMessage()
                if (callMessage != null
                    && CallStateStore.getCallStartState() != null
                    && callMessage.callAction == CallEventMessage.CallAction.INCOMING.value
                ) {
                    CallEventMessageBroadcast.notifyCall(
                        this@TmmApplication,
                        callMessage,
                        "CALL_INCOMING"
                    )
                }
            }
        })
    }

    /**
     * Adds one tracker. It is called once from onCreate, and only in the main process.
     */
    fun registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
    }

    /**
     * SignInterceptor gets its common request headers from CommonParams.withLanguage() each time
     * it asks.
     */
    object CommonHeaderProvider : HeaderInterceptor.HeaderProvider {
        override fun getHeaders(): ArrayMap<String, String> {
            return CommonParams.instance.withLanguage()
        }

    }
    /**
     * Sets Gson on the client, then adds the sign, token, request-encrypt and response-decrypt
     * interceptors in that order. rebuild() is called last, after all of them are added.
     */
    fun initNetwork() {
        val httpClient = HttpClient.instance
        // Gson
        httpClient.init(Gson())
        httpClient.applyRequest(SignInterceptor().apply {
            headerProvider = CommonHeaderProvider
        })
        httpClient.applyRequest(TokenInterceptor {
            // A token failure starts the logout service; a.finishAllActivities() runs only when the callback reports
            // the active token as invalid.
            LogoutIntentService.start(this) { isActiveTokenInvalid ->
                if (isActiveTokenInvalid) {
                    ActivityUtils.finishAllActivities()
                }
            }
        })
        httpClient.applyRequest(RequestEncryptInterceptor())
        httpClient.applyRequest(ResponseDecryptInterceptor())
        httpClient.rebuild()
    }

    companion object {

        /**
         * Finds the app's chosen language, builds resources for it and wraps the looked-up string
         * in square brackets, so "Moments" becomes "[Moments]". When no localized resources are
         * built, the string comes from the application's own resources instead.
         */
        fun getLocalizedBracketedString (i : Int): String {
            var languageVo = LanguageUtil.INSTANCE.findLanguage(
                AppConfigHelper.getInstance().getAppLanguage(), false
            )
            var resources = LanguageUtil.INSTANCE.createLocalizedResources(Utils.getApp(), Locale(languageVo.id, languageVo.country))
            return "[" + (resources?.getString(i) ?: Utils.getApp().getString(i)) + "]"
        }

        /**
         * 创建一个频道新闻消息
         *
         * @param url：点击消息跳转地址
         * @param title：消息富文本内容标题
         * @param cover：消息富文本内容封面图
         * @return 消息富文本类型消息对象
         */
        fun createChannelNewsMessage(url: String, title: String, cover: String): Message {
            // Builds a content that holds a single news item; the same title is used for both the
            // content and the item.
            val channelNewsMessage = ChannelNewsMessage(cover, url, title)
            val fullContentMessage =
                ChannelNewsMessageContent(title, mutableListOf(channelNewsMessage))

            // Only content is set on the returned Message; its other fields keep their defaults.
            return Message().apply {
                content = fullContentMessage
            }
        }

        /**
         * 创建小程序消息
         *
         */
        fun createMiniAppMessage(message: MiniAppMessage): Message {
            // The label is resolved on every call, so it follows whichever language is chosen at
            // that moment.
            val miniProgrammMessage = MiniAppMessageContent(getLocalizedBracketedString(R.string.string_mini_programs), message)
            return Message().apply {
                content = miniProgrammMessage
            }
        }

        /**
         * 创建朋友圈消息
         *
         */
        fun createMomentMessage(message: MomentMessage): Message {
            // Same pattern as createMiniAppMessage, but with the moments label.
            val momentMessage = MomentMessageContent(getLocalizedBracketedString(R.string.name_moments), message)
            return Message().apply {
                content = momentMessage
            }
        }

        /**
         * 创建周边消息
         *
         */
        fun createNearbyMessage(message: NearbyMessage): Message {
            // Same pattern, but with the nearby label.
            val momentMessage = NearbyMessageContent(getLocalizedBracketedString(R.string.discover_nearby), message)
            return Message().apply {
                content = momentMessage
            }
        }
    }
}
