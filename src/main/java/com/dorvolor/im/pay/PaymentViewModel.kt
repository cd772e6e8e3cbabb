/*
 * Exposes the pay screens' server calls as LiveData. Each method returns a new liveData builder
 * that runs on a coroutine once observed and emits exactly one ApiResult from a PaymentRepository
 * wrapping the PayApi HTTP service. paymentState is a separate holder that callers set and observe
 * themselves. verifyPassword hashes the password with SHA-256 before handing it to the repository.
 */
package com.dorvolor.im.pay

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import app.ApiResult
import app.chat.viewmodel.ApplicationViewModel
import app.crypto.CipherUtils
import app.pay.api.PayApi
import app.pay.api.TransactionIdResult
import app.pay.api.WithdrawInfo
import net.jalvovia.HttpClient

class PaymentViewModel(application: Application) : ApplicationViewModel(application) {
    /**
     * One repository per view model, created eagerly from the shared HttpClient instance.
     */
    private val repository = PaymentRepository(HttpClient.instance.create(PayApi::class.java))
    val paymentState = MutableLiveData<WithdrawInfo>()

    fun payment(idt: String, payInfo: String, biz: String = "apipay"): LiveData<ApiResult<WithdrawInfo>> {
        return liveData {
            // The repository takes biz before payInfo, the reverse of this method's parameter
            // order.
            emit(repository.payment(idt, biz, payInfo))
        }
    }

    fun paymentInfo(payInfo: String, biz: String): LiveData<ApiResult<WithdrawInfo>> {
        return liveData {
            emit(repository.paymentInfo(biz, payInfo))
        }
    }

    /**
     * 密码验证
     */
    fun verifyPassword(password: String): LiveData<ApiResult<TransactionIdResult>> {
        return liveData {
            // Only the SHA-256 digest reaches the repository, so the plain password is never
            // passed on.
            val sha256 = CipherUtils.sha256(password)
            emit(repository.verifyPassword(sha256))
        }
    }
}
