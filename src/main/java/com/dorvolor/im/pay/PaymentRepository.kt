/*
 * Wraps three PayApi calls (submit a payment, create an order, verify a pay password) in suspend
 * functions that run on the IO dispatcher and convert each response with toResource. All three
 * follow the same path: log, call the service, convert, and on any thrown Exception return a fixed
 * Failure instead of rethrowing.
 */
package com.dorvolor.im.pay

import android.util.Log
import app.ApiResult
import app.pay.api.PayApi
import app.pay.api.TransactionIdResult
import app.pay.api.WithdrawInfo
import com.dorvolor.api.toResource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PaymentRepository(private val apiPaymentService: PayApi) {

    suspend fun payment(
        idt: String,
        biz: String,
        payInfo: String
    ) : ApiResult<WithdrawInfo> {
        // Errors from the service call or from toResource end up in the catch below, so callers
        // get an ApiResult rather than an exception.
        return try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiPaymentService.submitPayment(idt, biz, payInfo)
                    .toResource()
            }
        } catch (e: Exception) {
            // localizedMessage can be null, so an empty string is logged in that case.
            Log.d("fetch", e.localizedMessage ?:"")
            // The code is 500 whatever the real cause, and the exception's own message is only
            // logged, never returned.
            ApiResult.Failure(code = 500, msg = "Network Error,Please try again")
        }
    }

    suspend fun paymentInfo(
        biz: String,
        payInfo: String
    ) : ApiResult<WithdrawInfo> {
        return try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                // Unlike payment, no idt is sent; only biz and payInfo reach createOrder.
                apiPaymentService.createOrder(biz, payInfo)
                    .toResource()
            }
        } catch (e: Exception) {
            Log.d("fetch", e.localizedMessage ?:"")
            ApiResult.Failure(code = 500, msg = "Network Error,Please try again")
        }
    }


    suspend fun verifyPassword(
        password: String
    ) : ApiResult<TransactionIdResult> {
        return try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiPaymentService.verifyPayPassword(
                    password
                )
                    .toResource()
            }
        } catch (e: Exception) {
            Log.d("fetch", e.localizedMessage ?:"")
            ApiResult.Failure(code = 500, msg = "Network Error,Please try again")
        }
    }

}
