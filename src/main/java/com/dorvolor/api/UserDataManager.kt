/*
 * Keeps the signed-in user's profile, tokens and flags in an encrypted MMKV store, with a second
 * encrypted store for shared cache data. saveUserEntity writes a profile as JSON plus an in-memory
 * copy, and getUserEntity tries the memory copy before the JSON. clearLoginState drops only tokens
 * and the profile, while clearUserData empties both stores and more disk cache keys. The
 * refresh-token flag lives in SPStaticUtils, so neither reset touches it.
 */
package com.dorvolor.api

import android.content.Context
import com.tencent.mmkv.MMKV
import com.dorvolor.api.entity.me.UserEntity
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.CacheMemoryUtils
import com.blankj.utilcode.util.GsonUtils
import app.crypto.LazySingleton
import java.math.BigDecimal

class UserDataManager(private val context: Context) {
    /**
     * Store name comes from the package name; all user fields below live here except the
     * refresh-token flag.
     */
    private val userPrefs: MMKV = MMKV.mmkvWithID(
            context.packageName + "_user_preferences",
            MMKV.SINGLE_PROCESS_MODE,
            AppConfig.getKey()
    )

    // 统一的缓存存储
    val cachePrefs: MMKV = MMKV.mmkvWithID(
            "tmm_cache_preferences", // 固定名称
            MMKV.SINGLE_PROCESS_MODE,
            AppConfig.getKey()
    )

    companion object {
        // setInstance must run before getInstance, or reading this lateinit throws
        // UninitializedPropertyAccessException.
        private lateinit var holder: LazySingleton<UserDataManager, Context>

        // The JVM getter is named instance so it does not clash with the companion's getInstance()
        // function.
        @get:JvmName("instance")
        val instance: UserDataManager get() = getInstance()

        fun setInstance(context: Context) {
            holder = LazySingleton(context, ::UserDataManager)
        }

        fun getInstance(): UserDataManager {
           return holder.getInstance()
        }
    }

    fun setImToken(imToken: String?) {
        userPrefs.encode("imToken", imToken)
    }

    fun saveUserEntity(userEntity: UserEntity) {
        // The balance is also kept under its own key, so balance and isAmountWithinBalance need no
        // JSON parsing; a null balance is saved as 0.00.
        setBalance(userEntity.balance ?: "0.00")
        val json: String = GsonUtils.toJson(userEntity)
        userPrefs.encode("userEntity", json)
        CacheMemoryUtils.getInstance().put("userEntity", userEntity)
    }

    val userName: String
        get() = userPrefs.decodeString("userName", "") ?: ""

    fun setUserName(userName: String?) {
        userPrefs.encode("userName", userName)
    }

    val tmmId: String
        get() = userPrefs.decodeString("tmmId", "") ?: ""

    fun setTmmId(tmmId: String?) {
        userPrefs.encode("tmmId", tmmId)
    }

    var token: String?
        get() = userPrefs.decodeString("token", "")
        set(token) {
            userPrefs.encode("token", token)
        }

    /**
     * Reads 0 when never set or after clearLoginState removes it.
     */
    val tokenExpiredTime: Long
        get() = userPrefs.decodeLong("token_expired_time", 0L)

    val uid: String
        get() = userPrefs.decodeString("uid", "") ?: ""

    val userAvatar: String
        get() = userPrefs.decodeString("userAvatar", "") ?: ""

    fun clearUserData() {
        userPrefs.removeValueForKey("userEntity")
        // This empties the whole user store, including uid, userName and tmmId, which
        // clearLoginState keeps.
        userPrefs.clearAll()
        cachePrefs.clearAll()
        CacheDiskStaticUtils.remove("FriendContacts")
        CacheDiskStaticUtils.remove("contacts_list")
        CacheDiskStaticUtils.remove("friends")
        CacheDiskStaticUtils.remove("favorites")
        CacheDiskStaticUtils.remove("trending")
        CacheDiskStaticUtils.remove("myCoin")
        SPStaticUtils.remove("call_state")
        CacheMemoryUtils.getInstance().clear()
    }

    var isBindBankCard: Boolean
        get() = userPrefs.decodeBool("bind_bank_card", false)
        set(bindBankCard) {
            userPrefs.encode("bind_bank_card", bindBankCard)
        }

    val balance: String
        get() = userPrefs.decodeString("balance", "0.00")!!

    fun getContext(): Context {
        return context
    }

    fun getUserEntity(): UserEntity? {
        // On a memory miss, the stored JSON is parsed and put back into memory. Returns null when
        // neither holds a profile.
        var userEntity: UserEntity? = CacheMemoryUtils.getInstance().get<UserEntity?>("userEntity") as UserEntity?
        if (userEntity == null) {
            val json = userPrefs.decodeString("userEntity", null as String?)
            if (json != null) {
                userEntity = GsonUtils.fromJson<UserEntity?>(json, GsonUtils.getType(UserEntity::class.java)) as UserEntity?
            }
            if (userEntity != null) {
                CacheMemoryUtils.getInstance().put("userEntity", userEntity)
            }
        }
        return userEntity
    }

    fun isAmountWithinBalance(inputMoney: String): Boolean {
        val balance: String? = this.balance
        // Only the exact strings 0.00 and 0 return false here, even for an input of 0; a balance
        // of 0.000 goes on to the numeric check.
        if ("0.00" == balance || "0" == balance) {
            return false
        }
        // Throws NumberFormatException for text BigDecimal cannot parse, such as an empty string.
        val input: BigDecimal = BigDecimal(inputMoney)
        val bal: BigDecimal = BigDecimal(balance)
        // compareTo ignores scale: balance 10.50 and input 10.5 compare as 0, so the amount counts
        // as within balance.
        return input.compareTo(bal) <= 0
    }

    fun setPayPasswordState(payPasswordState: Boolean) {
        userPrefs.encode("payPasswordSate", payPasswordState)
    }

    val isPayPasswordSet: Boolean
        get() = userPrefs.decodeBool("payPasswordSate", false)

    val imToken: String
        get() = userPrefs.decodeString("imToken", "") ?: ""

    val isAllowLocation: Boolean
        get() = userPrefs.decodeBool("isAllowLocation", false)

    fun hasUserName(): Boolean {
        val userEntity: UserEntity? = getUserEntity()
        val name: CharSequence? = userEntity?.name
        // False when no profile is found or its name is empty.
        return name != null && name.length > 0
    }

    fun isRefreshTokenState(): Boolean? {
        // SPStaticUtils.getBoolean returns a plain boolean, so this never yields null.
        return SPStaticUtils.getBoolean("isRefreshToken", false)
    }

    fun isUid(uid: String?): Boolean {
        // When no uid is stored, the stored side is an empty string, so only an empty argument
        // matches; isUidMatch does the same comparison.
        return uid == userPrefs.decodeString("uid", "")
    }

    val isSavePeopleInfo: Boolean
        get() = userPrefs.decodeBool("savePeopleInfo", false)

    fun isUidMatch(uid: String?): Boolean {
        return uid == userPrefs.decodeString("uid", "")
    }

    fun clearLoginState() {
        // cachePrefs and the contact disk caches that clearUserData removes are kept here.
        userPrefs.removeValueForKey("userEntity")
        userPrefs.removeValueForKey("token_expired_time")
        userPrefs.removeValueForKey("token")
        userPrefs.removeValueForKey("refresh_token")
        CacheMemoryUtils.getInstance().clear()
        CacheDiskStaticUtils.remove("favorites")
        CacheDiskStaticUtils.remove("trending")
        CacheDiskStaticUtils.remove("myCoin")
        SPStaticUtils.remove("call_state")
    }

    val refreshToken: String
        get() = userPrefs.decodeString("refresh_token")

    fun setAllowLocation(allowLocation: Boolean) {
        userPrefs.encode("isAllowLocation", allowLocation)
    }

    fun setBalance(balance: String) {
        userPrefs.encode("balance", balance)
    }

    fun setRefreshTokenState(refreshTokenState: Boolean) {
        SPStaticUtils.put("isRefreshToken", refreshTokenState)
    }

    fun setSavePeopleInfo(savePeopleInfo: Boolean) {
        userPrefs.encode("savePeopleInfo", savePeopleInfo)
    }

    fun setRefreshToken(refreshToken: String?) {
        userPrefs.encode("refresh_token", refreshToken)
    }

    fun setTokenExpiredTime(time: Long) {
        userPrefs.encode("token_expired_time", time)
    }

    fun setUserAvatar(userAvatar: String?) {
        userPrefs.encode("userAvatar", userAvatar)
    }

    fun setUid(uid: String?) {
        userPrefs.encode("uid", uid)
    }
}
