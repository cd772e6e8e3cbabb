/*
 * Wraps each CoinApi call in a suspending function that switches to Dispatchers.IO, runs the
 * request through one of the helpers fetch, fetchPages, fetchResource or fetchResourcePager, and
 * turns any thrown exception into a code-500 result instead of letting it escape. Results come
 * back in three shapes: ApiResponse, built from a BaseResponseEntity via toResult or straight from
 * fetchPages; ApiResult; and PagingState. The paged calls share a CounterState that the caller
 * owns, whose count and limit are read for each request. Withdrawal and order payment send only
 * the SHA-256 digest of the password.
 */
package com.dorvolor.api.repository

import android.text.TextUtils
import android.util.ArrayMap
import android.util.Log
import app.ApiResponse
import app.ApiResult
import app.PagingState
import app.api.service.CoinApi
import app.crypto.CipherUtils
import app.crypto.CounterState
import com.dorvolor.api.entity.me.CoinAddress
import com.dorvolor.api.entity.me.CoinEntity
import com.dorvolor.api.entity.me.CoinServiceFee
import com.dorvolor.api.entity.me.CoinTransactionEntity
import com.dorvolor.api.entity.me.CoinWithdrawEntity
import com.dorvolor.api.entity.me.MyCoinEntity
import com.dorvolor.api.entity.me.OrderEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.fetchPages
import com.dorvolor.api.fetchResource
import com.dorvolor.api.fetchResourcePager
import com.dorvolor.api.toResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The only field is apiCoinService, so all paging progress lives in the CounterState objects that
 * callers pass in.
 */
class CoinRepository constructor(val apiCoinService: CoinApi) {

    //添加币种
    suspend fun addCoin(coinType: String): ApiResponse<Boolean> {
        // The try surrounds the whole withContext block, so failures from the dispatch and from
        // fetch both become the fallback entity below. That entity then goes through the same
        // toResult as a server reply, so network and server errors reach the caller in one shape.
        val entity = try {
            withContext(Dispatchers.IO) {
                fetch {
                    apiCoinService.addCoinType(coinType)
                }
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message.orEmpty())
            e.printStackTrace()
            // The fallback entity carries only code 500 and a fixed message, with no data payload.
            // The other fetch-based methods build the same kind of fallback for their own types.
            BaseResponseEntity<Boolean>(500, "Network Error,Please try again")
        }
        return entity.toResult()
    }

    suspend fun addCoinAddress(address: String): ApiResponse<CoinAddress> {
        val entity = try {
            withContext(Dispatchers.IO) {
                fetch {
                    apiCoinService.applyCoinAddress(address)
                }
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message.orEmpty())
            e.printStackTrace()
            BaseResponseEntity<CoinAddress>(500, "Network Error,Please try again")
        }
        return entity.toResult()
    }

    //用户币种地址列表
    suspend fun coinAddressList(coinType: String): ApiResponse<List<CoinAddress>> {
        val entity = try {
            withContext(Dispatchers.IO) {
                fetch {
                    apiCoinService.getCoinAddressList(coinType)
                }
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message.orEmpty())
            e.printStackTrace()
            BaseResponseEntity<List<CoinAddress>>(500, "Network Error,Please try again")
        }
        return entity.toResult()
    }

    suspend fun coinDetail(id: String): ApiResponse<MyCoinEntity> {
        val entity: BaseResponseEntity<MyCoinEntity> = try {
            withContext(Dispatchers.IO) {
                fetch {
                    apiCoinService.getCoin(id)
                }
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message.orEmpty())
            e.printStackTrace()
            BaseResponseEntity<MyCoinEntity>(500, "Network Error,Please try again")
        }
        return entity.toResult()
    }

    /**
     * Unlike the fetch-based methods, the error path here builds the ApiResponse directly, because
     * fetchPages already returns that type and no toResult step is needed.
     */
    suspend fun coinList(counter: CounterState, query: String): ApiResponse<List<CoinEntity>> {
        return try {
            withContext(Dispatchers.IO) {
                fetchPages(counter) {
                    // counter.count and counter.limit are read inside the lambda given to
                    // fetchPages, and fetchPages is passed that same counter. The values sent are
                    // therefore whatever the counter holds when the lambda runs.
                    apiCoinService.searchCoinTypes(query, counter.count, counter.limit)
                }
            }
        } catch (e: Exception) {
            // Sets the counter's max to 0 before returning the error, so the counter is changed
            // even though no page arrived; myCoinList does the same.
            counter.setMax(0)
            Log.d("fetch", e.message.orEmpty())
            e.printStackTrace()
            ApiResponse(500, "Network Error,Please try again")
        }
    }

    /**
     * 币种的业务费用
     */
    suspend fun coinServiceFee(
        coin: String, network: String, type: Int
    ): ApiResult<CoinServiceFee> {
        // fetchResource yields an ApiResult directly, so the catch returns ApiResult.Failure
        // rather than an entity. Only the localized message is logged, with no stack trace.
        return try {
            withContext(Dispatchers.IO) {
                fetchResource {
                    apiCoinService.getCoinServiceFee(
                            coin, network, type
                    )
                }
            }
        } catch (e: Exception) {
            Log.d("fetch", e.localizedMessage.orEmpty())
            ApiResult.Failure(500, "Network Error,Please try again")
        }
    }

    /**
     * act: 0 表示全部
     */
    suspend fun coinTransactionList(
        isTop: Int, act: Int, status: Int, id: String, year: String, month: String, itime: Long
    ): ApiResult<List<CoinTransactionEntity>> {
        // The map holds only the filters that are set, and each one is left out at its own
        // sentinel value: isTop at -1, status at 0 or below, itime at 0, act at 0, and id or
        // year/month when empty. For example, isTop=0, status=0, act=3 with empty strings and
        // itime=0 gives {is_top=0, act=3}.
        val map = ArrayMap<String, String>()
        if (isTop != -1) map["is_top"] = isTop.toString()
        if (status > 0) map["status"] = status.toString()
        // month is sent only when year and month are both non-empty, joined as "$year-$month" with
        // no padding. If only one of the two is given, no month filter is sent.
        if (!TextUtils.isEmpty(year) && !TextUtils.isEmpty(month)) map["month"] = "$year-$month"
        if (itime != 0L) map["itime"] = itime.toString()
        if (!TextUtils.isEmpty(id)) map["id"] = id
        if (act != 0) map["act"] = act.toString()
        return try {
            withContext(Dispatchers.IO) {
                fetchResource {
                    apiCoinService.getCoinTransactions(map)
                }
            }
        } catch (e: Exception) {
            Log.d("fetch", e.localizedMessage.orEmpty())
            ApiResult.Failure(500, "Network Error,Please try again")
        }
    }

    suspend fun coinTransferInfo(id: String): ApiResponse<CoinTransactionEntity> {
        val entity = try {
            withContext(Dispatchers.IO) {
                fetch {
                    apiCoinService.getCoinTransactionInfo(id)
                }
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message.orEmpty())
            e.printStackTrace()
            BaseResponseEntity<CoinTransactionEntity>(500, "Network Error,Please try again")
        }
        return entity.toResult()
    }

    suspend fun coinWithdraw(
        coinId: String, address: String, toUserId: String, amount: String, password: String, chain: String
    ): ApiResponse<CoinWithdrawEntity> {
        val entity = try {
            withContext(Dispatchers.IO) {
                fetch {
                    // The password is hashed here, inside the fetch lambda and the try. Unlike in
                    // payOrder, an exception from the hash becomes the 500 entity instead of
                    // reaching the caller.
                    apiCoinService.withdrawCoin(
                            coinId, address, toUserId, amount, CipherUtils.sha256(password), chain
                    )
                }
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message.orEmpty())
            e.printStackTrace()
            BaseResponseEntity<CoinWithdrawEntity>(500, "Network Error,Please try again")
        }
        return entity.toResult()
    }

    suspend fun contactsCoinList(
        userId: String, counter: CounterState
    ): PagingState<List<CoinEntity>> {
        // When the counter is already exceeded, this returns PagingState.End without making a
        // request or switching dispatchers.
        return if (counter.isExceeded()) {
            Log.d("fetch", "--------noPage---------->")
            PagingState.End()
        } else {
            try {
                withContext(Dispatchers.IO) {
                    fetchResourcePager(counter) {
                        apiCoinService.getCoinList(
                                userId, counter.count, counter.limit
                        )
                    }
                }
            } catch (e: Exception) {
                Log.d("fetch", e.message.orEmpty())
                // Unlike the other methods, this error carries the exception's own message, which
                // becomes an empty string when the exception has none.
                PagingState.Error(500, e.message.orEmpty())
            }
        }
    }

    // 区块名字是否与地址符合规则
    suspend fun isCoinAddress(address: String): ApiResult<Int> {
        return try {
            withContext(Dispatchers.IO) {
                fetchResource {
                    apiCoinService.verifyCoinAddress(address)
                }
            }
        } catch (e: Exception) {
            Log.d("fetch", e.localizedMessage.orEmpty())
            ApiResult.Failure(500, "Network Error,Please try again")
        }
    }

    /**
     * Same flow as coinList, but the request has no query and returns MyCoinEntity items.
     */
    suspend fun myCoinList(counter: CounterState): ApiResponse<List<MyCoinEntity>> {
        return try {
            withContext(Dispatchers.IO) {
                fetchPages(counter) {
                    apiCoinService.getMyCoinTypes(counter.count, counter.limit)
                }
            }
        } catch (e: Exception) {
            counter.setMax(0)
            Log.d("fetch", e.message.orEmpty())
            e.printStackTrace()
            ApiResponse(500, "Network Error,Please try again")
        }
    }

    /**
     * 订单信息
     */
    suspend fun orderInfo(coinType: String, network: String, orderId: String): ApiResult<OrderEntity> {
        // Passes the three identifiers to getOrder unchanged; there is no local validation, so
        // empty strings are sent as they are.
        return try {
            withContext(Dispatchers.IO) {
                fetchResource {
                    apiCoinService.getOrder(coinType, network, orderId)
                }
            }
        } catch (e: Exception) {
            Log.d("fetch", e.localizedMessage.orEmpty())
            ApiResult.Failure(500, "Network Error,Please try again")
        }
    }

    suspend fun payOrder(orderId: String, coinType: String, address: String, password: String): ApiResult<OrderEntity> {
        // The password is hashed with SHA-256 before anything else, so only the digest reaches
        // createOrder. The hash runs outside the try, so an exception from it reaches the
        // caller instead of becoming a Failure.
        val pwd = CipherUtils.sha256(password)
        return try {
            withContext(Dispatchers.IO) {
                fetchResource {
                    apiCoinService.createOrder(orderId, coinType, address, pwd)
                }
            }
        } catch (e: Exception) {
            Log.d("fetch", e.localizedMessage.orEmpty())
            ApiResult.Failure(500, "Network Error,Please try again")
        }
    }

}
