/*
 * Wraps coin wallet calls for the UI as LiveData: each method runs one suspend call on a shared
 * CoinRepository inside a liveData builder and emits the result. Most wrappers show the server
 * message as a toast when the call fails, but they still emit the payload, so observers must
 * handle a null or partial result. myCoinList writes its first page to the disk cache under
 * "myCoin", and loadCachedMyCoins reads that cache back. coinList and coinAddressList set
 * selection flags on entities before emitting them. buildTransactionItems turns a page of
 * transaction entities into one flat list of month headers, an empty placeholder and
 * TransactionItem rows.
 */
package com.dorvolor.im.mine.coin

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.liveData
import app.chat.viewmodel.ApplicationViewModel
import app.utils.ToastHelper
import wallet.transaction.ui.EmptyItem
import wallet.transaction.ui.TransactionItem
import wallet.transaction.ui.YearMonth
import app.api.service.CoinApi
import app.crypto.CounterState
import net.jalvovia.HttpClient
import com.blankj.utilcode.util.GsonUtils
import com.dorvolor.api.entity.me.CoinTransactionEntity
import com.dorvolor.api.entity.me.MyCoinEntity
import com.dorvolor.api.repository.CoinRepository
import com.blankj.utilcode.util.CacheDiskStaticUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR

class CoinViewModel(application: Application) : ApplicationViewModel(application) {
    /**
     * Built once for each ViewModel instance and shared by every request method below.
     */
    private val repository = CoinRepository(HttpClient.instance.create(CoinApi::class.java))

    /*
    * 创建/获取用户在系统下的币钱地址
    * */
    fun addCoinAddress(coinId: String) = liveData {
        val data = repository.addCoinAddress(coinId)
        if (!data.isSuccessful()) {
            data.msg?.let { ToastHelper.instance.showToastText(it) }
        }
        // This runs after the toast on both success and failure, so a failed call still reaches
        // observers as whatever data holds.
        emit(data.data)
    }

    /*
    * 添加币种
    * */
    fun addCoin(choiceCoin: String) = liveData {
        val data = repository.addCoin(choiceCoin)
        if (!data.isSuccessful()) {
            data.msg?.let { ToastHelper.instance.showToastText(it) }
        }
        emit(data.data)
    }

    /*
    * 获取币种列表
    * */
    fun coinList(pagination: CounterState, choiceCoinList: List<String>? = null, keyword: String = "") = liveData {
        val data = repository.coinList(pagination, keyword)
        // Selection flags are set before the success check, so they apply to any data returned.
        // For each chosen id, only the first coin with that id is flagged. Ids missing from this
        // page are ignored: with choices ["a","b"] and a page holding only "a", only "a" is
        // selected.
        if (!data.data.isNullOrEmpty()) {
            withContext(Dispatchers.IO) {
                val coins = data.data
                if (coins != null && !choiceCoinList.isNullOrEmpty()) {
                    choiceCoinList.forEach {
                        val list = coins.filter { coin ->
                            coin.id == it
                        }
                        if (list.isNotEmpty()) {
                            list[0].isSelected = true
                        }
                    }
                }
            }
        }
        if (!data.isSuccessful()) {
            data.msg?.let { ToastHelper.instance.showToastText(it) }
        }
        emit(data.data)
    }

    /*
    * 币种详情
    * */
    fun coinDetail(coinId: String) = liveData {
        val data = repository.coinDetail(coinId)
        if (!data.isSuccessful()) {
            data.msg?.let { ToastHelper.instance.showToastText(it) }
        }
        emit(data.data)
    }

    /*
    * 获取用户币种列表
    * */
    fun myCoinList(pagination: CounterState) = liveData {
        // Read before the request, so the check below uses the page number this call asked for.
        val count = pagination.count
        val data = repository.myCoinList(pagination)
        // A count of 1 is treated as the first page. Only a non-empty first page overwrites the
        // cache, so an empty or failed refresh keeps the earlier cached list.
        if (count == 1) {//下拉刷新，缓存最新数据
            val coins = data.data
            if (!coins.isNullOrEmpty()) {
                val json = GsonUtils.toJson(coins)
                CacheDiskStaticUtils.put("myCoin", json)
            }
        }
        if (!data.isSuccessful()) {
            data.msg?.let { ToastHelper.instance.showToastText(it) }
        }
        emit(data.data)
    }

    /*
    * 加载缓存的用户币种列表
    * */
    fun loadCachedMyCoins(): List<MyCoinEntity> {
        // Same key that myCoinList writes. With no cached string the method returns an empty list
        // instead of parsing.
        val cacheMyCoinJson = CacheDiskStaticUtils.getString("myCoin")
        val coins = ArrayList<MyCoinEntity>()
        if (!TextUtils.isEmpty(cacheMyCoinJson)) {
            coins.addAll(GsonUtils.fromJson<List<MyCoinEntity>>(cacheMyCoinJson, GsonUtils.getListType(MyCoinEntity::class.java))!!)
        }
        return coins
    }

    /*
    * 获取币种地址列表
    * */
    fun coinAddressList(coinId: String, address: String?) = liveData {
        val data = repository.coinAddressList(coinId)
        if (data.data != null) {
            // Only the first entry whose address equals the given one is flagged. A null address
            // can match only entries whose address is also null.
            val coinAddress = data.data!!.firstOrNull { it.address == address }
            if (coinAddress != null) {
                coinAddress.isSelected = true
            }
        }
        if (!data.isSuccessful()) {
            data.msg?.let { ToastHelper.instance.showToastText(it) }
        }
        emit(data.data)
    }

    /*
    * 提币手续费
    * */
    fun coinServiceFee(coinId: String, address: String, type: Int = 1) = liveData {
        // Emits the raw repository result with no toast; the caller reads the success state and
        // message itself.
        emit(repository.coinServiceFee(coinId, address, type))
    }

    /*
    * 提币
    * */
    fun coinWithdraw(coinId: String, address: String, toUserId: String, amount: String, password: String, chain: String) = liveData {
        val data = repository.coinWithdraw(coinId, address, toUserId, amount, password, chain)
        if (!data.isSuccessful()) {
            data.msg?.let { ToastHelper.instance.showToastText(it) }
        }
        emit(data.data)
    }

    /*
    * 用户币种交易记录
    * */
    fun coinTransactionList(isRefresh: Int, type: Int, status: Int, id: String, year: String, month: String, time: Long) = liveData {
        // Forwards the paging and filter values unchanged and emits the unwrapped result for the
        // caller to check.
        emit(repository.coinTransactionList(isRefresh, type, status, id, year, month, time))
    }

    /*
    * 获取他人的用户币种列表
    * */
    fun contactsCoinList(userId: String, pagination: CounterState) = liveData {
        emit(repository.contactsCoinList(userId, pagination))
    }

    /*
    * 订单信息
    * */
    fun orderInfo(action: String, number: String, address: String) = liveData {
        emit(repository.orderInfo(action, number, address))
    }

    /*
    * 支付订单
    * */
    fun payOrder(action: String, number: String, address: String, password: String) = liveData {
        emit(repository.payOrder(action, number, address, password))
    }

    /*
    * 获取默认币种
    * */
    fun getDefaultCoin(coinId: String) = liveData {
        // Always asks for a fresh first page with no keyword, so the default is picked only from
        // that page.
        val coinList = repository.coinList(CounterState(), "")
        if (!coinList.isSuccessful()) {
            coinList.msg?.let { ToastHelper.instance.showToastText(it) }
        }

        val coin = if (TextUtils.isEmpty(coinId)) {
            coinList.data?.firstOrNull()
        } else {
            coinList.data?.firstOrNull { coinId == it.id }
        }

        // An empty id takes the first coin, and an id not found on the page also falls back to the
        // first coin. If data is null, null is emitted.
        emit(coin ?: coinList.data?.firstOrNull())
    }

    /**
     * 构建币种交易记录展示
     */
    fun buildTransactionItems(
        isRefresh: Int,
        year: String,
        month: String,
        data: List<CoinTransactionEntity>,
        transactionVo: TransactionItem?
    ): List<Any> {
        val result = ArrayList<Any>()
        val calendar = Calendar.getInstance()
        val currentTimeMillis = System.currentTimeMillis()
        // Empty data gives a header and a placeholder only on a first load (isRefresh 0) with no
        // previous item; otherwise it returns an empty list, so nothing is appended.
        if (data.isEmpty()) {
            if (isRefresh == 0 && transactionVo == null) {
                calendar.timeInMillis = currentTimeMillis
                var yearValue = calendar.get(YEAR).toString()
                // Calendar months are zero-based, so in March MONTH is 2 and the header shows "3".
                // The given year and month replace these values only when both are non-empty.
                var monthValue = calendar.get(MONTH).plus(1).toString()
                if (!TextUtils.isEmpty(year) && !TextUtils.isEmpty(month)) {
                    yearValue = year
                    monthValue = month
                }
                result.add(YearMonth(yearValue, monthValue))
                result.add(EmptyItem())
            }
        } else {
            // mutableMapOf keeps insertion order, so groups follow the order in which each month
            // first appears in data, and entries keep their input order within a group.
            val dataMap: MutableMap<String, MutableList<CoinTransactionEntity>> = mutableMapOf()
            data.forEach {
                // iTime is in seconds and is multiplied by 1000 for Calendar's milliseconds.
                calendar.timeInMillis = it.iTime * 1000
                val yearMonth = "${calendar.get(YEAR)}-${calendar.get(MONTH) + 1}"
                val coinTransactionList = dataMap.getOrPut(yearMonth) { arrayListOf() }
                coinTransactionList.add(it)
            }

            dataMap.forEach { item ->
                calendar.timeInMillis = item.value[0].iTime * 1000L
                val yearNum = calendar.get(YEAR)
                val monthNum = calendar.get(MONTH)
                // When a previous item is given, a group in the same year and month as its
                // time gets no header, so an appended page continues that section without a
                // repeated header.
                if (transactionVo == null) {
                    result.add(YearMonth(yearNum.toString(), (monthNum + 1).toString()))
                } else {
                    calendar.timeInMillis = transactionVo.time * 1000L
                    if (yearNum != calendar.get(YEAR) || monthNum != calendar.get(MONTH)) {
                        result.add(YearMonth(yearNum.toString(), (monthNum + 1).toString()))
                    }
                }
                // Each entity becomes its own row, filled by update.
                item.value.forEach {
                    result.add(TransactionItem().apply {
                        update(it)
                    })
                }
            }
        }
        return result
    }
}
