/*
 * Wraps payment repository calls for changing, setting, recovering and verifying the pay password,
 * each returning a LiveData that runs its request once observed. Only setPayPassword also records
 * the result in UserDataManager and copies it into payResult.
 */
package com.dorvolor.im.mine.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.repository.RepositoryProvider
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.repository.PaymentRepository

class PaymentManagerViewModel : ViewModel() {

    private val paymentRepository: PaymentRepository = RepositoryProvider.paymentRepository

    val payResult: MutableLiveData<Boolean?> = MutableLiveData()

    /**
     * 修改支付密码
     */
    fun modifyPayPassword(oldPwd: String, pwd: String, againPwd: String) =
        liveData<Boolean?> {
            emit(paymentRepository.modifyPassword(oldPwd, pwd, againPwd))
        }

    /**
     * 设置/修改 支付密码
     */
    fun setPayPassword(pwd: String, againPwd: String, findPwd: Boolean, captcha: String) =
        liveData {
            // findPwd chooses the route: false sets the password from the two entries, true
            // recovers it with the captcha, which is otherwise unused.
            val responseBean = if (!findPwd) {
                paymentRepository.setPassword(pwd, againPwd)
            } else {
                paymentRepository.findPassword(captcha, pwd, againPwd)
            }
            // The stored pay-password state changes before the emit, so observers see it already
            // updated.
            UserDataManager.instance.setPayPasswordState(responseBean)
            emit(responseBean)
            // Assigned after the emit, giving payResult observers the same value.
            payResult.value = responseBean
        }

    fun verifyPassword(pwd: String) = liveData {
        emit(paymentRepository.verifyPassword(pwd))
    }

}
