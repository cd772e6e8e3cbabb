// Stands in for the app's server: transfers to a friend (TransferApi transfer.json, transfer/chat.json, transfer/receive.json), moved through Money.
package com.dorvolor.server

import java.math.BigDecimal

/** A transfer: status 1 waiting for the receiver, 2 received, -1 timed out (the money went back). */
class Transfer(val id: String, val fromId: String, val toId: String, val money: BigDecimal, val remark: String, val type: String, val createdAt: Long) {
    var status = 1
    var receivedAt: Long? = null
}

/**
 * - transfer.json (money, obj_uid, remark, pay_pwd, pay_way, type): up to transferMaxSum to another
 *   user, paid from the balance with the payment password (Money.pay). type "chat" waits for the
 *   receiver to accept it (within [Transfers.lifeSeconds], else it goes back); "scan" (a receive-money
 *   QR) is credited at once. pay_way "bank" (bid of one of the user's cards) goes to the card gateway:
 *   the answer carries pay_info and nothing moves. The answer: id, status, balance (the payer's).
 * - transfer/chat.json (id): the transfer's id and status, for its payer or receiver.
 * - transfer/receive.json (id): the receiver takes a waiting transfer into the balance.
 */
object TransferEndpoints {
    class Transfers {
        val byId = LinkedHashMap<String, Transfer>()
        /** How long a chat transfer waits for the receiver. */
        var lifeSeconds: Long = 24L * 3600
    }

    fun transfers(server: StandInServer): Transfers = server.areaState(this) { Transfers() }

    fun register(routes: Routes) {
        routes.post("transfer.json", handler = ::transfer)
        routes.get("transfer/chat.json") { call -> Reply.ok(view(call, mine(call))) }
        routes.post("transfer/receive.json") { call ->
            val transfer = mine(call)
            when {
                transfer.toId != call.me().id -> throw Refusal(400, "This transfer is not for you")
                transfer.status == 2 -> throw Refusal(400, "This transfer has already been received")
                transfer.status == -1 -> throw Refusal(400, "This transfer has expired")
            }
            Money.credit(call.server, call.me(), transfer.money, Money.TRANSFER_IN, "Transfer", transfer.fromId, transfer.id)
            transfer.status = 2
            transfer.receivedAt = nowSeconds()
            Reply.ok(view(call, transfer))
        }
    }

    private fun transfer(call: Call): Reply {
        val me = call.me()
        val money = Money.amount(call.param("money"))
        val to = call.state.users.byId(call.required("obj_uid"))
        if (to == null || to.id == me.id) throw Refusal(400, "No such receiver")
        if (money > BigDecimal(call.settings.transferMaxSum)) throw Refusal(400, "The amount is over ${call.settings.transferMaxSum}")
        val type = call.param("type") ?: "chat"
        val transfer = Transfer(Ids.objectId(), me.id, to.id, money, call.param("remark")?.trim() ?: "", type, nowSeconds())
        if (call.param("pay_way") == "bank") {
            val card = me.bankCards.firstOrNull { it.id == call.param("bid") } ?: throw Refusal(400, "No such bank card")
            Money.checkPassword(call)
            return Reply.ok(linkedMapOf("id" to transfer.id, "status" to 1, "balance" to me.balance.toPlainString(), "pay_info" to linkedMapOf(
                "url" to call.server.baseUrl + "pay/gateway?order=" + transfer.id, "ext" to "card=" + card.id + "&money=" + money.toPlainString())))
        }
        if (type == "scan") {
            Money.pay(call, money, Money.QR_TRANSFER_OUT, "Transfer", to.id, transfer.id)
            Money.credit(call.server, to, money, Money.QR_TRANSFER_IN, "Transfer", me.id, transfer.id)
            transfer.status = 2
            transfer.receivedAt = transfer.createdAt
        } else {
            Money.pay(call, money, Money.TRANSFER_OUT, "Transfer", to.id, transfer.id)
        }
        transfers(call.server).byId[transfer.id] = transfer
        return Reply.ok(view(call, transfer))
    }

    /**
     * Another person transfers money in a chat from their own device (its payment password already
     * checked there), waiting for the receiver. Test hook; call under synchronized(server.state).
     */
    fun sendAs(server: StandInServer, fromId: String, toId: String, money: String): Transfer {
        val from = server.state.users.byId(fromId) ?: throw Refusal(400, "No such user")
        if (server.state.users.byId(toId) == null || toId == fromId) throw Refusal(400, "No such receiver")
        val transfer = Transfer(Ids.objectId(), fromId, toId, Money.amount(money), "", "chat", nowSeconds())
        Money.debit(server, from, transfer.money, Money.TRANSFER_OUT, "Transfer", toId, transfer.id)
        transfers(server).byId[transfer.id] = transfer
        return transfer
    }

    /** The transfer of the call's id, when the caller paid or receives it; a timed-out one has gone back. */
    private fun mine(call: Call): Transfer {
        val me = call.me().id
        val transfer = transfers(call.server).byId[call.required("id")]?.takeIf { it.fromId == me || it.toId == me }
            ?: throw Refusal(404, "No such transfer")
        if (transfer.status == 1 && nowSeconds() - transfer.createdAt >= transfers(call.server).lifeSeconds) {
            transfer.status = -1
            call.state.users.byId(transfer.fromId)?.let {
                Money.credit(call.server, it, transfer.money, Money.TRANSFER_REFUND, "Transfer refund", transfer.toId, transfer.id)
            }
        }
        return transfer
    }

    private fun view(call: Call, transfer: Transfer): Map<String, Any?> =
        linkedMapOf("id" to transfer.id, "status" to transfer.status, "balance" to call.me().balance.toPlainString(), "pay_info" to null)
}
