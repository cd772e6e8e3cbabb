/*
 * Wraps the WalletApi calls for account, billing, top-up, withdrawal and profile data. Most
 * methods switch to Dispatchers.IO, catch any exception, replace it with a BaseResponseEntity
 * carrying code 500 and a fixed message, and then convert the result with toResult or toResource.
 * The account-info, current-user and pay-password calls also write what they fetched into the
 * UserDataManager singleton, so that singleton only reflects the server after one of those calls
 * succeeds. The three paged list methods call the service directly, with no dispatcher switch and
 * no exception handling.
 */
package com.dorvolor.api.repository

import android.util.Log
import app.ApiResponse
import app.ApiResult
import app.api.service.WalletApi
import app.crypto.CounterState
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.AccountInfoEntity
import com.dorvolor.api.entity.BillingDetailsEntity
import com.dorvolor.api.entity.CommandParamEntity
import com.dorvolor.api.entity.PaymentReceivedEntity
import com.dorvolor.api.entity.ReceiveMoneyHistoryEntity
import com.dorvolor.api.entity.TopUpAndWithdrawResultEntity
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.api.isNotNullOrEmpty
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import com.dorvolor.api.toResource
import com.dorvolor.api.toResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The only state held here is the injected service; anything shared between calls lives in
 * UserDataManager.
 */
class UserRepository(val apiUserService: WalletApi) {

    suspend fun checkUserSetPayPassword(): Boolean {
        // Returns without a network call once the singleton reports a pay password. A stored false
        // always leads to a fetch, so a user without a password triggers a request on every call.
        if (UserDataManager.getInstance().isPayPasswordSet) return true
        val result = withContext(Dispatchers.IO) {
            var result = try {
                Log.d("fetch", "--------fetch---------->")
                apiUserService.getAccountInfo()
            } catch (e: Exception) {
                Log.d("fetch", e.message ?: "")
                e.printStackTrace()
                // The 500 fallback turns a thrown exception into an ordinary response, so toResult
                // handles network failures the same way as a server reply with that code.
                BaseResponseEntity<AccountInfoEntity>(
                    500, "Network Error,Please try again"
                )
            }
            result.toResult()
        }
        // Both checks must pass before the non-null assertion on the next line. On any failure the
        // method returns false and leaves the stored pay-password state unchanged.
        val hasPwd = if (result.isSuccessful() && result.isNotNullOrEmpty()) {
            val hasPayPwd = result.data!!.hasPayPwd()
            // Saving the flag here is what lets a later call return early at the top when the
            // value is true.
            UserDataManager.getInstance().setPayPasswordState(hasPayPwd)
            hasPayPwd
        } else {
            false
        }
        return hasPwd
    }

    /**
     * Unlike the other wrappers, this one converts with toResource and builds ApiResult.Failure
     * directly in the catch block, without printing a stack trace.
     */
    suspend fun getLanguageByUser(uid: String): ApiResult<CommandParamEntity> =
        withContext(Dispatchers.IO) {
            try {
                Log.d("fetch", "--------fetch---------->")
                apiUserService.getUserConfig(uid).toResource()
            } catch (e: Exception) {
                Log.d("fetch", e.localizedMessage ?: "")
                ApiResult.Failure(500, "Network Error,Please try again")
            }
        }

    suspend fun getPaymentReceivedInfo(): ApiResponse<PaymentReceivedEntity> {
        val result = withContext(Dispatchers.IO) {
            var result = try {
                Log.d("fetch", "--------fetch---------->")
                apiUserService.getMoneyInfo()
            } catch (e: Exception) {
                Log.d("fetch", e.message ?: "")
                e.printStackTrace()
                BaseResponseEntity<PaymentReceivedEntity>(
                    500, "Network Error,Please try again"
                )
            }
            result.toResult()
        }
        return result
    }

    /**
     * There is no withContext and no try block here, so exceptions from the service reach the
     * caller. The count and limit values are read from CounterState at the moment of the call.
     */
    suspend fun getReceiveMoneyHistory(counter: CounterState): BaseResponseEntity<PageResponse<ReceiveMoneyHistoryEntity>> {
        return apiUserService.listScanTransfers(counter.count, counter.limit)
    }

    suspend fun getUserAccountInfo(): ApiResponse<AccountInfoEntity> {
        val result = withContext(Dispatchers.IO) {
            var result = try {
                Log.d("fetch", "--------fetch---------->")
                val r = apiUserService.getAccountInfo()
                // The singleton is updated only when the response succeeds and has data. Null
                // fields fall back to defaults: for example, a null balance is stored as "0.00",
                // and null card or password flags are stored as false.
                if(r.isSuccess() && r.data != null){
                    UserDataManager.getInstance().apply {
                        setBalance(r.data?.balance ?: "0.00")
                        isBindBankCard = r.data?.hasBindCard() ?: false
                        setPayPasswordState(r.data?.hasPayPwd() ?: false)
                    }
                }
                // The raw response is returned whether or not the singleton was updated, so
                // callers see server errors unchanged.
                r
            } catch (e: Exception) {
                Log.d("fetch", e.message ?: "")
                e.printStackTrace()
                BaseResponseEntity<AccountInfoEntity>(
                    500, "Network Error,Please try again"
                )
            }
            result.toResult()
        }
        return result
    }

    /**
     * Like the other paged calls, this one has no dispatcher switch and no exception handling;
     * CounterState supplies the paging values.
     */
    suspend fun getBillingRecords(counter: CounterState): BaseResponseEntity<PageResponse<BillingDetailsEntity>> {
        return apiUserService.listBalanceBills(counter.limit, counter.count)
    }


    /**
     * The bill id is passed to the service unchanged; an empty or unknown id is left for the
     * server to reject.
     */
    suspend fun getUserBillInfo(id: String): ApiResponse<BillingDetailsEntity> {
        val result = withContext(Dispatchers.IO) {
            var result = try {
                Log.d("fetch", "--------fetch---------->")
                apiUserService.getBillDetails(id)
            } catch (e: Exception) {
                Log.d("fetch", e.message ?: "")
                e.printStackTrace()
                BaseResponseEntity<BillingDetailsEntity>(
                    500, "Network Error,Please try again"
                )
            }
            result.toResult()
        }
        return result
    }

    suspend fun getBillingRecordsFiltered(
        id: String,
        counter: CounterState
    ): BaseResponseEntity<PageResponse<BillingDetailsEntity>> {
        // The id and the paging values go to the service as given, so filtering happens entirely
        // on the server.
        return apiUserService.listWalletBills(id, counter.limit, counter.count)
    }

    suspend fun getUserBillStatInfo(month: String): ApiResponse<BillingDetailsEntity> {
        val result = withContext(Dispatchers.IO) {
            var result = try {
                Log.d("fetch", "--------fetch---------->")
                // The month string is forwarded unchanged; no format is checked here.
                apiUserService.getWalletStat(month)
            } catch (e: Exception) {
                Log.d("fetch", e.message ?: "")
                e.printStackTrace()
                BaseResponseEntity<BillingDetailsEntity>(
                    500, "Network Error,Please try again"
                )
            }
            result.toResult()
        }
        return result
    }

    suspend fun getWithdrawInfo(id: String): ApiResponse<TopUpAndWithdrawResultEntity> {
        val result = withContext(Dispatchers.IO) {
            var result = try {
                Log.d("fetch", "--------fetch---------->")
                // The id is forwarded as given; any failure comes back through the same 500
                // fallback path.
                apiUserService.getWithdrawResult(id)
            } catch (e: Exception) {
                Log.d("fetch", e.message ?: "")
                e.printStackTrace()
                BaseResponseEntity<TopUpAndWithdrawResultEntity>(
                    500, "Network Error,Please try again"
                )
            }
            result.toResult()
        }
        return result
    }

    suspend fun topUpMoney(money:String,bid:String): ApiResponse<TopUpAndWithdrawResultEntity> {
        val result = withContext(Dispatchers.IO) {
            var result = try {
                Log.d("fetch", "--------fetch---------->")
                // The amount and bid are sent as strings exactly as received; no parsing or range
                // check happens before the request.
                apiUserService.recharge(money,bid)
            } catch (e: Exception) {
                Log.d("fetch", e.message ?: "")
                e.printStackTrace()
                BaseResponseEntity<TopUpAndWithdrawResultEntity>(
                    500, "Network Error,Please try again"
                )
            }
            result.toResult()
        }
        return result
    }



    suspend fun updateUserProfile(params: Map<String, String>): ApiResponse<UserEntity> {
        val result = withContext(Dispatchers.IO) {
            var result = try {
                Log.d("fetch", "--------fetch---------->")
                // The params map is forwarded as is. Unlike userInfo, this method does not write
                // the returned user into UserDataManager.
                apiUserService.updateUser(params)
            } catch (e: Exception) {
                Log.d("fetch", e.message ?: "")
                e.printStackTrace()
                BaseResponseEntity<UserEntity>(
                    500, "Network Error,Please try again"
                )
            }
            result.toResult()
        }
        return result
    }

    suspend fun userInfo(): ApiResponse<UserEntity> {
        val result = withContext(Dispatchers.IO) {
            var result = try {
                Log.d("fetch", "--------fetch---------->")
                val res = apiUserService.getCurrentUser()
                // The user is saved only on success with non-null data, so a failed fetch keeps
                // whatever entity was stored before.
                if (res.isSuccess() && res.data != null) {
                    UserDataManager.getInstance().saveUserEntity(res.data!!)
                }
                res
            } catch (e: Exception) {
                Log.d("fetch", e.message ?: "")
                e.printStackTrace()
                BaseResponseEntity<UserEntity>(
                    500, "Network Error,Please try again"
                )
            }
            result.toResult()
        }
        return result
    }

    suspend fun withdraw(money: String, bid: String): ApiResponse<TopUpAndWithdrawResultEntity> {
        val result = withContext(Dispatchers.IO) {
            var result = try {
                Log.d("fetch", "--------fetch---------->")
                // This follows the same pattern as topUpMoney: the raw strings are sent, and an
                // exception becomes the 500 fallback response.
                apiUserService.withdraw(money, bid)
            } catch (e: Exception) {
                Log.d("fetch", e.message ?: "")
                e.printStackTrace()
                BaseResponseEntity<TopUpAndWithdrawResultEntity>(
                    500, "Network Error,Please try again"
                )
            }
            result.toResult()
        }
        return result
    }

}
