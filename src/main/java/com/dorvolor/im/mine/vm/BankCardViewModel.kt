/*
 * Turns bank card repository calls into LiveData streams for the screens that bind, unbind, list
 * and pick payment cards. Each public method wraps one suspending repository call in a liveData
 * builder, so the work starts when the result is first observed and one value is emitted. Card
 * entities become BankCardModel through the transfer extension. Several lists also get an entry
 * labelled Balance, built from the user's stored balance.
 */
package com.dorvolor.im.mine.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.ApiResponse
import app.repository.RepositoryProvider
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.BankCardEntity
import com.dorvolor.api.isNotNullOrEmpty
import com.dorvolor.api.repository.BankCardRepository
import com.dorvolor.im.R
import com.dorvolor.im.model.BankCardModel

/**
 * Holds no loaded card data itself. Each fetch returns a fresh LiveData, so every call starts its
 * own request.
 */
class BankCardViewModel : ViewModel() {

    /**
     * Taken from the shared provider once per ViewModel instance.
     */
    private val repository: BankCardRepository = RepositoryProvider.bankCardRepository
    val message = MutableLiveData<String>()

    fun bindBankCard(
        type: Int,
        name: String,
        number: String,
        payPwd: String,
        expireYear: String?,
        expireMonth: String?,
        securityCode: String?
    ): LiveData<ApiResponse<BankCardEntity>> {
        // Emits the repository response as it is, success or failure, so the observer must check
        // it.
        return liveData {
            emit(
                repository.bindBankCard(
                    type,
                    name,
                    number,
                    payPwd,
                    expireYear,
                    expireMonth,
                    securityCode
                )
            )
        }
    }

    fun unBindBankCard(id: String, payPwd: String): LiveData<ApiResponse<Any>> {
        return liveData {
            emit(repository.unBindBankCard(id, payPwd))
        }
    }

    fun fetchBankCardInfo(id: String): LiveData<BankCardModel?> {
        return liveData {
            val response = repository.fetchBankCardInfo(id)
            // Only a successful, non-empty response yields a model. Any other outcome emits null,
            // so observers cannot tell a failed request from a missing card.
            if (response.isSuccessful && response.isNotNullOrEmpty()) {
                val it = response.data!!.transfer()
                emit(it)
            } else {
                emit(null)
            }
        }
    }

    /**
     * Declared inside the ViewModel, so this mapping can only be called within it. It copies the
     * eight entity fields one for one.
     */
    fun BankCardEntity.transfer(): BankCardModel {
        val card = BankCardModel(
            expireMonth = expireMonth,
            expireYear = expireYear,
            id = id,
            name = name,
            number = number,
            securityCode = securityCode,
            type = type,
            uid = uid
        )
        return card
    }

    fun fetchBankCardListAndBalance(): LiveData<List<Any?>> {
        return liveData {
            val list = mutableListOf<Any?>()
            // The balance is read from local user data before the network call, so this request
            // does not refresh it.
            val balance = UserDataManager.getInstance().balance
            val response = repository.fetchBankCardList()
            val balancCard = BankCardModel(
                null, null, null, "Balance", balance, null, -1, null
            )
            // The balance entry always comes first. When the card request fails, the emitted list
            // holds only this entry.
            list.add(balancCard)
            if (response.isSuccessful && response.isNotNullOrEmpty()) {
                val results = response.data!!.map {
                    it.transfer()
                }.toList()
                list.addAll(results)
            }
            emit(list)
        }
    }

    fun fetchPaymentMethod(money: String?): LiveData<List<BankCardModel?>> {
        return liveData {
            val list = mutableListOf<BankCardModel?>()
            val response = repository.fetchBankCardList()
            if (response.isSuccessful && response.isNotNullOrEmpty()) {
                list.addAll(response.data!!.map {
                    it.transfer()
                }.toList())
            }
            val balance = UserDataManager.getInstance().balance
          // money must not be null here; a null amount throws before anything is emitted. If the
          // amount fits the balance, the balance entry goes to index 0; otherwise it is appended
          // with enable set to false. For example, cards A and B give [Balance, A, B] or [A, B,
          // disabled Balance].
          if( UserDataManager.getInstance().isAmountWithinBalance(money!!)){
              list.add(
                  0,
                  BankCardModel(
                      null,
                      null,
                      null,
                      "Balance",
                      balance,
                      null,
                      -1,
                      null,
                      cardLogo = R.drawable.ic_gold
                  )
              )
          }else{
              list.add(
                  BankCardModel(
                      null,
                      null,
                      null,
                      "Balance",
                      balance,
                      null,
                      -1,
                      null,
                      cardLogo = R.drawable.ic_gold,
                      enable = false
                  )
              )
          }
            emit(list)
        }
    }

    fun fetchDefaultPaymentBankCard(money: String): LiveData<BankCardModel?> {
        return liveData {

            // The balance wins whenever it covers the amount, and then no card request is made.
            val model = if (UserDataManager.getInstance().isAmountWithinBalance(money)) {
                val balance = UserDataManager.getInstance().balance
                BankCardModel(
                    null,
                    null,
                    null,
                    "Balance",
                    balance,
                    null,
                    -1,
                    null,
                    cardLogo = R.drawable.ic_gold
                )
            } else {
                val response = repository.fetchBankCardList()
                // Otherwise the first card in the response is used. A failed or empty response
                // leaves the model null.
                if (response.isSuccessful && response.isNotNullOrEmpty()) {
                    response.data!!.map {
                        it.transfer()
                    }.toList()[0]
                } else null
            }

            emit(model)
        }

    }


    fun fetchBankCardList(): LiveData<List<Any>> {
        return liveData {
            // Each call builds and emits its own list, so loads never share or stack items.
            val cards = mutableListOf<Any>()
            val response = repository.fetchBankCardList()
            // An empty string is appended as a trailing extra item
            if (response.isSuccessful && response.isNotNullOrEmpty()) {
                val list = response.data!!.map {
                    it.transfer()
                }.toList()
                cards.addAll(list)
                // The empty string is added in both branches, so the emitted list is never empty,
                // even when loading fails.
                cards.add("")
                emit(cards)
            } else {
                cards.add("")
                emit(cards)
            }
        }
    }


    fun getDefaultBankCard(): LiveData<BankCardModel?> {
        return liveData {
            val response = repository.fetchBankCardList()
            // The data is read before success is checked, but it is only used after both checks
            // pass.
            val list = response.data
            if (response.isSuccessful && !list.isNullOrEmpty() && list.size >= 1) {
                // The first card in response order becomes the default, whatever the balance.
                val bankInfo = list[0].transfer()
                emit(bankInfo)
            } else {
                emit(null)
            }
        }

    }

}
