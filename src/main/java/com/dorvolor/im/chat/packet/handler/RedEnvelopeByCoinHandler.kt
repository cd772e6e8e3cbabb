/*
 * Turns the typed amount of a coin-type red packet into display values and builds its input form.
 * updateDisplay checks the amount against the group or one-to-one limit in the send-type data.
 * Through the display callback it reports the centre text, the amount with the send-type name, the
 * value equivalent and whether to clear the field. getPageStateData returns the form's filters,
 * remark and group member text.
 */
package com.dorvolor.im.chat.packet.handler

import app.redpacket.input.InputFilterConfig
import app.utils.DecimalInputFilter
import app.utils.RangeInputFilter
import app.utils.ToastHelper
import com.blankj.utilcode.util.Utils
import com.dorvolor.api.repository.RedPacketRepository
import com.dorvolor.im.R
import com.dorvolor.im.chat.packet.SendTypeResultVo
import com.dorvolor.im.utils.helper.AppConfigHelper
import java.math.BigDecimal

class RedEnvelopeByCoinHandler(
    private val isGroup: Boolean,
    id: String,
    override val redPacketRepository: RedPacketRepository
) : RedEnvelopeHandler<SendTypeResultVo>(redPacketRepository, id) {
    private val maxMoneyHint =
        Utils.getApp().resources.getString(R.string.string_no_more_than_max_money)
    private val minMoneyHint =
        Utils.getApp().resources.getString(R.string.string_more_than_min_money)

    override fun updateDisplay(
        vo: SendTypeResultVo?,
        inputText: String,
        display: (String, String, String, Boolean) -> Unit
    ) {
        if (inputText.isEmpty()) {
            display("0.00 ${vo?.sendTypeName}", "", "0.00", false)
        } else {

            // With no vo or no limit the maximum is zero, so any amount above zero is refused.
            val maxMoneyDecimal = BigDecimal(
                (if (isGroup) vo?.randRedMaxLimit else vo?.p2pRedMaxLimit) ?: "0.00000000"
            )
            val editDecimal = BigDecimal(inputText)

            // Only a strictly greater amount is refused: input 5 against a limit of 3 shows the
            // toast and clears the field, while 3 passes.
            if (editDecimal.compareTo(maxMoneyDecimal) == 1) {
                ToastHelper.instance.showToastText("$maxMoneyHint $maxMoneyDecimal")
                display("", "", "0.00", true)
            }
            else {
                if (vo?.money?.value != null) {
                    // The equivalent is the amount times money.value with trailing zeros dropped:
                    // 2.5 times 1.20 gives 3.000, shown as 3. A zero amount such as 0.00 is echoed
                    // as typed.
                    display(
                        "",
                        if (inputText.isEmpty()) "" else "$inputText ${vo.sendTypeName}",
                        if (editDecimal.compareTo(BigDecimal.ZERO) == 0) inputText else editDecimal.multiply(
                            BigDecimal(vo.money?.value)
                        ).stripTrailingZeros().toPlainString(),
                        false
                    )
                } else {
                    display(
                        "",
                        if (inputText.isEmpty()) "" else "$inputText ${vo?.sendTypeName}",
                        "",
                        false
                    )
                }
            }
        }
    }

    override suspend fun getPageStateData(decimals: Int): InputFilterConfig {
        val config = InputFilterConfig()
        config.remarkHint = getDefaultRemark()
        // The !! needs AppConfigHelper to hold a cached entity, or this throws; the range runs
        // from 1 to randRedEnvMaxAmount.
        config.filters = arrayOf(
            RangeInputFilter(1, AppConfigHelper.getInstance().getCachedEntity()!!.randRedEnvMaxAmount)
        )

        val decimalInputFilter = DecimalInputFilter()
        // Typed decimal places are limited to the caller's count, which is 5 by default.
        decimalInputFilter.decimalDigits = decimals

        config.extraFilters = arrayOf(decimalInputFilter)

        if (isGroup) {
            config.enabled = true
            val members = Utils.getApp().resources.getString(R.string.string_group_member_title)
            config.groupMemberCountText =
                "${AppConfigHelper.getInstance().getCachedEntity()!!.randRedEnvMaxAmount} $members"
        }
        return config
    }
}
