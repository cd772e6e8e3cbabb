/*
 * Wraps WalletApi calls for verification-code authorization, profile name edits, phone login,
 * token refresh and account balance lookup. The suspend methods run each request on Dispatchers.IO
 * and turn any thrown exception into a failure with code 500 and a fixed message. login and
 * refreshUserToken copy the returned tokens and user fields into the UserDataManager singleton.
 * login may also start asyncUserAccountInfo, which stores the balance in the background.
 */
package com.dorvolor.api.repository

import android.util.Log
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.AccountInfoEntity
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.toResource
import com.dorvolor.api.toResult
import app.ApiResponse
import app.ApiResult
import app.api.service.WalletApi
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginRepository(private val apiUserService: WalletApi) {

    /**
     * toResource turns the raw response into an ApiResult, and any exception becomes Failure(500,
     * ...) instead of propagating.
     */
    suspend fun authorizationLogin(status: Int, code: String): ApiResult<Any> = try {
        withContext(Dispatchers.IO) {
            Log.d("fetch", "--------fetch---------->")
            apiUserService.updateVerifyCode(status, code).toResource()
        }
    } catch (e: Exception) {
        Log.d("fetch", e.localizedMessage ?: "")
        ApiResult.Failure(500, "Network Error,Please try again")
    }

    suspend fun editName(firstName: String, lastName: String): ApiResult<UserEntity> = try {
        withContext(Dispatchers.IO) {
            Log.d("fetch", "--------fetch---------->")
            apiUserService.updateUserProfile(firstName, lastName).toResource()
        }
    } catch (e: Exception) {
        Log.d("fetch", e.localizedMessage ?: "")
        ApiResult.Failure(500, "Network Error,Please try again")
    }

    suspend fun login(phone: String, prefix: String, code: String, clientId: String): ApiResponse<UserEntity> {
        // A network exception is swapped for a synthetic 500 BaseResponseEntity, so toResult below
        // still runs on both paths.
        val entity = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiUserService.loginByPhone(phone, prefix, code, clientId)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity<UserEntity>(500, "Network Error,Please try again")
        }
        val result = entity.toResult()
        // Stored session data is written only when the result carries a user.
        result.data?.let {
            UserDataManager.getInstance().run {
                // another user logged in: drop the stored data of the previous one
                if (!isUid(it.id)) {
                    LogUtils.i("=====is not same====")
                    clearUserData()
                }
                if (!it.token.isNullOrEmpty()) {
                    asyncUserAccountInfo()
                }
                token = it.token
                setRefreshToken(it.refreshToken)
                setImToken(it.imToken)
                setUid(it.id)
                setUserName(it.name)
                setUserAvatar(it.avatar)
                setTmmId(it.tmmId)
                saveUserEntity(it)
                setTokenExpiredTime(it.expiresIn)
            }
        }
        return result
    }

    /**
     * Runs the call synchronously on the caller's thread through execute(), and returns the body's
     * code, or 500 when there is no body.
     */
    fun refreshUserToken(refreshToken:String, cid:String) : Int {
        val response = apiUserService.loginWithToken(refreshToken, cid).execute()
        if(response?.isSuccessful == true){
            if(response.body()?.isSuccess() == true) {
                val data = response.body()?.data ?: null
                run {
                    UserDataManager.getInstance().run {
                        // When data is null, the expiry time is set to 0.
                        setTokenExpiredTime(data?.expiresIn ?: 0)
                        token = data?.token
                        setRefreshToken(data?.refreshToken)
                        setImToken(data?.imToken)
                    }
                }
            }
        }
        return response.body()?.code ?: 500
    }


    fun asyncUserAccountInfo() {
        // The launch is not tied to any caller's scope, so nothing waits for it, and failures are
        // only logged through the handler.
        GlobalScope.launch(CoroutineExceptionHandler { _, e -> Log.d("fetch", e.message ?: "") }) {
            val apiResponse: BaseResponseEntity<AccountInfoEntity> = apiUserService.getAccountInfo()
            if (apiResponse.isSuccess()) {
                val info = apiResponse.data
                // A null info or balance is stored as "0.00".
                var balance = info?.balance ?: "0.00"
                UserDataManager.getInstance().setBalance(balance)
            }

        }
    }

}
