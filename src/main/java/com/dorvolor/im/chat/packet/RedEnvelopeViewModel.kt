/*
 * Backs a red-packet screen: it creates and takes red packets through the red-packet repository
 * and emits each repository result as LiveData. It also builds page state through a handler chosen
 * by the current type. switchPageStateData replaces the type and the handler together, so later
 * initPageStateData and isLuckyType calls follow the new type.
 */
package com.dorvolor.im.chat.packet

import android.app.Application
import androidx.annotation.Keep
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import app.ApiResult
import app.repository.RepositoryProvider
import app.redpacket.input.RedPacketHandlerFactory
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.chat.packet.handler.RedEnvelopeHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RedEnvelopeViewModel(type: Int, uid: String, application: Application) :
    AndroidViewModel(application) {

    var type = type
    val userId = uid

    private val repository = RepositoryProvider.getRedPacketRepository()

    private val handlerFactory = RedPacketHandlerFactory(uid)

    /**
     * Built from the constructor type; replaced by switchPageStateData.
     */
    var handler =
        handlerFactory.createHandler(type) as RedEnvelopeHandler<SendTypeResultVo>

    fun createRedPacket(
        type: Int, money: String, amount: Int, toId: String,
        remark: String, password: String, payWay: String?,
        bankId: String?, coinId: String?,
    ) = liveData {
        val value =
            repository.createRedPacket(
                type, money, amount, toId, remark, password, payWay, bankId, coinId
            )
        // Only a successful payment by "balance" refreshes the cached user balance, and a null
        // balance is stored as "0"; every result, failures included, is still emitted.
        if (value is ApiResult.Success) {
            if (payWay == "balance") {
                val balance = value.value.balance
                UserDataManager.getInstance().setBalance(balance ?: "0")
            }
        }
        emit(value)
    }

    fun take(id: String) = liveData {
        val value = repository.takeRedPacket(id)
        emit(value)
    }

    fun initPageStateData() = liveData {
        // Handler work runs on the IO dispatcher so the emitting block is not blocked by it.
        val data = withContext(Dispatchers.IO) {
            handler.getPageStateData()
        }
        emit(data)
    }

    /**
     * Reads the current type, so the answer changes after switchPageStateData.
     */
    fun isLuckyType(): Boolean {
        return this.type == 3 ||
                this.type == 4
    }

    fun switchPageStateData(inputType: Int, inputLimitLength: Int?) = liveData {
        // The type must be set first, because the next line builds the handler from it.
        this@RedEnvelopeViewModel.type = inputType
        val redEnvelopeHandler = handlerFactory.createHandler(type) as RedEnvelopeHandler<SendTypeResultVo>
        handler = redEnvelopeHandler
        val data = withContext(Dispatchers.IO) {
            // inputLimitLength is required here; a null throws.
            handler.getPageStateData(inputLimitLength!!)
        }
        emit(data)
    }

    @Keep
    class RedEnvelopeViewModelFactory(
        private val type: Int, private val uid: String, private val application: Application
    ) : ViewModelProvider.Factory {

        /**
         * Reflection needs modelClass to declare an (Int, String, Application) constructor, as
         * RedEnvelopeViewModel does.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return modelClass.getConstructor(
                Int::class.java, String::class.java, Application::class.java
            ).newInstance(
                type, uid, application
            )
        }
    }

}
