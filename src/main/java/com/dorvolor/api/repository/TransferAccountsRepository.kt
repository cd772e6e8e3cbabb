/*
 * Wraps calls to the injected TransferApi in suspend functions that run the call on Dispatchers.IO
 * and convert the BaseResponseEntity it returns into an ApiResponse through toResult. Every method
 * has the same shape: the call runs inside a try expression, and any Exception is logged and
 * replaced by a locally built entity with code 500 and a fixed network-error message, so failures
 * reach toResult as that entity instead of leaving the method. Methods that accept a password send
 * only its CipherUtils.sha256 hash. The injected service is the only state the methods share, and
 * no call order between them is required.
 */
package com.dorvolor.api.repository

import android.util.ArrayMap
import android.util.Log
import app.ApiResponse
import app.api.service.TransferApi
import app.crypto.CipherUtils
import com.dorvolor.api.entity.BankResultEntity
import com.dorvolor.api.entity.PaymentReceivedEntity
import com.dorvolor.api.entity.TopUpAndWithdrawResultEntity
import com.dorvolor.api.entity.TransferResultEntity
import com.dorvolor.api.entity.UnReadEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.toResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no state of its own; each method forwards to one endpoint of the TransferApi passed in.
 */
class TransferAccountsRepository(private val apiTransferAccountsService: TransferApi) {

    suspend fun unReadAmount(): ApiResponse<UnReadEntity> {
        // The try is used as an expression, so response is either the service's entity or the
        // fallback built in the catch; both have the same BaseResponseEntity type, so a single
        // toResult call serves both paths.
        val response = try {
            // withContext moves the network call off the caller's dispatcher, and an exception
            // thrown inside the block propagates out of withContext into the catch below.
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                return@withContext apiTransferAccountsService.getUnreadTransferAmount()
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            // The 500 code and message are created here on the client, not received from a server,
            // so callers cannot tell this case apart from a server reply that uses the same code.
            BaseResponseEntity<UnReadEntity>(
                500,
                "Network Error,Please try again"
            )
        }
        // Runs for both the real response and the fallback, so the caller always gets an
        // ApiResponse when toResult returns.
        return response.toResult()
    }

    /**
     * Looks up a single transfer by id through the service's getTransferChat endpoint.
     */
    suspend fun getTransferDetails(id: String): ApiResponse<TransferResultEntity> {
        val response = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                return@withContext apiTransferAccountsService.getTransferChat(id)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity<TransferResultEntity>(
                500,
                "Network Error,Please try again"
            )
        }
        return response.toResult()
    }

    /**
     * Accepts the incoming transfer with the given id, and the result has the same entity type as
     * getTransferDetails.
     */
    suspend fun receiveTransfer(id: String): ApiResponse<TransferResultEntity> {
        val response = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                return@withContext apiTransferAccountsService.receiveTransfer(id)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity<TransferResultEntity>(
                500,
                "Network Error,Please try again"
            )
        }
        return response.toResult()
    }

    /**
     * bankId is the only optional input, and it is sent through an extra map instead of a fixed
     * parameter.
     */
    suspend fun createTransfer(
        money: String,
        toId: String,
        remark: String,
        password: String,
        payWay: String,
        type: String,
        bankId: String?
    ): ApiResponse<TransferResultEntity> {

        val response = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                // The map is built inside the IO block, so a new map is created for every call.
                val map = ArrayMap<String, String>()
                // bid is added only when bankId is non-null, so bankId "12" gives the map
                // {bid=12}, while null leaves the map empty.
                bankId?.let {
                    map["bid"] = it
                }
                // The password is replaced by its sha256 hash before it is passed on; money and
                // the other strings are forwarded unchanged, with no check on their format.
                return@withContext apiTransferAccountsService.transferMoney(
                    money,
                    toId,
                    remark,
                    CipherUtils.sha256(password),
                    payWay,
                    type,
                    map
                )
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity<TransferResultEntity>(
                500,
                "Network Error,Please try again"
            )
        }
        return response.toResult()
    }

    /**
     * Unlike createTransfer, this sends no password, pay way or type, and it calls the service's
     * createTransfer endpoint with only the amount, recipient and remark.
     */
    suspend fun createQrCodeTransfer(
        money: String,
        toId: String,
        remark: String
    ): ApiResponse<TransferResultEntity> {
        val response = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                return@withContext apiTransferAccountsService.createTransfer(money, toId, remark)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity<TransferResultEntity>(
                500,
                "Network Error,Please try again"
            )
        }
        return response.toResult()
    }

    /**
     * Pays an existing transfer by id; as in createTransfer, the password is hashed with sha256
     * before it is sent.
     */
    suspend fun payOfQrCode(id: String, password: String, payWay: String): ApiResponse<TransferResultEntity> {
        val response = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                return@withContext apiTransferAccountsService.payTransfer(
                    id,
                    CipherUtils.sha256(password),
                    payWay
                )
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity<TransferResultEntity>(
                500,
                "Network Error,Please try again"
            )
        }
        return response.toResult()
    }

    /**
     * bankName can be null and is passed to validateBankCard as it is, with no default value
     * filled in.
     */
    suspend fun checkBankCard(
        name: String, cardNumber: String,
        bankName: String?
    ): ApiResponse<BankResultEntity> {
        val response = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                return@withContext apiTransferAccountsService.validateBankCard(
                    name,
                    cardNumber,
                    bankName
                )
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity<BankResultEntity>(
                500,
                "Network Error,Please try again"
            )
        }
        return response.toResult()
    }

    /**
     * Sends money to a bank card; only the password is hashed, and the card name, card number,
     * bank name and amount are forwarded unchanged.
     */
    suspend fun setTransferToBank(
        cardName: String, cardNumber: String,
        bankName: String?,
        money: String,
        password: String,
        payWay: String
    ): ApiResponse<TransferResultEntity> {
        val response = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                return@withContext apiTransferAccountsService.transferToBank(
                    cardName,
                    cardNumber,
                    bankName,
                    money,
                    CipherUtils.sha256(password),
                    payWay
                )
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity<TransferResultEntity>(
                500,
                "Network Error,Please try again"
            )
        }
        return response.toResult()
    }

    /**
     * Asks the service for a receive-money QR code for the given amount, returned as a
     * PaymentReceivedEntity.
     */
    suspend fun setPaymentMoneyByQrCode(
        money: String
    ): ApiResponse<PaymentReceivedEntity> {
        val response = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                return@withContext apiTransferAccountsService.getReceiveMoneyQrCode(money)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity<PaymentReceivedEntity>(
                500,
                "Network Error,Please try again"
            )
        }
        return response.toResult()
    }

    /**
     * Fetches the outcome of a bank transfer by id, which comes back as a
     * TopUpAndWithdrawResultEntity rather than a TransferResultEntity.
     */
    suspend fun getTransferToBankInfo(
        id: String
    ): ApiResponse<TopUpAndWithdrawResultEntity> {
        val response = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                return@withContext apiTransferAccountsService.getTransferToBankResult(id)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity<TopUpAndWithdrawResultEntity>(
                500,
                "Network Error,Please try again"
            )
        }
        return response.toResult()
    }
}
