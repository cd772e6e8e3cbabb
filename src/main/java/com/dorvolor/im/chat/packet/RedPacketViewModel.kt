/*
 * Backs the red packet screens: it builds the summary item for one packet, pages through the
 * records under it, loads a year's history with its statistics, fetches or takes a single packet,
 * and sends a red packet message into a conversation. The detail and history loaders work with a
 * CounterState that the caller supplies and keeps between calls. After each successful page they
 * call setMax with the page count and then increment, and the limit checks use that state to stop
 * further requests. Detail results reach the screen through the Pagination callbacks set up by
 * onPage, while the other loaders emit into LiveData. The mutable statType field is read only by
 * the history loader, so it must be set before that call.
 */
package com.dorvolor.im.chat.packet

import android.app.Application
import android.content.Intent
import android.util.Log
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.dorvolor.api.Pagination
import com.dorvolor.api.entity.RedPacketEntity
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StConversationManager
import com.dorvolor.im.android.sdk.extension.sendRedPacket
import com.dorvolor.im.android.sdk.message.CurrencyType
import com.dorvolor.im.android.sdk.message.RedPacketMessage
import com.dorvolor.im.sdk.message.TmmConversation
import app.ApiResult
import app.PagingState
import app.crypto.CounterState
import app.repository.RepositoryProvider
import app.util.DeviceUtils
import app.chat.viewmodel.ApplicationViewModel
import app.chat.sendstatus.RedPacket
import app.language.LanguageHelper
import app.utils.TimeUtils
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RedPacketViewModel(application: Application) : ApplicationViewModel(application) {

    private val repository = RepositoryProvider.redPacketRepository

    /**
     * Read only by getRedPacketHistoryStatInfo, where 2 or 4 selects one pair of history endpoints
     * and any other value selects the other pair.
     */
    var statType = 1

    /**
     * The symbol or coin name used in the text depends on isCoin, but the RedPacket itself always
     * receives the entity's coinName, even for currency packets.
     */
    private fun createDetailItem(redPacketEntity: RedPacketEntity, self: Boolean,isCoin:Boolean): RedPacket {
        val coinName =
            if (isCoin) redPacketEntity.coinName else DeviceUtils.turkeyCurrencySymbol
        // A finished group packet shows the received count, the total amount and the formatted
        // completion time; the amount reads as money then name for coins (for example 10 followed
        // by the coin name) and as symbol then money for currency.
        val desc = if (redPacketEntity.isTakeFinish() && redPacketEntity.isGroup()) {
            val completeDurStr = TimeUtils.instance.formatDuration(redPacketEntity.completedDur)
            String.format(
                StringUtils.getString(R.string.string_red_packet_take_finish_desc),
                redPacketEntity.receivedAmount,
                if (isCoin) "${redPacketEntity.money} $coinName" else "$coinName ${redPacketEntity.money}",
                completeDurStr
            )
        } else {
            // Text for a packet that no one has taken uses only the amount and the name; once
            // someone has taken it, the received count comes before them.
            if (redPacketEntity.receivedAmount == 0) {
                if (isCoin) String.format(StringUtils.getString(R.string.string_red_packet_un_take), redPacketEntity.money,
                    coinName) else String.format(StringUtils.getString(R.string.string_red_packet_un_take), redPacketEntity.money,
                    coinName)
            } else {
                if (isCoin) String.format(StringUtils.getString(R.string.string_red_packet_take), redPacketEntity.receivedAmount, redPacketEntity.money,
                    coinName) else String.format(StringUtils.getString(R.string.string_red_packet_take),
                    redPacketEntity.receivedAmount,
                    redPacketEntity.money,
                    coinName)
            }
        }

        // Both are non-null asserted, so a missing sender name or avatar throws a
        // NullPointerException and ends the detail load before any callback runs.
        val sender = redPacketEntity.senderName!!
        val senderAvatar = redPacketEntity.senderAvatar!!
        // A null or empty remark falls back to the default best-wishes text.
        val redEnvelopeRemark = if (redPacketEntity.remark.isNullOrEmpty()) {
            StringUtils.getString(R.string.string_best_wishes)
        } else {
            redPacketEntity.remark!!
        }
        // The money and forecastPrice for the viewer stay null when the packet has no recInfo.
        val recInfo = redPacketEntity.recInfo
        val money = recInfo?.money
        val forecastPrice = redPacketEntity.recInfo?.forecastPrice

        val isGroup = redPacketEntity.isGroup()
        val coinNamePrice = redPacketEntity.coinName
        return RedPacket(sender, senderAvatar, redEnvelopeRemark, desc, money, forecastPrice, isGroup, self,coinNamePrice)
    }

    /**
     * On refresh the summary item goes at index 0 only if the info request succeeds; a failed
     * request just leaves it out. The request uses the caller's page argument, and pageHelper only
     * tracks the limit and the count.
     */
    fun getRedPacketDetails(
        refresh: Boolean,
        id: String,
        page: Int,
        self: Boolean,
        isGroup: Boolean,
        isCoin: Boolean,
        pageHelper: CounterState,
        onPage: Pagination<List<Any>>.() -> Unit
    ) = viewModelScope.launch {
        val list = arrayListOf<Any>()
        if (refresh) {
            val detail = repository.getRedPacketInfo(id,isCoin)
            if (detail is ApiResult.Success) {
                Log.d("fetch", "--------onSuccess---------->")
                val info = detail.value
                val redPacket = createDetailItem(info, self,isCoin)
                list.add(0, redPacket)
            }
        }

        // In this branch onRefresh gets the list even when the summary failed and it is empty.
        if (!isGroup && !self) {
            // no page follows the summary, so the list asks for none
            pageHelper.setNoMore()
            Pagination<List<Any>>().apply(onPage).onRefresh(list)
        } else {
            val pagination = viewModelScope.launch {
                Pagination<List<Any>>().apply(onPage).run {
                    // A load-more past the limit calls onEnd without any network request.
                    if (!refresh && pageHelper.isLimitReached()) {
                        onEnd()
                    } else {
                        // list holds no summary on load-more, so it carries only this page; a
                        // failed request passes an empty list to onLoadMore rather than reporting
                        // an error.
                        if (!refresh) {
                            val result = when (val detail =
                                repository.getRedPacketListOfSpending(id, page, isCoin = isCoin)) {
                                is ApiResult.Success -> {
                                    list.addAll(detail.value.pageData)
                                    // the next load-more asks for the page after this one, up to the last
                                    pageHelper.setMax(detail.value.page)
                                    pageHelper.increment()
                                    list
                                }

                                else -> arrayListOf()
                            }
                            onLoadMore(result)
                        } else {
                            // The counter is reset before the first page is requested. If the
                            // request fails, result is still the list, which may hold the summary:
                            // with the summary loaded and the page failed, onRefresh gets one
                            // item, and onEmpty runs only when both are missing.
                            pageHelper.reset()
                            val result = when (val detail =
                                repository.getRedPacketListOfSpending(id, page, isCoin = isCoin)) {
                                is ApiResult.Success -> {
                                    list.addAll(detail.value.pageData)
                                    // the next load-more asks for the page after this one, up to the last
                                    pageHelper.setMax(detail.value.page)
                                    pageHelper.increment()
                                    list
                                }

                                else -> list
                            }
                            if (result.isEmpty()) {
                                onEmpty()
                            } else {
                                onRefresh(result)
                            }
                        }
                    }
                }
            }
            pagination
        }
    }

    /**
     * Each call returns a new LiveData that emits one list: the year's stat object first, if it is
     * refreshed and fetched, followed by any history items. year defaults to the current calendar
     * year.
     */
    fun getRedPacketHistoryStatInfo(year: Int = Calendar.getInstance()[Calendar.YEAR], pageHelper: CounterState, refresh: Boolean,isCoin:Boolean) = liveData<List<Any>> {
        val list = arrayListOf<Any>()

        // pageHelper is not reset here on refresh, so the isFirst check below depends on the state
        // the caller left in it.
        if (refresh) {
            if (isCoin){
                val detail = repository.getRedPacketStatInfo(year,isCoin)
                if (detail is ApiResult.Success) {
                    Log.d("fetch", "--------onSuccess---------->")
                    list.add(detail.value)
                }
            }else{
                val detail = repository.getRedPacketStatInfo(year, false)
                if (detail is ApiResult.Success) {
                    Log.d("fetch", "--------onSuccess---------->")
                    list.add(detail.value)
                }
            }
        }
        // Once the counter has passed the known page count, the result is End and no request is
        // made.
        val pagingState = if (pageHelper.isExceeded()) {
            Log.d("fetch", "--------noPage---------->")
            PagingState.End()
        } else {
            try {
                // The request runs on the IO dispatcher; any exception thrown there becomes
                // Error(500, message) in the catch below.
                withContext(Dispatchers.IO) {
                    // Stat types 2 and 4 use a different pair of history endpoints
                    val data = when {
                        // With a type of 2 or 4, coin packets use getSentRedPacketHistory and
                        // currency packets use getRedPacketHistoryByRange. With any other type,
                        // currency packets use getRedPacketHistoryByStatus and coin packets use
                        // getReceivedRedPacketHistory.
                        statType == 2 || statType == 4 -> {
                            if (isCoin){
                                repository.getSentRedPacketHistory(year, pageHelper)
                            }else{
                                repository.getRedPacketHistoryByRange(year, pageHelper)
                            }
                        }
                        !isCoin -> repository.getRedPacketHistoryByStatus(year, pageHelper)
                        else -> repository.getReceivedRedPacketHistory(year, pageHelper)
                    }

                    val result = data.data
                    // A non-empty successful page records the page count, becomes Refresh on the
                    // counter's first page or LoadMore after it, and then advances the counter. A
                    // failed or empty reply becomes Empty on the first page and End with the
                    // server's code and msg after it.
                    if (data.isSuccess() && result != null && result.pageData.isNotEmpty()) {
                        pageHelper.setMax(result.page)
                        val state = if (pageHelper.isFirst()) {
                            Log.d("fetch", "--------Refresh---------->")
                            PagingState.Refresh(result.pageData)
                        } else {
                            Log.d("fetch", "--------LoadMore---------->")
                            PagingState.LoadMore(result.pageData)
                        }
                        pageHelper.increment()
                        state
                    } else if (pageHelper.isFirst()) {
                        PagingState.Empty()
                    } else {
                        PagingState.End(code = data.code, data.msg)
                    }
                }
            } catch (e: Exception) {
                Log.d("fetch", e.message ?: "")
                PagingState.Error(500, e.message ?: "")
            }
        }
        // Only Refresh and LoadMore add items. End, Empty and Error add nothing, and the state
        // itself is never emitted, so observers see only the list.
        if (pagingState is PagingState.Refresh) {
            list.addAll(pagingState.value)
        } else if (pagingState is PagingState.LoadMore) {
            list.addAll(pagingState.value)
        }
        emit(list)
    }

    /**
     * The raw ApiResult is emitted once, whether the request succeeded or failed.
     */
    fun getRedPacketInfo(id: String,isCoin:Boolean) = liveData {
        emit(repository.getRedPacketInfo(id,isCoin))
    }

    fun sendRedPacketMessage(toId: String, message: String, intent: Intent, conversation: TmmConversation) {
        viewModelScope.launch {
            // The stored language is a Java-serialized LanguageVo read back through
            // ObjectInputStream; when the key holds no bytes, language stays null.
            val byteArray = com.dorvolor.api.UserDataManager.getInstance().cachePrefs.decodeBytes("language")
            val language = byteArray?.let { java.io.ByteArrayInputStream(it) }?.use { byteArrayInputStream ->
                java.io.ObjectInputStream(byteArrayInputStream).use { objectInputStream ->
                    objectInputStream.readObject() as com.dorvolor.im.setting.LanguageVo
                }
            }
            // Resources in the language chosen in the app settings
            val resource = language?.let { LanguageHelper.INSTANCE.createLocalizedResources(Utils.getApp(), java.util.Locale(it.id, it.country)) }
            // Without a stored language or localized resources the title uses the app's default locale.
            val title = if (resource != null) {
                "[" + resource.getString(R.string.string_red_packet_title) + "]"
            } else {
                "[" + Utils.getApp().getString(R.string.string_red_packet_title) + "]"
            }

            // The packet's id, text and currency kind come from the intent extras. isCoin defaults
            // to false, and the conversation type defaults to the single-chat ordinal.
            val redId = intent.getStringExtra("redId")
            val text = intent.getStringExtra("text")
            val isCoin = intent.getBooleanExtra("isCoin", false)
            val conversationType = intent.getIntExtra("type", StConversationManager.getSingleTypeOrdinal())
            // The message's currency type comes from the isCoin extra: coin packets get COIN and
            // all others get CURRENCY.
            val payType = if (isCoin) CurrencyType.COIN.value else CurrencyType.CURRENCY.value
            val message = RedPacketMessage(redId, text, conversationType, currencyType = payType)
            // The title is sent in brackets with the message, in the stored language when one
            // could be loaded.
            sendRedPacket(conversation, title, message)
        }
    }

    /**
     * Each call builds a new LiveData that sends its own take request when observed and emits the
     * ApiResult as returned.
     */
    fun take(id: String,isCoin:Boolean) = liveData {
        emit(repository.takeRedPacket(id,isCoin))
    }
}
