/*
 * Loads and caches the user's profile, language setting, balance, bill and received-money records,
 * and sends top-up, withdraw and profile edits through a UserRepository built on the WalletApi
 * HTTP service. Most methods return a new liveData block on each call, so each observer triggers
 * its own request. The paged lists keep their page position in CounterState fields that last as
 * long as the ViewModel, so repeated calls move forward page by page. userLiveData is the shared
 * cached profile: updateUserProfile, userInfo and userProfile overwrite it with server data, and
 * userInfo reads it to decide whether a request can be skipped.
 */
package com.dorvolor.im.mine.mine

import android.app.Application
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import app.PagingState
import app.ApiResult as ResourceEvent
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.BillingDetailsEntity
import com.dorvolor.api.entity.CommandParamEntity
import com.dorvolor.api.entity.ReceiveMoneyHistoryEntity
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.api.isSuccess
import net.jalvovia.HttpClient
import app.crypto.CounterState
import app.api.service.WalletApi
import com.dorvolor.api.repository.UserRepository
import app.chat.viewmodel.ApplicationViewModel
import app.language.LanguageHelper
import app.utils.ToastHelper
import com.dorvolor.im.android.sdk.core.StChatManager
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserViewModel(application: Application) : ApplicationViewModel(application) {
    private val repository = UserRepository(
        HttpClient.instance.create(WalletApi::class.java)
    )
    /**
     * Cached current user. Every assignment happens on the main thread, because viewModelScope and
     * liveData blocks default to Dispatchers.Main.immediate, and setting value requires the main
     * thread.
     */
    val userLiveData = MutableLiveData<UserEntity?>()

    //获取用户设置的语言并缓存到本地
    fun getLanguageByUser(uid: String) = viewModelScope.launch {
        val localMMKV = UserDataManager.getInstance().cachePrefs
        //初始值设置为 tr
        val vo =
            LanguageHelper.INSTANCE.findLanguage("tr", false)
        // The default language object is written with Java serialization, so writeObject throws
        // unless the value is Serializable. The default is stored first so the key still holds a
        // value if the request below fails or returns no language.
        val bytes = ByteArrayOutputStream().use { bos ->
            ObjectOutputStream(bos).use {
                it.writeObject(vo)
                it.flush()
            }
            bos.toByteArray()
        }
        localMMKV.encode(
            "language",
            bytes
        )

        //读取最新语言则重新重置
        val response = repository.getLanguageByUser(uid)
        // Only a successful response with a non-null language replaces the default. The cast
        // expects isSuccess() to mean the result is a ResourceEvent.Success.
        if (response.isSuccess()) {
            val language = (response as ResourceEvent.Success<CommandParamEntity>).value.language
            if (language != null) {
                val cvo =
                    LanguageHelper.INSTANCE.findLanguage(language, false)
                val addLanguage = cvo
                val byteOutputStream = ByteArrayOutputStream().use { bos ->
                    ObjectOutputStream(bos).use {
                        it.writeObject(addLanguage)
                        it.flush()
                    }
                    bos.toByteArray()
                }
                // Uses the same serialization and the same key as the default, so this last write
                // is the one that stays.
                localMMKV.encode(
                    "language",
                    byteOutputStream
                )
            }
        }
    }

    //接受金额历史记录
    val receiveMoneyPagination = CounterState()
    /**
     * Each call fetches one page and emits one PagingState. It emits End with no request when the
     * counter reports isExceeded, and Empty when the first page fails or is empty. A later page
     * that fails or is empty gives End with the server code and message. Data gives Refresh or
     * LoadMore, and a thrown exception gives Error(500, message). The counter only advances after
     * a non-empty page, so a failed page is requested again on the next call.
     */
    fun getReceiveMoneyHistoryList() = liveData<PagingState<List<ReceiveMoneyHistoryEntity>>> {
        // The page size is set on every call, so it is in place before isExceeded and the request
        // read the counter.
        receiveMoneyPagination.setLimit(15)
        if (receiveMoneyPagination.isExceeded()) {
            Log.d("fetch", "--------noPage---------->")
            emit(PagingState.End())
            return@liveData
        }

        val newState = try {
            // The request runs on the IO dispatcher. The emit below runs back on the liveData
            // block's own context.
            withContext(Dispatchers.IO) {
                val response = repository.getReceiveMoneyHistory(receiveMoneyPagination)
                if (response.isSuccess().not()) {
                    if (receiveMoneyPagination.isFirst()) {
                        PagingState.Empty()
                    } else {
                        PagingState.End(response.code, response.msg)
                    }
                } else {
                    val latestList = response.data?.pageData
                    if (latestList.isNullOrEmpty()) {
                        if (receiveMoneyPagination.isFirst()) {
                            PagingState.Empty()
                        } else {
                            PagingState.End(response.code, response.msg)
                        }
                    } else {
                        // The returned page value goes to setMax so later isExceeded checks can
                        // stop paging. isFirst is read before increment, so the page just loaded
                        // is labelled Refresh when it was the first page and LoadMore after that.
                        receiveMoneyPagination.setMax(response.data!!.page)
                        val state = if (receiveMoneyPagination.isFirst()) {
                            Log.d("fetch", "--------Refresh---------->")
                            PagingState.Refresh(latestList)
                        } else {
                            Log.d("fetch", "--------LoadMore---------->")
                            PagingState.LoadMore(latestList)
                        }
                        receiveMoneyPagination.increment()

                        state
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, including one thrown by the repository, becomes Error with a fixed
            // code of 500. The counter is left unchanged.
            Log.d("fetch", e.message ?: "")
            PagingState.Error(500, e.message ?: "")
        }
        emit(newState)
    }

    /**
     * 获取账户信息
     * */
    fun getUserAccountInfo() = liveData {
        // Shows the server message as a toast on failure but still emits response.data, which can
        // then be null.
        val response = repository.getUserAccountInfo()
        if (response.isSuccessful().not()) {
            response.msg?.let { ToastHelper.showToastText(it) }
        }
        emit(response.data)
    }

    /**
     * 获取余额明细列表
     * */
    val billPagination = CounterState()
    /**
     * Same paging flow as getReceiveMoneyHistoryList, applied to billing records and tracked by
     * billPagination.
     */
    fun getUserBalanceList() = liveData<PagingState<List<BillingDetailsEntity>>> {
        billPagination.setLimit(15)
        if (billPagination.isExceeded()) {
            Log.d("fetch", "--------noPage---------->")
            emit(PagingState.End())
            return@liveData
        }

        val newState = try {
            withContext(Dispatchers.IO) {
                val response = repository.getBillingRecords(billPagination)
                if (response.isSuccess().not()) {
                    if (billPagination.isFirst()) {
                        PagingState.Empty()
                    } else {
                        PagingState.End(response.code, response.msg)
                    }
                } else {
                    val latestList = response.data?.pageData
                    if (latestList.isNullOrEmpty()) {
                        if (billPagination.isFirst()) {
                            PagingState.Empty()
                        } else {
                            PagingState.End(response.code, response.msg)
                        }
                    } else {
                        billPagination.setMax(response.data!!.page)
                        val state = if (billPagination.isFirst()) {
                            Log.d("fetch", "--------Refresh---------->")
                            PagingState.Refresh(latestList)
                        } else {
                            Log.d("fetch", "--------LoadMore---------->")
                            PagingState.LoadMore(latestList)
                        }
                        billPagination.increment()

                        state
                    }
                }
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            PagingState.Error(500, e.message ?: "")
        }
        emit(newState)
    }


    /**
     * Emits null for a failed response, so observers receive exactly one value either way.
     */
    fun getUserBillInfo(id: String) = liveData {
        val response = repository.getUserBillInfo(id)
        if (response.isSuccessful()) {
            emit(response.data)
        } else {
            emit(null)
        }
    }

    /**
     * 获取账单列表
     * */
    fun getUserBillList(month: String) = liveData<PagingState<List<BillingDetailsEntity>>> {
        // Shares billPagination with getUserBalanceList, so both lists advance and stop on one
        // counter.
        billPagination.setLimit(15)
        if (billPagination.isExceeded()) {
            Log.d("fetch", "--------noPage---------->")
            emit(PagingState.End())
            return@liveData
        }

        val newState = try {
            withContext(Dispatchers.IO) {
                // Every hyphen is removed from the month before the request, so "ab-cd" is sent as
                // "abcd".
                val response = repository.getBillingRecordsFiltered(
                    month.replace("-",""),
                    billPagination
                )
                if (response.isSuccess().not()) {
                    if (billPagination.isFirst()) {
                        PagingState.Empty()
                    } else {
                        PagingState.End(response.code, response.msg)
                    }
                } else {
                    val latestList = response.data?.pageData
                    if (latestList.isNullOrEmpty()) {
                        if (billPagination.isFirst()) {
                            PagingState.Empty()
                        } else {
                            PagingState.End(response.code, response.msg)
                        }
                    } else {
                        billPagination.setMax(response.data!!.page)
                        val state = if (billPagination.isFirst()) {
                            Log.d("fetch", "--------Refresh---------->")
                            PagingState.Refresh(latestList)
                        } else {
                            Log.d("fetch", "--------LoadMore---------->")
                            PagingState.LoadMore(latestList)
                        }
                        billPagination.increment()

                        state
                    }
                }
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            PagingState.Error(500, e.message ?: "")
        }
        emit(newState)
    }

    /**
     * 获取账单统计信息
     * */
    fun getUserBillStatInfo(month: String) = liveData {
        // Emits response.data without checking for success, with hyphens removed from the month as
        // in getUserBillList.
        val response = repository.getUserBillStatInfo(month.replace("-",""))
        emit(response.data)
    }

    /**
     * Emits the whole response so the caller can read its success state, code and message itself.
     */
    fun topUpMoney(money: String, bid: String) = liveData {
        val response = repository.topUpMoney(money, bid)
        emit(response)
    }
    /**
     * 提现
     * */
    //withdraw
    fun withdraw(money: String, bid: String) = liveData {
        // Works like topUpMoney but emits the raw withdraw response.
        val response = repository.withdraw(money, bid)
        emit(response)
    }



    //修改
    fun updateUserProfile(
        avatar: String = "",
        name: String = "",
        gender: String = "",
        region: String = "",
        birthday: String = "",
        tmmId: String = "",
        signature: String = "",
        background: String = ""
    ) {
        // Only non-empty arguments become fields, so a call that passes just name sends {"name":
        // name}. An empty string cannot be used to clear a field. region and tmmId are sent under
        // the keys region_id and tmm_id.
        val map = ArrayMap<String, String>().apply {
            if (!TextUtils.isEmpty(avatar))
                put("avatar", avatar)

            if (!TextUtils.isEmpty(name))
                put("name", name)

            if (!TextUtils.isEmpty(gender))
                put("gender", gender)
            if (!TextUtils.isEmpty(region)) {
                put("region_id", region)
            }
            if (!TextUtils.isEmpty(birthday))
                put("birthday", birthday)
            if (!TextUtils.isEmpty(tmmId)) {
                put("tmm_id", tmmId)
            }
            if (!TextUtils.isEmpty(signature)) {
                put("signature", signature)
            }
            if (!TextUtils.isEmpty(background)) {
                put("background", background)
            }
        }

        // Runs on viewModelScope's main dispatcher, so userLiveData can be set directly. The
        // returned profile replaces the cache, and any server message is shown as a toast whether
        // the call succeeded or not.
        viewModelScope.launch {
            val response = repository.updateUserProfile(map)
            userLiveData.value = response.data
            response.msg?.let { ToastHelper.showToastText(it) }

            // Sends the returned avatar and name to the chat SDK so chat uses the same portrait
            // and display name. The callbacks do nothing with the result.
            response.data?.avatar?.let {
                StChatManager.updatePortrait(it) {

                }
            }

            response.data?.name?.let {
                StChatManager.updateDisplayName(it) {

                }
            }

        }
    }

    /**
     * Fetches only when forced, when nothing is cached, or when the cached user has an empty
     * tmmId. For example, userInfo(false) with a cached user whose tmmId is set emits that user
     * without a request. A fetch replaces the cache even when response.data is null.
     */
    fun userInfo(isForceUpdate: Boolean) = liveData {
        val value = userLiveData.value
        if (isForceUpdate || value == null || TextUtils.isEmpty(value.tmmId)) {
            val response = withContext(Dispatchers.IO) { repository.userInfo() }
            userLiveData.value = response.data
            emit(response.data)
        } else {
            emit(value)
        }
    }

    /**
     * Always fetches again and returns no LiveData, so callers observe userLiveData instead. A
     * null response.data clears the cache, which makes the next userInfo(false) fetch again. A
     * failure is shown as a toast.
     */
    fun userProfile() {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) { repository.userInfo() }
            userLiveData.value = response.data
            if(response.isSuccessful().not()) {
                ToastHelper.showToastText(response.msg ?: "")
            }
        }
    }

}
