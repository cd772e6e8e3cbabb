// Stands in for the app's server: sending balance to a bank card (transtobank), from the receive-money page.
package com.dorvolor.server

import java.math.BigDecimal
import java.math.RoundingMode

/** One transfer of balance to a bank card; status 1 while the bank processes it, 2 when done. */
class BankTransfer(
    val id: String, val userId: String, val cardName: String, val cardNo: String, val bank: String?,
    val money: BigDecimal, val fee: BigDecimal, val tradeNo: String, val time: Long, var status: Int = 1
)

class ReceiptState {
    val bankTransfers = ArrayList<BankTransfer>()
}

/**
 * J56: transtobank/validBank.json (is the card number one a bank takes: 12-19 digits passing the
 * Luhn check), transtobank.json (POST: pays money plus the fee, rate percent with a minimum, from
 * the balance through [Money]; GET: the transfer as the result screen reads it).
 */
object ReceiptEndpoints {
    /** The fee in percent of the money, at least [SERVICE_MIN]; money per transfer within MIN_SUM..MAX_SUM. */
    const val SERVICE_RATE = 0.1f
    const val SERVICE_MIN = "0.10"
    const val MIN_SUM = "1"
    const val MAX_SUM = "50000"

    /** The receipt state of this server. */
    fun receipts(server: StandInServer): ReceiptState = server.areaState(this) { ReceiptState() }

    fun register(routes: Routes) {
        routes.get("transtobank/validBank.json") { call ->
            val ok = call.param("card_name").orEmpty().isNotBlank() && validCard(call.param("card_no").orEmpty())
            Reply.ok(linkedMapOf("is_correct" to if (ok) 1 else 0, "trans_bank_service_rate" to SERVICE_RATE, "type" to brand(call.param("card_no").orEmpty()),
                "trans_bank_max_sum" to MAX_SUM, "trans_bank_min_sum" to MIN_SUM, "trans_bank_service_min" to SERVICE_MIN))
        }
        routes.post("transtobank.json", handler = ::transferToBank)
        routes.get("transtobank.json") { call ->
            val me = call.me()
            val t = receipts(call.server).bankTransfers.firstOrNull { it.id == call.required("id") && it.userId == me.id } ?: return@get Reply.fail(400, "Transfer not found")
            Reply.ok(linkedMapOf("msg" to "", "create_time" to t.time, "id" to t.id, "update_time" to t.time, "money" to t.money.toPlainString(),
                "amount" to t.money.add(t.fee).toPlainString(), "finish_time" to if (t.status == 2) t.time else 0, "service_fee" to t.fee.toPlainString(),
                "service_rate" to SERVICE_RATE.toString(), "status" to t.status, "trade_no" to t.tradeNo, "uid" to me.id, "pay_info" to null))
        }
    }

    private fun transferToBank(call: Call): Reply {
        val me = call.me()
        val name = call.required("card_name")
        val cardNo = call.required("card_no").replace(" ", "")
        if (!validCard(cardNo)) return Reply.fail(400, "Invalid card number")
        val money = Money.amount(call.param("money"))
        if (money < BigDecimal(MIN_SUM) || money > BigDecimal(MAX_SUM)) return Reply.fail(400, "Amount out of range")
        val fee = money.multiply(BigDecimal(SERVICE_RATE.toString())).divide(BigDecimal(100)).max(BigDecimal(SERVICE_MIN)).setScale(2, RoundingMode.HALF_UP)
        val id = Ids.objectId()
        val entry = Money.pay(call, money.add(fee), Money.WITHDRAW, "Transfer to bank card " + cardNo.takeLast(4), refId = id)
        val t = BankTransfer(id, me.id, name, cardNo, call.param("card_bank"), money, fee, entry.tradeNo, nowSeconds())
        receipts(call.server).bankTransfers.add(t)
        return Reply.ok(linkedMapOf("id" to t.id, "status" to t.status, "balance" to me.balance.toPlainString(), "pay_info" to null))
    }

    private fun validCard(number: String): Boolean {
        val digits = number.replace(" ", "")
        if (!Regex("\\d{12,19}").matches(digits)) return false
        val sum = digits.reversed().mapIndexed { i, c -> (c - '0').let { d -> if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d } }.sum()
        return sum % 10 == 0
    }

    private fun brand(number: String): Int = if (number.trim().startsWith("6")) 3 else 1
}
