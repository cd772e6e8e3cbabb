/*
 * Wraps transfer and bank-card repository calls in LiveData for the UI, and sends a transfer
 * message into a chat conversation. Each query method runs its request in a liveData builder and
 * emits one value: the result data on success, or null or false on failure. The repository
 * instance is the only state the methods share. A successful balance transfer also writes the
 * returned balance into UserDataManager. sendMessage builds its message from intent extras and a
 * label in the stored language, then sends it from viewModelScope.
 */
package com.dorvolor.im.mine.transfer

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.Utils
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.BankResultEntity
import com.dorvolor.api.entity.TransferResultEntity
import com.dorvolor.api.isNotNullOrEmpty
import com.dorvolor.api.repository.TransferAccountsRepository
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.extension.sendTransferAccounts
import com.dorvolor.im.android.sdk.message.CurrencyType
import com.dorvolor.im.android.sdk.message.TransferAccountsMessage
import com.dorvolor.im.setting.LanguageVo
import com.dorvolor.im.sdk.message.TmmConversation
import app.repository.RepositoryProvider
import app.language.LanguageHelper
import app.utils.ToastHelper
import kotlinx.coroutines.launch
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream
import java.util.Locale

class TransferAccountsViewModel : ViewModel() {

    private val repository: TransferAccountsRepository = RepositoryProvider.transferAccountsRepository

    /**
     * 创建转账订单
     * 余额转账
     */
    fun createTransferAccounts(
        money: String,
        toId: String,
        remark: String = "",
        pwd: String,
        payWay: String? = "balance",
        type: String,
        bankId: String? = null
    ): LiveData<TransferResultEntity?> = liveData {
        // payWay must be non-null at this point: passing null explicitly throws before any request
        // is made.
        val r = repository.createTransfer(money, toId, remark, pwd, payWay!!, type, bankId)
        // The cached balance is only updated for successful, non-empty results paid from balance;
        // a missing balance field is stored as "0".
        if (r.isSuccessful && r.isNotNullOrEmpty() && payWay == "balance") {
            UserDataManager.getInstance().setBalance(r.data?.balance ?: "0")
        }
        // On failure the server message, or "error" if there is none, is toasted and null is
        // emitted, so observers always receive exactly one value.
        if (r.isSuccessful) emit(r.data)
        else {
            ToastHelper.showToastText(r.msg ?: "error")
            emit(null)
        }
    }

    /**
     * 提现到银行卡
     */
    fun setTransferToBank(
        cardName: String,
        cardNumber: String,
        bankName: String,
        money: String,
        password: String,
        payWay: String = "balance"
    ): LiveData<String?> = liveData {
        val r = repository.setTransferToBank(cardName, cardNumber, bankName, money, password, payWay)
        val data = r.data
        // Only the order id is passed on; a successful response without data emits null, the same
        // as a failure.
        if (r.isSuccessful && data != null) emit(data.id)
        else emit(null)
    }

    /**
     * 获取转账订单接口
     */
    fun getTransferDetails(
        transferId: String
    ): LiveData<TransferResultEntity?> = liveData {
        val r = repository.getTransferDetails(transferId)
        // Unlike createTransferAccounts, failures show no toast, and a successful but empty
        // response counts as a failure.
        if (r.isSuccessful && r.isNotNullOrEmpty()) emit(r.data)
        else {
            emit(null)
        }
    }

    /**
     * 接收转账
     */
    fun receiveTransfer(transferId: String): LiveData<Boolean> = liveData {
        val r = repository.receiveTransfer(transferId)
        // Only the success flag is used; any response data is dropped.
        if (r.isSuccessful) emit(true)
        else emit(false)
    }


    /**
     * 检查银行卡
     */
    fun checkBankCard(
        name: String,
        cardNumber: String,
        bankName: String
    ): LiveData<BankResultEntity?> = liveData {
        val r = repository.checkBankCard(name, cardNumber, bankName)
        // A successful response with null data also emits null, so observers cannot tell it apart
        // from a failure.
        if (r.isSuccessful) emit(r.data)
        else emit(null)
    }


    /**
     * 发送消息
     */
    fun sendMessage(
        toId: String,
        toName: String,
        message: String,
        intent: Intent,
        conversation: TmmConversation,
        requestCode: Int
    ) {
        viewModelScope.launch {
            // The transferId, text and money extras are required: a missing one throws inside the
            // coroutine and nothing is sent.
            val id = intent.getStringExtra("transferId")!!
            val msg = intent.getStringExtra("text")!!
            val moneyText = intent.getStringExtra("money")!!
            val rate = intent.getStringExtra("unit")
            // the selected language is stored as a serialized LanguageVo
            val bytes = UserDataManager.getInstance().cachePrefs.decodeBytes("language")
            // use closes both streams; the stored object must deserialize as a LanguageVo or the
            // cast throws.
            val vo = bytes?.let { ByteArrayInputStream(it) }?.use { byteStream ->
                ObjectInputStream(byteStream).use { it.readObject() as LanguageVo }
            }
            // The label uses the stored language; without one, or if no localized resources are
            // built, it falls back to the app's default resources.
            val resources = vo?.let { LanguageHelper.INSTANCE.createLocalizedResources(Utils.getApp(), Locale(it.id, it.country)) }
            val string = resources?.run {
                "[${getString(R.string.string_transfer)}]"
            } ?: "[${Utils.getApp().getString(R.string.string_transfer)}]"

            // requestCode 1031 selects COIN; any other code, for example 1030, selects CURRENCY.
            val coinType = if (1031 == requestCode) {
                CurrencyType.COIN
            } else {
                CurrencyType.CURRENCY
            }
            val moneyMessage =
                TransferAccountsMessage(id, msg, moneyText, toName, toId, 0, coinType.value, rate)
            // The bracketed label is passed alongside the message object, and the conversation
            // decides the target chat.
            sendTransferAccounts(conversation, string, moneyMessage)
        }
    }
}
