// Stands in for the app's server: the wallet (payment password, bank cards, top-up and withdraw orders, the bills), through Money.
package com.dorvolor.server

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** A top-up (kind 5) or withdraw (kind 7) order (TopUpAndWithdrawResultEntity). */
class MoneyOrder(
    val id: String,
    val userId: String,
    val kind: Int,
    val cardId: String,
    /** What the person asked for: paid in (top-up) or taken from the balance (withdraw). */
    val money: BigDecimal,
    /** What reaches the other side: money less the fee. */
    val amount: BigDecimal,
    val fee: BigDecimal,
    val ratePercent: BigDecimal,
    val createdAt: Long,
    val tradeNo: String
) {
    /** Top-up: 0 unpaid, 1 paid. Withdraw: 0 the bank is processing, 1 done. */
    var status: Int = 0
    var finishedAt: Long = 0
}

/**
 * J49-J53: user/setPayPwd|changePayPwd|resetPayPwd|validPayPwd.json, captcha/valid.json,
 * bank/list.json, bank.json (GET one, POST bind), bank/delete.json, withdraw/fee.json,
 * recharge.json, withdraw.json (POST, GET), bill/balanceList|walletList|walletStat.json, bill.json,
 * and pay/gateway.json, the third-party payment page a top-up's pay_info points at: a plain
 * stand-in that answers unpaid, so a top-up moves no money.
 */
object WalletEndpoints {
    /** The withdraw fee: a percentage of the amount, at least the minimum; and the amounts allowed. */
    @Volatile var withdrawRatePercent: BigDecimal = BigDecimal("0.50")
    @Volatile var withdrawFeeMin: BigDecimal = User.money("1")
    @Volatile var withdrawMinSum: BigDecimal = User.money("2")
    @Volatile var withdrawMaxSum: BigDecimal = User.money("50000")

    private class Orders {
        val list = ArrayList<MoneyOrder>()
    }

    private fun orders(server: StandInServer): Orders = server.areaState(this) { Orders() }

    /** The orders of a user (also what a test reads), oldest first. */
    fun ordersOf(server: StandInServer, userId: String): List<MoneyOrder> = orders(server).list.filter { it.userId == userId }

    fun register(routes: Routes) {
        routes.post("user/setPayPwd.json") { call ->
            val me = call.me()
            if (me.payPasswordHash != null) return@post Reply.fail(400, "Payment password already set")
            Money.setPassword(me, newPassword(call))
            Reply.ok(null, "Payment password set")
        }
        routes.post("user/changePayPwd.json") { call ->
            val me = call.me()
            val pwd = newPassword(call)
            Money.checkPassword(me, call.param("old_pwd"))
            Money.setPassword(me, pwd)
            Reply.ok(null, "Payment password changed")
        }
        routes.post("user/resetPayPwd.json") { call ->
            val me = call.me()
            val pwd = newPassword(call)
            if (!call.state.smsCodes.consume(me.phonePrefix, me.phone, FIND_PAY_PWD, call.required("captcha"))) {
                return@post Reply.fail(400, "Incorrect or expired verification code")
            }
            Money.setPassword(me, pwd)
            Reply.ok(null, "Payment password reset")
        }
        routes.post("user/validPayPwd.json") { call ->
            Reply.ok(mapOf("is_correct" to Money.passwordMatches(call.me(), call.param("pwd"))))
        }
        routes.post("captcha/valid.json") { call ->
            val me = call.me()
            val sent = call.state.smsCodes.last(me.phonePrefix, me.phone, call.required("act"))
            val fresh = sent != null && nowSeconds() - sent.sentAt <= call.settings.smsCodeLifeSeconds
            Reply.ok(mapOf("is_correct" to (fresh && sent!!.code == call.required("code"))))
        }

        routes.get("bank/list.json") { call -> Reply.ok(call.me().bankCards.map { card(call.me(), it) }) }
        routes.get("bank.json") { call -> Reply.ok(card(call.me(), cardOf(call.me(), call.required("id")))) }
        routes.post("bank.json", handler = ::bindCard)
        routes.post("bank/delete.json") { call ->
            val me = call.me()
            val card = cardOf(me, call.required("id"))
            Money.checkPassword(call)
            me.bankCards.remove(card)
            Reply.ok(null, "Card removed")
        }

        routes.get("withdraw/fee.json") { call ->
            Reply.ok(
                linkedMapOf(
                    "withdraw_service_rate" to withdrawRatePercent,
                    "withdraw_service_min" to withdrawFeeMin,
                    "withdraw_max_sum" to withdrawMaxSum,
                    "withdraw_min_sum" to withdrawMinSum,
                    "service_fee" to call.param("money")?.trim()?.toBigDecimalOrNull()?.let { fee(it).toPlainString() }
                )
            )
        }
        routes.post("recharge.json", handler = ::topUp)
        routes.post("withdraw.json", handler = ::withdraw)
        routes.get("withdraw.json") { call ->
            val order = orders(call.server).list.firstOrNull { it.id == call.required("id") && it.userId == call.me().id && it.kind == 7 }
                ?: return@get Reply.fail(400, "Order not found")
            Reply.ok(order(call, order))
        }
        routes.get("pay/gateway.json", needsUser = false, signed = false) { call ->
            val order = orders(call.server).list.firstOrNull { it.id == call.param("id") }
            Reply.Plain(mapOf("id" to order?.id, "paid" to false, "status" to "unpaid"))
        }

        routes.get("bill/balanceList.json") { call -> page(call, Money.entries(call.server, call.me().id)) }
        routes.get("bill/walletList.json") { call ->
            val month = month(call)
            page(call, Money.entries(call.server, call.me().id).filter { monthOf(it.time) == month })
        }
        routes.get("bill/walletStat.json") { call ->
            val month = month(call)
            val entries = Money.entries(call.server, call.me().id).filter { monthOf(it.time) == month }
            val total = { out: Boolean -> entries.filter { (it.act < 0) == out }.fold(User.money("0")) { sum, e -> sum.add(e.amount) } }
            Reply.ok(linkedMapOf("in" to total(false).toPlainString(), "out" to total(true).toPlainString(), "balance" to call.me().balance.toPlainString()))
        }
        routes.get("bill.json") { call ->
            val entry = Money.entry(call.server, call.me().id, call.required("id")) ?: return@get Reply.fail(400, "Record not found")
            Reply.ok(bill(entry))
        }
    }

    private const val FIND_PAY_PWD = "find_pay_pwd"

    /** pwd and re_pwd: the two entries of the new password, which must be the same. */
    private fun newPassword(call: Call): String {
        val pwd = call.required("pwd")
        if (!pwd.equals(call.required("re_pwd"), ignoreCase = true)) throw Refusal(400, "The two passwords differ")
        return pwd
    }

    private fun cardOf(me: User, id: String): BankCard = me.bankCards.firstOrNull { it.id == id } ?: throw Refusal(400, "Card not found")

    /** BankCardEntity; the security code is never kept nor given back. */
    private fun card(me: User, card: BankCard): Map<String, Any?> = linkedMapOf(
        "_id" to card.id,
        "uid" to me.id,
        "type" to card.type,
        "name" to card.holder,
        "number" to card.cardNumber,
        "expire_year" to card.expireYear,
        "expire_month" to card.expireMonth,
        "itime" to card.createdAt,
        "utime" to card.createdAt
    )

    /**
     * type 1-3, the holder's name, a number of 12 to 19 digits (spaces allowed) passing the Luhn
     * check, a security code of 3 or 4 digits, an expiry month not past; the payment password.
     */
    private fun bindCard(call: Call): Reply {
        val me = call.me()
        val type = call.requiredInt("type")
        if (type !in 1..3) return Reply.fail(400, "Unknown card type")
        val holder = call.required("name")
        val number = call.required("number").replace(" ", "")
        if (!Regex("\\d{12,19}").matches(number) || !luhn(number)) return Reply.fail(400, "Invalid card number")
        if (!Regex("\\d{3,4}").matches(call.param("security_code")?.trim().orEmpty())) return Reply.fail(400, "Invalid security code")
        val year = call.param("expire_year")?.trim()?.toIntOrNull()
        val monthNo = call.param("expire_month")?.trim()?.toIntOrNull()
        if (year == null || monthNo == null || monthNo !in 1..12) return Reply.fail(400, "Invalid expiration date")
        val now = java.time.YearMonth.now()
        if (java.time.YearMonth.of(year, monthNo) < now) return Reply.fail(400, "The card has expired")
        Money.checkPassword(call)
        if (me.bankCards.any { it.cardNumber == number }) return Reply.fail(400, "Card already bound")
        val card = BankCard(Ids.objectId(), number, listOf("VISA", "MASTER", "DISCOVER")[type - 1])
        card.type = type
        card.holder = holder
        card.expireYear = year.toString()
        card.expireMonth = String.format("%02d", monthNo)
        me.bankCards.add(card)
        return Reply.ok(card(me, card), "Card bound")
    }

    private fun luhn(number: String): Boolean = number.reversed().mapIndexed { i, c ->
        val d = c - '0'
        if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
    }.sum() % 10 == 0

    /** The fee of withdrawing money: the rate's share, at least the minimum, to the cent. */
    fun fee(money: BigDecimal): BigDecimal =
        money.multiply(withdrawRatePercent).divide(BigDecimal(100), 2, RoundingMode.HALF_UP).max(withdrawFeeMin)

    /** A top-up order from one of the person's cards, to be paid on the payment page; no money moves here. */
    private fun topUp(call: Call): Reply {
        val me = call.me()
        val money = Money.amount(call.param("money"))
        val card = cardOf(me, call.required("bid"))
        val order = newOrder(me, 5, card, money, money, User.money("0"), BigDecimal.ZERO)
        orders(call.server).list.add(order)
        return Reply.ok(order(call, order), "Order created")
    }

    /** Takes money from the balance (Money.debit, kind -5) to one of the person's cards; the card gets money less the fee. */
    private fun withdraw(call: Call): Reply {
        val me = call.me()
        val money = Money.amount(call.param("money"))
        val card = cardOf(me, call.required("bid"))
        if (money < withdrawMinSum || money > withdrawMaxSum) {
            return Reply.fail(400, "Withdraw between ${withdrawMinSum.toPlainString()} and ${withdrawMaxSum.toPlainString()}")
        }
        val fee = fee(money)
        if (fee >= money) return Reply.fail(400, "The amount does not cover the fee")
        val order = newOrder(me, 7, card, money, money.subtract(fee), fee, withdrawRatePercent)
        Money.debit(call.server, me, money, Money.WITHDRAW, "Withdraw to ${card.bankName} (${card.cardNumber.takeLast(4)})", null, order.id)
        orders(call.server).list.add(order)
        return Reply.ok(order(call, order), "Withdrawal submitted")
    }

    private fun newOrder(me: User, kind: Int, card: BankCard, money: BigDecimal, amount: BigDecimal, fee: BigDecimal, rate: BigDecimal): MoneyOrder {
        val now = nowSeconds()
        return MoneyOrder(Ids.objectId(), me.id, kind, card.id, money, amount, fee, rate, now, "W" + now + Ids.digits(8))
    }

    private fun order(call: Call, o: MoneyOrder): Map<String, Any?> = linkedMapOf(
        "id" to o.id,
        "uid" to o.userId,
        "money" to o.money.toPlainString(),
        "amount" to o.amount.toPlainString(),
        "service_fee" to o.fee.toPlainString(),
        "service_rate" to o.ratePercent.toPlainString(),
        "status" to o.status,
        "trade_no" to o.tradeNo,
        "create_time" to o.createdAt,
        "update_time" to o.createdAt,
        "finish_time" to o.finishedAt,
        "msg" to null,
        "pay_info" to if (o.kind == 5) mapOf("url" to call.server.baseUrl + "pay/gateway.json?id=" + o.id, "ext" to null) else null
    )

    /** BillingDetailsEntity of one ledger entry. */
    private fun bill(e: LedgerEntry): Map<String, Any?> = linkedMapOf(
        "_id" to e.id,
        "act" to e.act,
        "money" to e.amount.toPlainString(),
        "balance" to e.balance.toPlainString(),
        "title" to e.title,
        "trade_no" to e.tradeNo,
        "itime" to e.time
    )

    private fun page(call: Call, entries: List<LedgerEntry>): Reply {
        val page = call.int("page", 1).coerceAtLeast(1)
        val row = call.int("row", 20).coerceAtLeast(1)
        return Reply.ok(linkedMapOf("count" to entries.size, "page" to maxOf(1, (entries.size + row - 1) / row),
            "data" to entries.drop((page - 1) * row).take(row).map(::bill)))
    }

    private val monthFormat = DateTimeFormatter.ofPattern("yyyyMM")

    /** "202612" (the app sends "2026-12" less its hyphen); empty: this month. */
    private fun month(call: Call): String {
        val text = call.param("month")?.trim()?.replace("-", "").orEmpty()
        if (text.isEmpty()) return monthOf(nowSeconds())
        if (!Regex("\\d{6}").matches(text)) throw Refusal(400, "Invalid month")
        return text
    }

    private fun monthOf(seconds: Long): String = monthFormat.format(Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()))
}
