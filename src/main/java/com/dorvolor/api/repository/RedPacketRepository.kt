/*
 * Wraps the red packet service calls, turning the service's responses into results for the caller.
 * createRedPacket hashes the password, picks the coin sender when a coin id is given and the
 * currency sender otherwise, and each sender then picks a one-to-one or group endpoint by type.
 * The methods that use withContext(Dispatchers.IO) turn any exception into a fixed 500 failure,
 * while the four history methods call the service directly and let exceptions reach the caller.
 * Several methods choose between a plain and a coin endpoint with an isCoin flag, and the class
 * keeps no state besides the service, so calls need no set order.
 */
package com.dorvolor.api.repository

import android.util.ArrayMap
import android.util.Log

import app.ApiResponse
import app.ApiResult
import app.api.service.RedPacketApi
import app.crypto.CipherUtils
import app.crypto.CounterState

import com.dorvolor.api.entity.CommandParamEntity
import com.dorvolor.api.entity.RedPacketEntity
import com.dorvolor.api.entity.RedPacketHistoryEntity
import com.dorvolor.api.entity.RedPacketStatInfoEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import com.dorvolor.api.toResource
import com.dorvolor.api.toResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RedPacketRepository(private val apiRedPacketService: RedPacketApi) {

    suspend fun createRedPacket(
        type: Int,
        money: String,
        amount: Int,
        toId: String,
        remark: String,
        password: String,
        payWay: String?,
        bankId: String?,
        coinId: String?
    ): ApiResult<RedPacketEntity> {
        try {
            return withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                var entity: BaseResponseEntity<RedPacketEntity>
                // The password is passed through CipherUtils.sha256 and only that result reaches
                // the send helpers, so neither service call receives the raw password.
                val securePsd = CipherUtils.sha256(password)
                // without a coin id the packet is paid in currency
                if (coinId.isNullOrEmpty()) {
                    // Argument order differs from createRedPacket's: toId becomes para and remark
                    // becomes wish, and bankId and payWay may still be null here because
                    // sendCurrencyRedEnvelope handles null.
                    entity =
                        sendCurrencyRedEnvelope(
                            bankId,
                            type,
                            money,
                            toId,
                            remark,
                            securePsd,
                            payWay,
                            amount
                        )
                } else {
                    // isNullOrEmpty lets coinId be used as a non-null String here; payWay and
                    // bankId are not passed on this path.
                    entity = sendCoinRedEnvelope(
                        type,
                        coinId,
                        money,
                        toId,
                        remark,
                        securePsd,
                        amount
                    )
                }
                // The send helpers return a BaseResponseEntity, and toResource turns it into the
                // ApiResult that withContext returns.
                return@withContext entity.toResource()
            }
        } catch (e: Exception) {
            Log.d("fetch", e.localizedMessage ?: "")
            // Any exception thrown inside the IO block, from either sender or from the hashing
            // step, ends here; it is only logged, and the caller always gets code 500 with the
            // same message.
            return ApiResult.Failure(
                500,
                "Network Error,Please try again"
            )
        }
    }

    suspend fun getRedPacketDefaultRemark(): ApiResponse<CommandParamEntity> {
        var entity: BaseResponseEntity<CommandParamEntity>

        try {
            entity = withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                return@withContext apiRedPacketService.getCommandParams()
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message.orEmpty())
            e.printStackTrace()
            // Unlike the other methods, a failure here is built as a BaseResponseEntity, so it
            // goes through toResult in the same way as a server reply.
            entity = BaseResponseEntity(
                500,
                "Network Error,Please try again"
            )
        }

        return entity.toResult()
    }

    suspend fun getSentRedPacketHistory(
        status: Int,
        counter: CounterState
    ): BaseResponseEntity<PageResponse<RedPacketHistoryEntity>> {
        // These history calls switch to no dispatcher and catch nothing, so they run on the
        // caller's context and any network exception reaches the caller; counter.count and
        // counter.limit are passed as the paging arguments.
        return apiRedPacketService.listCoinSentEnvelopes(status, counter.count, counter.limit)
    }

    suspend fun getReceivedRedPacketHistory(
        status: Int,
        counter: CounterState
    ): BaseResponseEntity<PageResponse<RedPacketHistoryEntity>> {
        return apiRedPacketService.listCoinReceivedEnvelopes(status, counter.count, counter.limit)
    }

    suspend fun getRedPacketHistoryByStatus(
        status: Int,
        counter: CounterState
    ): BaseResponseEntity<PageResponse<RedPacketHistoryEntity>> {
        // This one calls listReceivedEnvelopes with status as its filter, the same paging as the
        // calls above.
        return apiRedPacketService.listReceivedEnvelopes(status, counter.count, counter.limit)
    }

    suspend fun getRedPacketHistoryByRange(
        rangeVal: Int,
        counter: CounterState
    ): BaseResponseEntity<PageResponse<RedPacketHistoryEntity>> {
        // rangeVal is passed where the other history calls pass a status, to listSentEnvelopes.
        return apiRedPacketService.listSentEnvelopes(rangeVal, counter.count, counter.limit)
    }

    suspend fun getRedPacketInfo(id: String, isCoin: Boolean): ApiResult<RedPacketEntity> {
        try {
            return withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                var entity: BaseResponseEntity<RedPacketEntity>
                // isCoin false reads with getEnvelope and true with getCoinEnvelope; the same id
                // is used for both.
                entity = if (!isCoin) apiRedPacketService.getEnvelope(id)
                else apiRedPacketService.getCoinEnvelope(id)
                return@withContext entity.toResource()
            }
        } catch (e: Exception) {
            Log.d("fetch", e.localizedMessage ?: "")
            return ApiResult.Failure(
                500,
                "Network Error,Please try again"
            )
        }
    }

    /**
     * row defaults to 10 and isCoin to false, so a call with only id and page lists plain envelope
     * records, ten per page.
     */
    suspend fun getRedPacketListOfSpending(
        id: String,
        page: Int,
        row: Int = 10,
        isCoin: Boolean = false
    ): ApiResult<PageResponse<RedPacketEntity>> {
        try {
            return withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                var entity: BaseResponseEntity<PageResponse<RedPacketEntity>>
                entity =
                    if (!isCoin) apiRedPacketService.listEnvelopeRecords(id, page, row)
                    else apiRedPacketService.listCoinEnvelopeRecords(id, page, row)

                return@withContext entity.toResource()
            }
        } catch (e: Exception) {
            Log.d("fetch", e.localizedMessage ?: "")
            return ApiResult.Failure(
                500,
                "Network Error,Please try again"
            )
        }
    }

    suspend fun getRedPacketStatInfo(
        year: Int,
        isCoin: Boolean
    ): ApiResult<RedPacketStatInfoEntity> {
        try {
            return withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                var entity: BaseResponseEntity<RedPacketStatInfoEntity>
                // The year is passed unchanged to whichever stat endpoint isCoin selects.
                entity =
                    if (!isCoin) apiRedPacketService.getEnvelopeStatInfo(year)
                    else apiRedPacketService.getCoinEnvelopeStatInfo(year)

                return@withContext entity.toResource()
            }
        } catch (e: Exception) {
            Log.d("fetch", e.localizedMessage ?: "")
            return ApiResult.Failure(
                500,
                "Network Error,Please try again"
            )
        }
    }

    suspend fun sendCoinRedEnvelope(
        redPacketType: Int,
        coinId: String,
        amount: String,
        para: String,
        wish: String,
        securePsd: String,
        count: Int
    ): BaseResponseEntity<RedPacketEntity> {
        // Only type 1 takes the one-to-one path, which sends no count; any other value, such as 0
        // or 2, sends a group envelope with count.
        if (redPacketType == 1) {//发红包给指定的谋个人
            return apiRedPacketService.sendCoinOneToOneEnvelope(coinId, amount, para, wish, securePsd)
        } else { //发红包给某一组人
            return apiRedPacketService.sendCoinGroupEnvelope(
                coinId,
                amount,
                count,
                para,
                wish,
                securePsd
            )
        }
    }

    suspend fun sendCurrencyRedEnvelope(
        bankId: String?,
        redPacketType: Int,
        amount: String,
        para: String,
        wish: String,
        securePsd: String,
        payment: String?,
        count: Int
    ): BaseResponseEntity<RedPacketEntity> {
        // The header map is always passed; it carries the bid key only when bankId is not null, so
        // an empty bankId string is still sent as bid while null sends an empty map.
        val header = ArrayMap<String, String>()
        if (bankId != null) header["bid"] = bankId
        // For example, createRedPacket with payWay null reaches the service with payType equal to
        // an empty string.
        val payType = payment ?: "" //如果传入null,设置空字符串

        if (redPacketType == 1) { //发红包给指定的某个人
            return apiRedPacketService.sendOneToOneEnvelope(
                amount,
                para,
                wish,
                securePsd,
                payType, header
            )
        } else { //发红包给某一组人
            return apiRedPacketService.sendGroupEnvelope(
                amount,
                count,
                para,
                wish,
                securePsd,
                payType,
                header
            )
        }
    }

    /**
     * isCoin false opens with openEnvelope and true with openCoinEnvelope; failures are handled as
     * in getRedPacketInfo.
     */
    suspend fun takeRedPacket(
        id: String,
        isCoin: Boolean = false
    ): ApiResult<RedPacketEntity> {
        try {
            return withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                var entity: BaseResponseEntity<RedPacketEntity>
                entity =
                    if (!isCoin) apiRedPacketService.openEnvelope(id)
                    else apiRedPacketService.openCoinEnvelope(id)

                return@withContext entity.toResource()
            }
        } catch (e: Exception) {
            Log.d("fetch", e.localizedMessage ?: "")
            return ApiResult.Failure(
                500,
                "Network Error,Please try again"
            )
        }
    }
}
