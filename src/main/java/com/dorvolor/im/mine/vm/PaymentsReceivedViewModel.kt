/*
 * Exposes three repository requests to a payments-received screen as LiveData builders. Each one
 * runs its request when it is first observed and emits a single value. A failed request emits null
 * rather than an error, and only the received-info request also shows the server's message as a
 * toast. Both repositories come from RepositoryProvider when the view model is constructed.
 */
package com.dorvolor.im.mine.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.repository.RepositoryProvider
import app.utils.ToastHelper
import com.dorvolor.api.entity.PaymentReceivedEntity
import com.dorvolor.api.isNotNullOrEmpty

class PaymentsReceivedViewModel : ViewModel() {

    private val userRepository = RepositoryProvider.userRepository
    private val transferAccountsRepository = RepositoryProvider.transferAccountsRepository

    fun getPaymentReceivedInfo(): LiveData<PaymentReceivedEntity?> {
        return liveData {
            val paymentReceivedInfo = userRepository.getPaymentReceivedInfo()
            if (paymentReceivedInfo.isSuccessful) {
                emit(paymentReceivedInfo.data)
            } else {
                // The toast shows only when the failed result carries a message, but null is
                // emitted either way so the observer still gets a value.
                paymentReceivedInfo.msg?.run {
                    ToastHelper.showToastText(this)
                }
                emit(null)
            }
        }
    }

    fun setPaymentMoneyByQrCode(money: String): LiveData<String?> {
        return liveData {
            val setPaymentMoney = transferAccountsRepository.setPaymentMoneyByQrCode(money)
            // A chargeCode is emitted only when both checks pass; in every other case the observer
            // receives null.
            if (setPaymentMoney.isSuccessful && setPaymentMoney.isNotNullOrEmpty()) {
                emit(setPaymentMoney.data!!.chargeCode)
            } else {
                emit(null)
            }
        }
    }

    fun unReadAmount(): LiveData<Int?> {
        return liveData {
            val requestResult = transferAccountsRepository.unReadAmount()
            // Success is not checked here, so a failed request or missing data simply emits a null
            // amount.
            emit(requestResult.data?.amount)
        }
    }
}
