// Stands in for the app's server: the receive-money QR code and its history, sending balance to a bank card (transtobank), and split bills (recmoney*).
package com.dorvolor.server

import java.math.BigDecimal
import java.math.RoundingMode

/** One transfer of balance to a bank card; status 1 while the bank processes it, 2 when done. */
class BankTransfer(
    val id: String, val userId: String, val cardName: String, val cardNo: String, val bank: String?,
    val money: BigDecimal, val fee: BigDecimal, val tradeNo: String, val time: Long, var status: Int = 1
)

/** A split bill: each payer owes [share]; paid holds payer id -> when they paid; status 1 open, 2 all paid, 3 stopped. */
class SplitBill(
    val id: String, val creatorId: String, val share: BigDecimal, val payers: List<String>, val remark: String?,
    val groupId: String?, val groupName: String?, val time: Long, var status: Int = 1, val paid: HashMap<String, Long> = HashMap()
)

class ReceiptState {
    val splitBills = LinkedHashMap<String, SplitBill>()
    val bankTransfers = ArrayList<BankTransfer>()
    /** userId -> when the user last read the received-by-QR list (transfer/scanList.json). */
    val scanReadAt = HashMap<String, Long>()
}

/**
 * J55: user/moneyInfo.json and recmoney/getRecMoneyQrCode.json (the receive-money QR: a
 * "recMoney" link with the user's id and, if set, the amount, which the payer's scanner opens as a
 * "scan" transfer of TransferEndpoints), transfer/scanList.json (the scan transfers received) and
 * transfer/unReadAmount.json (how many arrived since that list was last read).
 * J56: transtobank/validBank.json (is the card number one a bank takes: 12-19 digits passing the
 * Luhn check), transtobank.json (POST: pays money plus the fee, rate percent with a minimum, from
 * the balance through [Money]; GET: the transfer as the result screen reads it).
 * J57: recmoney.json (POST: a split bill asking each chosen friend for the same share; GET: it with
 * who paid), recmoney/info.json, recmoney/list.json (made by me), recmoney/payList.json (made by me
 * or asking me), recmoney/pay.json (a payer pays their share to the creator through [Money]) and
 * recmoney/stop.json (the creator ends it).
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
        routes.get("user/moneyInfo.json") { call -> Reply.ok(linkedMapOf("charge_code" to call.server.qrText("app://recMoney?id=" + call.me().id))) }
        routes.get("recmoney/getRecMoneyQrCode.json") { call ->
            val money = Money.amount(call.param("money"))
            Reply.ok(linkedMapOf("charge_code" to call.server.qrText("app://recMoney?id=" + call.me().id + "&money=" + money.toPlainString())))
        }
        routes.get("transfer/scanList.json") { call ->
            val me = call.me()
            receipts(call.server).scanReadAt[me.id] = nowSeconds()
            val list = received(call.server, me.id).asReversed().map { t ->
                val from = call.state.users.byId(t.fromId)
                linkedMapOf("_id" to t.id, "itime" to t.createdAt, "money" to t.money.toPlainString(), "obj_uid" to t.fromId,
                    "remark" to t.remark, "u_avatar" to from?.avatar, "u_name" to from?.name)
            }
            val row = call.int("row", 20).coerceAtLeast(1)
            val page = call.int("page", 1).coerceAtLeast(1)
            Reply.ok(linkedMapOf("count" to list.size, "page" to maxOf(1, (list.size + row - 1) / row), "data" to list.drop((page - 1) * row).take(row)))
        }
        routes.get("transfer/unReadAmount.json") { call ->
            val me = call.me()
            val since = receipts(call.server).scanReadAt[me.id] ?: 0L
            Reply.ok(linkedMapOf("amount" to received(call.server, me.id).count { it.createdAt >= since }))
        }
        routes.get("transtobank/validBank.json") { call ->
            val ok = call.param("card_name").orEmpty().isNotBlank() && validCard(call.param("card_no").orEmpty())
            Reply.ok(linkedMapOf("is_correct" to if (ok) 1 else 0, "trans_bank_service_rate" to SERVICE_RATE, "type" to brand(call.param("card_no").orEmpty()),
                "trans_bank_max_sum" to MAX_SUM, "trans_bank_min_sum" to MIN_SUM, "trans_bank_service_min" to SERVICE_MIN))
        }
        routes.post("transtobank.json", handler = ::transferToBank)
        routes.post("recmoney.json") { call ->
            val me = call.me()
            val share = Money.amount(call.param("money"))
            val payers = com.google.gson.Gson().fromJson(call.param("obj_uid") ?: "[]", Array<String>::class.java).orEmpty().filter { it != me.id }.distinct()
            if (payers.isEmpty() || payers.any { call.state.users.byId(it) == null }) return@post Reply.fail(400, "Please choose who pays")
            Reply.ok(billMap(call, create(call.server, me.id, share, payers, call.param("remark"), call.param("group_id"), call.param("group_name"))))
        }
        routes.get("recmoney/info.json") { call -> Reply.ok(billMap(call, bill(call, call.required("id")))) }
        routes.get("recmoney.json") { call ->
            val bill = bill(call, call.required("id"))
            Reply.ok(linkedMapOf("detail" to billMap(call, bill), "list" to bill.payers.map { uid ->
                val u = call.state.users.byId(uid)
                linkedMapOf("uid" to uid, "u_name" to u?.name, "u_avatar" to u?.avatar, "status" to if (uid in bill.paid) 1 else 0, "u_pay_status" to if (uid in bill.paid) 1 else 0,
                    "money" to bill.share.toPlainString(), "u_pay_money" to bill.share.toPlainString(), "utime" to bill.paid[uid])
            }))
        }
        routes.get("recmoney/list.json") { call -> billPage(call) { it.creatorId == call.me().id } }
        routes.get("recmoney/payList.json") { call -> billPage(call) { it.creatorId == call.me().id || call.me().id in it.payers } }
        routes.post("recmoney/pay.json") { call ->
            val me = call.me()
            val bill = bill(call, call.required("req_id"))
            if (me.id !in bill.payers) return@post Reply.fail(400, "You don't have to pay")
            if (me.id in bill.paid) return@post Reply.fail(400, "Already paid")
            if (bill.status != 1) return@post Reply.fail(400, "This split bill has ended")
            Money.checkPassword(call, "pay_password")
            val entry = Money.debit(call.server, me, bill.share, Money.SPLIT_BILL_OUT, "Split bill", bill.creatorId, bill.id)
            Money.credit(call.server, call.state.users.byId(bill.creatorId)!!, bill.share, Money.SPLIT_BILL_IN, "Split bill", me.id, bill.id)
            bill.paid[me.id] = nowSeconds()
            if (bill.paid.size == bill.payers.size) bill.status = 2
            Reply.ok(linkedMapOf("_id" to bill.id, "money" to bill.share.toPlainString(), "trade_no" to entry.tradeNo, "pay_info" to null, "balance" to me.balance.toPlainString()))
        }
        routes.post("recmoney/stop.json") { call ->
            val bill = bill(call, call.required("id"))
            if (bill.creatorId != call.me().id) return@post Reply.fail(400, "Only its creator can stop it")
            if (bill.status == 1) bill.status = 3
            Reply.ok(linkedMapOf("status" to bill.status))
        }
        routes.get("transtobank.json") { call ->
            val me = call.me()
            val t = receipts(call.server).bankTransfers.firstOrNull { it.id == call.required("id") && it.userId == me.id } ?: return@get Reply.fail(400, "Transfer not found")
            Reply.ok(linkedMapOf("msg" to "", "create_time" to t.time, "id" to t.id, "update_time" to t.time, "money" to t.money.toPlainString(),
                "amount" to t.money.add(t.fee).toPlainString(), "finish_time" to if (t.status == 2) t.time else 0, "service_fee" to t.fee.toPlainString(),
                "service_rate" to SERVICE_RATE.toString(), "status" to t.status, "trade_no" to t.tradeNo, "uid" to me.id, "pay_info" to null))
        }
    }

    /** A split bill by [creatorId] asking each of [payers] for [share], as recmoney.json makes it (also a test hook). */
    fun create(server: StandInServer, creatorId: String, share: BigDecimal, payers: List<String>, remark: String?, groupId: String? = null, groupName: String? = null): SplitBill {
        val bill = SplitBill(Ids.objectId(), creatorId, share, payers, remark, groupId, groupName, nowSeconds())
        receipts(server).splitBills[bill.id] = bill
        return bill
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

    private fun bill(call: Call, id: String): SplitBill {
        val bill = receipts(call.server).splitBills[id] ?: throw Refusal(400, "Split bill not found")
        if (bill.creatorId != call.me().id && call.me().id !in bill.payers) throw Refusal(400, "Split bill not found")
        return bill
    }

    /** The bill as ReceiptEntity reads it, with the caller's own share and whether they paid (null when they don't pay). */
    private fun billMap(call: Call, bill: SplitBill): LinkedHashMap<String, Any?> {
        val me = call.me().id
        val creator = call.state.users.byId(bill.creatorId)
        val received = bill.share.multiply(BigDecimal(bill.paid.size))
        return linkedMapOf("_id" to bill.id, "uid" to bill.creatorId, "u_name" to creator?.name, "u_avatar" to creator?.avatar, "avatar" to creator?.avatar,
            "amount" to bill.payers.size, "received_amount" to bill.paid.size, "money" to bill.share.toPlainString(), "avg_money" to bill.share.toPlainString(),
            "rec_money" to bill.share.multiply(BigDecimal(bill.payers.size)).toPlainString(), "received_money" to received.toPlainString(),
            "surplus_money" to bill.share.multiply(BigDecimal(bill.payers.size - bill.paid.size)).toPlainString(), "remark" to bill.remark,
            "group_id" to bill.groupId, "group_name" to bill.groupName, "itime" to bill.time, "status" to bill.status,
            "u_pay_status" to if (me in bill.payers) (if (me in bill.paid) 1 else 0) else null, "u_pay_money" to if (me in bill.payers) bill.share.toPlainString() else null,
            "utime" to bill.paid[me])
    }

    private fun billPage(call: Call, keep: (SplitBill) -> Boolean): Reply {
        val list = receipts(call.server).splitBills.values.filter(keep).asReversed().map { billMap(call, it) }
        val row = call.int("row", 20).coerceAtLeast(1)
        val page = call.int("page", 1).coerceAtLeast(1)
        return Reply.ok(linkedMapOf("count" to list.size, "page" to maxOf(1, (list.size + row - 1) / row), "data" to list.drop((page - 1) * row).take(row)))
    }

    private fun received(server: StandInServer, userId: String): List<Transfer> =
        TransferEndpoints.transfers(server).byId.values.filter { it.toId == userId && it.type == "scan" && it.status == 2 }

    private fun validCard(number: String): Boolean {
        val digits = number.replace(" ", "")
        if (!Regex("\\d{12,19}").matches(digits)) return false
        val sum = digits.reversed().mapIndexed { i, c -> (c - '0').let { d -> if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d } }.sum()
        return sum % 10 == 0
    }

    private fun brand(number: String): Int = when (number.trim().firstOrNull()) { '5' -> 2; '6' -> 3; else -> 1 }
}
