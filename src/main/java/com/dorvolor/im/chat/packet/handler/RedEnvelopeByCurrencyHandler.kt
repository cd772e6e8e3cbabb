/*
 * Handles red packets paid in local currency: updateDisplay puts the device's currency symbol
 * before the amount and refuses amounts above maxMoneyDecimal, and getPageStateData fills the form
 * config. The maximum is only known after getConfig has loaded the app config off the main thread,
 * so getPageStateData must run before updateDisplay can enforce a limit. Every display call passes
 * an empty equivalent.
 */
package com.dorvolor.im.chat.packet.handler

import app.redpacket.input.InputFilterConfig
import app.util.DeviceUtils
import app.utils.DecimalInputFilter
import app.utils.RangeInputFilter
import app.utils.ToastHelper
import com.blankj.utilcode.util.Utils
import com.dorvolor.api.repository.RedPacketRepository
import com.dorvolor.im.R
import com.dorvolor.im.chat.packet.SendTypeResultVo
import com.dorvolor.im.utils.helper.AppConfigHelper
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RedEnvelopeByCurrencyHandler(
    private val isGroup: Boolean,
    id: String,
    override val redPacketRepository: RedPacketRepository
) : RedEnvelopeHandler<SendTypeResultVo>(redPacketRepository, id) {

    private val maxMoneyHint =
        Utils.getApp().resources.getString(R.string.string_no_more_than_max_money)

    /**
     * The symbol is read once when the handler is built and reused in every display string.
     */
    private val currencySymbol = DeviceUtils.getTurkeyCurrencySymbol()

    /**
     * This is assigned only in getConfig, and stays unset when the config cannot be loaded; no
     * maximum is checked then.
     */
    lateinit var maxMoneyDecimal: BigDecimal

    override fun updateDisplay(
        vo: SendTypeResultVo?,
        inputText: String,
        display: (String, String, String, Boolean) -> Unit
    ) {
        if (inputText.isEmpty()) {
            display("$currencySymbol 0.00", "", "", false)
        } else {
            val editDecimal = BigDecimal(inputText)
            if (::maxMoneyDecimal.isInitialized && editDecimal.compareTo(maxMoneyDecimal) == 1) {
                // The toast shows the limit without trailing zeros, so a maximum of 500.00 reads
                // 500.
                ToastHelper.instance.showToastText("$maxMoneyHint ${maxMoneyDecimal.stripTrailingZeros().toPlainString()}")
                // Passing true asks the caller to clear the field, and all three display texts are
                // empty.
                display("", "", "", true)
            } else {
                display(
                    "",
                    if (inputText.isEmpty()) "" else "$currencySymbol $inputText",
                    "",
                    false
                )
            }
        }
    }

    override suspend fun getPageStateData(decimals: Int): InputFilterConfig {
        val config = InputFilterConfig()
        // This initialises maxMoneyDecimal; until it has, updateDisplay checks no maximum.
        getConfig(config)
        config.remarkHint = getDefaultRemark()
        if (isGroup) {
            config.enabled = true
            val members = Utils.getApp().resources.getString(R.string.string_group_member_title)
            // Without a cached entity the count falls back to empty, so only the members label
            // remains.
            config.groupMemberCountText =
                "${AppConfigHelper.getInstance().getCachedEntity()?.randRedEnvMaxAmount ?: ""} $members"
        }
        return config
    }

    suspend  fun getConfig(config: InputFilterConfig) {
        // The config loads off the main thread. A null config or null limit leaves the form
        // without limits. Groups use randRedEnvMaxSum and one-to-one packets use otoRedEnvMaxSum.
        val maxMoney = withContext(Dispatchers.IO) {
            AppConfigHelper.getInstance().loadAppConfig()
        }?.let { if (isGroup) it.randRedEnvMaxSum else it.otoRedEnvMaxSum } ?: return
        // Group and one-to-one packets both get the range 1 to randRedEnvMaxAmount here, and the
        // !! throws if no entity is cached.
        config.filters = arrayOf(
            RangeInputFilter(1, AppConfigHelper.getInstance().getCachedEntity()!!.randRedEnvMaxAmount)
        )
        // Unlike the coin handler, this decimal filter keeps its own default digit count.
        config.extraFilters = arrayOf(
            DecimalInputFilter()
        )
        maxMoneyDecimal = BigDecimal(maxMoney)
        // defaultText uses the unstripped value, so 500.00 stays 500.00 here although the toast
        // shows 500.
        config.defaultText = maxMoneyDecimal.toString()
    }
}
