/*
 * Keeps the app config in a memory cache backed by a disk cache, behind one lazily created shared
 * instance. loadAppConfig reads the cache through readCachedAppConfig and calls fetchAppConfig
 * only when a reload is forced, nothing is cached, or the cached phone prefix list is empty.
 * fetchAppConfig sends the last stored phone-prefix and general versions to the repository. On
 * success it writes both versions and the entity to disk and memory, so the next load can return
 * them. The language methods read and write one disk key holding either a language code or "1".
 */
package com.dorvolor.im.utils.helper

import app.language.LanguageHelper
import app.ApiResult
import app.repository.RepositoryProvider
import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.CacheMemoryUtils
import com.dorvolor.api.entity.login.AppConfigEntity
import java.util.Locale
import timber.log.Timber

class AppConfigHelper {
    private val repository = RepositoryProvider.appConfigRepository

    /**
     * Set only by loadAppConfig, and set there before any fetch, so a fetched result does not
     * update it until the next load.
     */
    private var cachedEntity: AppConfigEntity? = null

    fun getCachedEntity(): AppConfigEntity? = cachedEntity

    companion object {
        /**
         * SYNCHRONIZED makes concurrent first calls share a single instance.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AppConfigHelper()
        }

        fun getInstance(): AppConfigHelper = instanceLazy.value
    }

    /**
     * Any non-Success result returns null and leaves both caches and the stored versions
     * unchanged.
     */
    suspend fun fetchAppConfig(phone_prefix: Int, general: Int): AppConfigEntity? {
        val result = repository.getAppConfig(phone_prefix, general)
        when (result) {
            is ApiResult.Success -> {
                // A missing phonePrefix stores version 0, so the next fetch asks for the prefix
                // list from scratch.
                CacheDiskUtils.getInstance().put("CONFIG_PHONE_PREFIX_VERSION", result.value.phonePrefix?.ver ?: 0)
                CacheDiskUtils.getInstance().put("CONFIG_GENERAL_VERSION", result.value.generalVersion)
                CacheDiskUtils.getInstance().put("CONFIG_APP_PARAMS", result.value)

                CacheMemoryUtils.getInstance().put(
                    "CONFIG_APP_PARAMS",
                    result.value
                )

                Timber.d("===========  save app config")

                return result.value
            }

            else -> return null
        }
    }

    suspend fun loadAppConfig(force: Boolean = false): AppConfigEntity? {
        cachedEntity = readCachedAppConfig()
        // The cached config is used unless a reload is forced or its phone prefix list is empty
        if (cachedEntity != null && !force) {
            // A null list counts as usable, so only a present but empty list falls through to a
            // fetch.
            if (cachedEntity!!.phonePrefix?.list == null || cachedEntity!!.phonePrefix!!.list!!.isNotEmpty())
                return cachedEntity
        }

        // Both versions default to "0" when absent, so the first fetch sends 0 and 0.
        val phone_prefix = CacheDiskUtils.getInstance().getString("CONFIG_PHONE_PREFIX_VERSION", "0").toInt()
        val general = CacheDiskUtils.getInstance().getString("CONFIG_GENERAL_VERSION", "0").toInt()
        return fetchAppConfig(phone_prefix, general)
    }

    fun readCachedAppConfig(): AppConfigEntity? {
        var entity: AppConfigEntity? = null
        try {
            val cacheManager = CacheMemoryUtils.getInstance()
            val disk = CacheDiskUtils.getInstance()

            // Memory is checked first; a value of another type throws on the cast and the catch
            // turns it into null.
            val obj = cacheManager.get<Any>("CONFIG_APP_PARAMS")
            entity = obj as AppConfigEntity?
            if (entity != null) {
                return entity
            }

            // A disk hit is copied into memory so later reads skip the disk.
            entity = disk.getParcelable("CONFIG_APP_PARAMS", AppConfigEntity.CREATOR)
            if (entity != null) {
                cacheManager.put("CONFIG_APP_PARAMS", entity)
            }
        } catch (e: Exception) {
            entity = null
        }
        return entity
    }

    fun getAppLanguage(): String {
        // Unset gives "en"; "1" gives the device locale's language, for example "de" on a German
        // device.
        val language = CacheDiskUtils.getInstance().getString("CONFIG_APP_LANGUAGE")
        return if (language == null) {
            "en"
        } else {
            // "1" means the system language is followed
            if (language == "1") {
                Locale.getDefault().language
            } else {
                language
            }
        }
    }

    /**
     * Unlike getAppLanguage, an unset value reports "1" here rather than "en".
     */
    fun getLanguageSetting(): String {
        var value = CacheDiskUtils.getInstance().getString("CONFIG_APP_LANGUAGE")
        if (value == null) {
            value = "1"
        }

        return value
    }

    /**
     * The tag combines the language with the country found by LanguageHelper, so "zh" with country
     * "CN" gives "zh-CN". "en" and "tr" always return fixed tags.
     */
    fun getLanguageTag(): String {
        val language = getAppLanguage()

        val languageVo = LanguageHelper.INSTANCE.findLanguage(language, false)

        val locale = Locale(language, languageVo.country)

        val tag = locale.toLanguageTag()

        Timber.d("======================================" + tag)

        return when (language) {
            "en" -> "en-US"
            "tr" -> "tr-TR"

            else -> tag
        }
    }

    fun setAppLanguage(languageId: String) {
        CacheDiskUtils.getInstance().put("CONFIG_APP_LANGUAGE", languageId)
    }
}
