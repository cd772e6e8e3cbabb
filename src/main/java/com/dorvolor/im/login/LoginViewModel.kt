/*
 * Holds the login screen's state and network actions. It exposes phone and prefix LiveData to the
 * screen. It wraps LoginRepository and CommonRepository calls either in liveData builders or in
 * coroutines that report back through callbacks. A successful login feeds the returned user into
 * CallManager and starts SyncAccountInfoIntentService. A failed login clears stored user data,
 * resets the chat connection and shows the server message as a toast.
 */
package com.dorvolor.im.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.Utils
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.repository.CommonRepository
import com.dorvolor.api.repository.LoginRepository
import com.dorvolor.av.lib.CallManager
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.mine.pay.SyncAccountInfoIntentService
import app.repository.RepositoryProvider
import app.api.service.WalletApi
import net.jalvovia.HttpClient
import app.utils.ToastHelper
import kotlinx.coroutines.launch

class LoginViewModel(application: Application) : AndroidViewModel(application) {

    private val loginRepository = LoginRepository(
        HttpClient.instance.create(
            WalletApi::class.java
        )
    )
    private val commonRepository: CommonRepository = RepositoryProvider.getCommonRepository()

    /**
     * These are returned as MutableLiveData rather than LiveData, so the screen can both set and
     * observe the entered phone number and prefix.
     */
    private val phoneData = MutableLiveData<String>()
    private val prefixData = MutableLiveData<String>()

    fun getPhoneData(): MutableLiveData<String> {
        return phoneData
    }

    fun getPrefixData(): MutableLiveData<String> {
        return prefixData
    }

    /**
     * This is re-read from UserDataManager on every access, not cached, so it reflects logins and
     * logouts made elsewhere.
     */
    val isLoggedIn: Boolean
        get() = UserDataManager.getInstance().hasUserName()

    /**
     * The repository call runs only when the returned LiveData first gets an active observer, and
     * it emits exactly one result.
     */
    fun authorizationLogin(status: Int, code: String) = liveData {
        emit(loginRepository.authorizationLogin(status, code))
    }

    fun editName(firstName: String, lastName: String) = liveData {
        emit(loginRepository.editName(firstName, lastName))
    }

    fun getCaptcha(phone: String, prefix: String, responseDeal: (Int) -> Unit) {
        viewModelScope.launch {
            // The result reaches the caller as 1 on success and 0 on failure. On failure a toast
            // also shows the message, or an empty toast when the message is null.
            commonRepository.requestCaptcha(phone, prefix, "login").run {
                if (isSuccessful) {
                    responseDeal.invoke(1)
                } else {
                    responseDeal.invoke(0)
                    ToastHelper.instance.showToastText(msg ?: "")
                }
            }
        }
    }


    fun login(
        lifecycleOwner: LifecycleOwner,
        phone: String,
        prefix: String,
        captcha: String,
        responseDeal: (
            userId: String?,
            username: String?,
            avatar: String?,
            lang: String?
        ) -> Unit
    ) {
        // This runs in the caller's lifecycleScope, not viewModelScope, so destroying that owner
        // cancels the request and the callback never fires.
        lifecycleOwner.lifecycleScope.launch {
            // Inside run, this is the chat client id, which is passed as the fourth login
            // argument.
            StChatManager.instance.clientId.run {
                loginRepository.login(
                    phone,
                    prefix,
                    captcha,
                    this
                ).run {
                    val user = data
                    if (isSuccessful && user != null) {
                        CallManager.setUserInfo(
                            Utils.getApp(),
                            user.id!!,
                            user.name,
                            user.avatar
                        )
                        SyncAccountInfoIntentService.start(Utils.getApp())
                        responseDeal.invoke(user.id!!, data?.name, data?.avatar, data?.language)
                    } else {
                        // Failure is signalled to the callback with four empty strings, and local
                        // session state is wiped before the toast appears.
                        responseDeal.invoke("", "", "", "")
                        UserDataManager.getInstance().clearUserData()
                        StChatManager.instance.resetConnection()
                        ToastHelper.instance.showToastText(msg ?: "")
                    }
                }
            }
        }
    }

}
