/*
 * Asks the user repository whether a pay password has been set, either writing the answer into the
 * shared payPasswordResult field or returning a new one-shot LiveData for each call.
 */
package com.dorvolor.im.mine.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import app.repository.RepositoryProvider
import app.chat.viewmodel.ApplicationViewModel
import com.dorvolor.api.repository.UserRepository
import kotlinx.coroutines.launch

class AccountViewModel(application: Application) : ApplicationViewModel(application) {

    private val userRepository: UserRepository = RepositoryProvider.userRepository

    val payPasswordResult = MutableLiveData<Boolean?>()

    /**
     * 检查用户是否设置支付密码
     */
    fun checkUserPayPassword() {
        viewModelScope.launch {
            // Runs on the main dispatcher of viewModelScope, so assigning value directly is
            // allowed; each call overwrites the previous answer for all observers.
            payPasswordResult.value = userRepository.checkUserSetPayPassword()
        }
    }

    /**
     * 立即检查用户是否设置支付密码
     */
    fun immediatelyCheckUserPayPassword() = liveData {
        // Each call builds its own LiveData that runs the check when it is first observed,
        // separate from payPasswordResult.
        emit(userRepository.checkUserSetPayPassword())
    }

}
