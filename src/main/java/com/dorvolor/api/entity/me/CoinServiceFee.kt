/*
 * Holds a coin's fee settings; with no values given it is a zero ratio fee.
 */
package com.dorvolor.api.entity.me

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal
import java.math.RoundingMode

class CoinServiceFee(
    @SerializedName(value = "service_amount")
    val serviceAmount: String = "0",
    @SerializedName(value = "min_amount")
    val minAmount: String ="0",
    val type: Int = 0, // 0、按比例收取，1、按具体数字收取
) {
    /**
     * Type 1 returns serviceAmount unchanged. Otherwise it returns amount times serviceAmount,
     * rounded up at scale places (default 8), so "2" × "0.001" gives "0.002". No coin name is
     * appended.
     */
    fun getServiceFee(amount: String, scale:Int=8):String{
        return if (type == 1) {
            serviceAmount
        } else {
            val decimal =
                BigDecimal(serviceAmount)
            BigDecimal(amount).multiply(decimal).setScale(scale, RoundingMode.UP)
                .stripTrailingZeros().toPlainString()
        }
    }
}
