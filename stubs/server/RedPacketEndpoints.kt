// Stands in for the app's server: red packets (RedPacketApi envelope/*.json and copywriting.json), paid and opened through Money.
package com.dorvolor.server

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar
import java.util.Random

/** One take of a packet: who opened it, what they got. */
class RedPacketTake(val id: String, val userId: String, val money: BigDecimal, val time: Long, val tradeNo: String)

/**
 * A red packet: type 1 to one person (targetId a user), 2 to a group (targetId a group), its money
 * split at sending into [shares] (one share for type 1, random shares of at least 0.01 for a group).
 * It ends [expiresAt]; what is left then goes back to the sender once.
 */
class RedPacket(
    val id: String, val senderId: String, val type: Int, val targetId: String, val money: BigDecimal,
    val count: Int, val remark: String, val createdAt: Long, val expiresAt: Long, val tradeNo: String,
    val shares: MutableList<BigDecimal>,
    /** The coin a coin packet is paid in (CoinEndpoints' holdings), null for money. */
    val coinId: String? = null
) {
    val takes = ArrayList<RedPacketTake>()
    var refunded = false
    val received: BigDecimal get() = takes.fold(BigDecimal.ZERO.setScale(2)) { sum, take -> sum.add(take.money) }
    val finished: Boolean get() = takes.size >= count
    /** 1 still being taken, 2 taken to the end, -1 expired before that. */
    fun status(now: Long = nowSeconds()): Int = if (finished) 2 else if (now >= expiresAt) -1 else 1
    /** The take with the most money, once all are taken (the best luck). */
    fun luckiest(): RedPacketTake? = if (type == 2 && finished) takes.maxByOrNull { it.money } else null
}

/**
 * - envelope/sendOneToOne.json (money, obj_id, remark, pay_pwd, pay_way): up to otoRedEnvMaxSum, to
 *   another user; envelope/sendGroup.json (money, amount, obj_id ...): a group the sender is in,
 *   amount shares (1..randRedEnvMaxAmount) of at least 0.01 each, money up to randRedEnvMaxSum. Paid
 *   from the balance with the payment password (Money.pay); the answer's balance is the payer's
 *   balance after it. pay_way "bank" (with the bid of one of the user's cards) goes to the card
 *   gateway instead: the packet waits unpaid and the answer carries its pay_info.
 * - envelope.json (id): the packet as the caller sees it (is_rec, rec_info: their take);
 *   envelope/open.json (id): the receiver (1:1) or a member who has not taken one (group) takes the
 *   next share, credited to their balance; envelope/list.json (rid, page, row): the takes.
 * - envelope/inList.json, outList.json, statInfo.json (year): what the caller took and sent.
 * - copywriting.json: the default remark (settings.redEnvRemark).
 * - pay/gateway (order): the card gateway of pay_info (red packets and transfers), a stand-in that answers unpaid.
 * - coin/envelope/...: the same for coin packets (coin_id), paid from and taken into the user's coin
 *   holdings (CoinEndpoints.debit / credit), up to the coin's p2p / random maximum, shares of at
 *   least the coin's smallest unit; the payment password is checked the same way.
 */
object RedPacketEndpoints {
    class Packets {
        val byId = LinkedHashMap<String, RedPacket>()
        /** Packets waiting for the card gateway, not sent yet. */
        val unpaid = HashMap<String, RedPacket>()
        val random = Random()
    }

    fun packets(server: StandInServer): Packets = server.areaState(this) { Packets() }

    fun register(routes: Routes) {
        envelopes(routes, "", false)
        envelopes(routes, "coin/", true)
        routes.get("copywriting.json") { call ->
            Reply.ok(linkedMapOf("re" to call.settings.redEnvRemark, "urls" to emptyList<String>(), "language" to call.me().language))
        }
        // The card gateway that pay_info points at (PayResultHandlerActivity opens it): a plain stand-in
        // billing service that takes no card payment here, so every order stays unpaid.
        routes.get("pay/gateway", needsUser = false, signed = false) { call -> Reply.Plain(mapOf("order" to call.param("order"), "status" to "unpaid")) }
        routes.post("pay/gateway", needsUser = false, signed = false) { call -> Reply.Plain(mapOf("order" to call.param("order"), "status" to "unpaid")) }
    }

    /** The envelope routes under [prefix], for coin packets or money packets. */
    private fun envelopes(routes: Routes, prefix: String, coin: Boolean) {
        routes.post(prefix + "envelope/sendOneToOne.json") { call -> send(call, 1) }
        routes.post(prefix + "envelope/sendGroup.json") { call -> send(call, 2) }
        routes.get(prefix + "envelope.json") { call -> Reply.ok(view(call.server, visible(call), call.me().id)) }
        routes.post(prefix + "envelope/open.json", handler = ::open)
        routes.get(prefix + "envelope/list.json") { call ->
            val packet = visible(call, "rid")
            page(call, packet.takes.reversed().map { takeView(call.server, packet, it) })
        }
        routes.get(prefix + "envelope/inList.json") { call ->
            val me = call.me().id
            val year = call.requiredInt("year")
            val taken = packets(call.server).byId.values.filter { (it.coinId != null) == coin }.flatMap { p -> p.takes.filter { it.userId == me }.map { p to it } }
                .filter { yearOf(it.second.time) == year }.sortedByDescending { it.second.time }
            page(call, taken.map { (p, take) ->
                linkedMapOf("_id" to p.id, "itime" to take.time, "money" to take.money.toPlainString(), "amount" to p.count,
                    "type" to p.type, "status" to p.status(), "is_luck" to if (p.luckiest() === take) 1 else 0,
                    "u_name" to call.state.users.byId(p.senderId)?.name)
            })
        }
        routes.get(prefix + "envelope/outList.json") { call ->
            val year = call.requiredInt("year")
            page(call, sent(call, coin).filter { yearOf(it.createdAt) == year }.reversed().map { p ->
                refund(call.server, p)
                linkedMapOf("_id" to p.id, "itime" to p.createdAt, "money" to p.money.toPlainString(), "amount" to p.count,
                    "received_amount" to p.takes.size, "received_money" to p.received.toPlainString(), "status" to p.status(),
                    "type" to p.type, "u_name" to call.me().name)
            })
        }
        routes.get(prefix + "envelope/statInfo.json") { call ->
            val me = call.me()
            val year = call.requiredInt("year")
            val out = sent(call, coin).filter { yearOf(it.createdAt) == year }
            val taken = packets(call.server).byId.values.filter { (it.coinId != null) == coin }.flatMap { p -> p.takes.filter { it.userId == me.id && yearOf(it.time) == year }.map { p to it } }
            Reply.ok(linkedMapOf(
                "_id" to me.id, "luck_amount" to taken.count { (p, take) -> p.luckiest() === take },
                "received_amount" to taken.size, "received_money" to sum(taken.map { it.second.money }),
                "send_amount" to out.size, "send_money" to sum(out.map { it.money }),
                "u_avatar" to (me.avatar ?: ""), "u_name" to me.name
            ))
        }
    }

    private fun send(call: Call, type: Int): Reply {
        val me = call.me()
        val money = if (call.param("coin_id") == null) Money.amount(call.param("money"))
            else call.param("money")?.trim()?.toBigDecimalOrNull() ?: throw Refusal(400, "Invalid amount")
        val count = if (type == 1) 1 else call.requiredInt("amount")
        val packet = create(call.server, me, type, call.required("obj_id"), money, count, call.param("remark")?.trim() ?: "", call.param("coin_id"))
        if (packet.coinId == null && call.param("pay_way") == "bank") {
            val card = me.bankCards.firstOrNull { it.id == call.param("bid") } ?: throw Refusal(400, "No such bank card")
            Money.checkPassword(call)
            packets(call.server).unpaid[packet.id] = packet
            return Reply.ok(view(call.server, packet, me.id) + ("pay_info" to linkedMapOf(
                "url" to call.server.baseUrl + "pay/gateway?order=" + packet.id, "ext" to "card=" + card.id + "&money=" + money.toPlainString())))
        }
        Money.checkPassword(call)
        return Reply.ok(view(call.server, pay(call.server, me, packet), me.id) + ("balance" to me.balance.toPlainString()))
    }

    /**
     * Another person sends a packet from their own device (its payment password already checked
     * there): the same checks, paid from their balance. Test hook; call under synchronized(server.state).
     */
    fun sendAs(server: StandInServer, senderId: String, targetId: String, money: String, count: Int = 1, remark: String = ""): RedPacket {
        val me = server.state.users.byId(senderId) ?: throw Refusal(400, "No such user")
        return pay(server, me, create(server, me, if (count == 1 && server.state.users.byId(targetId) != null) 1 else 2, targetId, Money.amount(money), count, remark))
    }

    /** Another person opens a packet on their own device (test hook; under synchronized(server.state)). */
    fun openAs(server: StandInServer, userId: String, packetId: String): RedPacketTake {
        val me = server.state.users.byId(userId) ?: throw Refusal(400, "No such user")
        return take(server, me, packets(server).byId[packetId] ?: throw Refusal(404, "No such red packet"))
    }

    private fun create(server: StandInServer, me: User, type: Int, target: String, amount: BigDecimal, count: Int, remark: String, coinId: String? = null): RedPacket {
        val s = server.settings
        val coin = coinId?.let { CoinEndpoints.type(server, it) ?: throw Refusal(400, "Unknown coin") }
        val scale = coin?.decimals ?: 2
        val unit = BigDecimal.ONE.movePointLeft(scale)
        val oneMax = coin?.p2pMax ?: s.otoRedEnvMaxSum.toString()
        val groupMax = coin?.randMax ?: s.randRedEnvMaxSum.toString()
        if (coin != null && (amount.signum() <= 0 || amount.stripTrailingZeros().scale() > scale)) throw Refusal(400, "Invalid amount")
        val money = amount.setScale(scale)
        if (type == 1) {
            if (money > BigDecimal(oneMax)) throw Refusal(400, "The amount is over $oneMax")
            if (target == me.id || server.state.users.byId(target) == null) throw Refusal(400, "No such receiver")
        } else {
            if (count < 1 || count > s.randRedEnvMaxAmount) throw Refusal(400, "Invalid number of red packets")
            if (money > BigDecimal(groupMax)) throw Refusal(400, "The amount is over $groupMax")
            if (money < unit.multiply(BigDecimal(count))) throw Refusal(400, "Each red packet needs at least ${unit.toPlainString()}")
            val group = GroupEndpoints.groups(server).live(target)
            if (group == null || me.id !in group.members) throw Refusal(400, "You are not in this group")
        }
        val now = nowSeconds()
        return RedPacket(Ids.objectId(), me.id, type, target, money, count, remark,
            now, now + s.redEnvTimeoutSeconds, "R" + now + Ids.digits(8), split(server, money, count, scale), coin?.id)
    }

    private fun pay(server: StandInServer, me: User, packet: RedPacket): RedPacket {
        if (packet.coinId != null) CoinEndpoints.debit(server, me.id, packet.coinId, packet.money, CoinEndpoints.ACT_RED_PACKET_OUT, "Red packet", if (packet.type == 1) packet.targetId else null)
        else Money.debit(server, me, packet.money, Money.RED_PACKET_OUT, "Red packet", if (packet.type == 1) packet.targetId else null, packet.id)
        packets(server).byId[packet.id] = packet
        return packet
    }

    private fun open(call: Call): Reply {
        val me = call.me()
        val packet = visible(call)
        take(call.server, me, packet)
        return Reply.ok(view(call.server, packet, me.id))
    }

    private fun take(server: StandInServer, me: User, packet: RedPacket): RedPacketTake {
        refund(server, packet)
        when {
            packet.takes.any { it.userId == me.id } -> throw Refusal(400, "You have already opened this red packet")
            packet.type == 1 && packet.targetId != me.id -> throw Refusal(400, "This red packet is not for you")
            packet.type == 2 && GroupEndpoints.groups(server).byId[packet.targetId]?.members?.contains(me.id) != true ->
                throw Refusal(400, "You are not in this group")
            packet.status() == -1 -> throw Refusal(400, "This red packet has expired")
            packet.finished -> throw Refusal(600008, "All red packets have been taken")
        }
        val share = packet.shares.removeAt(0)
        if (packet.coinId != null) {
            val tx = CoinEndpoints.credit(server, me.id, packet.coinId, share, CoinEndpoints.ACT_RED_PACKET_IN, "Red packet", packet.senderId)
            return RedPacketTake(Ids.objectId(), me.id, share, tx.time, tx.txId).also { packet.takes.add(it) }
        }
        val entry = Money.credit(server, me, share, Money.RED_PACKET_IN, "Red packet", packet.senderId, packet.id)
        return RedPacketTake(Ids.objectId(), me.id, share, entry.time, entry.tradeNo).also { packet.takes.add(it) }
    }

    /** The packet of the call's id (or [field]) when the caller may see it: its sender, its receiver, a member of its group. */
    private fun visible(call: Call, field: String = "id"): RedPacket {
        val me = call.me().id
        val packet = packets(call.server).byId[call.required(field)] ?: throw Refusal(404, "No such red packet")
        val allowed = packet.senderId == me || if (packet.type == 1) packet.targetId == me
            else GroupEndpoints.groups(call.server).byId[packet.targetId]?.members?.contains(me) == true || packet.takes.any { it.userId == me }
        if (!allowed) throw Refusal(404, "No such red packet")
        refund(call.server, packet)
        return packet
    }

    private fun sent(call: Call, coin: Boolean) = packets(call.server).byId.values.filter { it.senderId == call.me().id && (it.coinId != null) == coin }

    /** An expired packet's rest goes back to its sender, once. */
    private fun refund(server: StandInServer, packet: RedPacket) {
        if (packet.refunded || packet.status() != -1) return
        packet.refunded = true
        val rest = packet.money.subtract(packet.received)
        val sender = server.state.users.byId(packet.senderId) ?: return
        if (rest.signum() > 0 && packet.coinId != null) CoinEndpoints.credit(server, sender.id, packet.coinId, rest, CoinEndpoints.ACT_RED_PACKET_IN, "Red packet refund")
        else if (rest.signum() > 0) Money.credit(server, sender, rest, Money.RED_PACKET_REFUND, "Red packet refund", null, packet.id)
    }

    /** money split into count random shares of at least one unit of [scale] decimals each (one share when count is 1). */
    private fun split(server: StandInServer, money: BigDecimal, count: Int, scale: Int = 2): MutableList<BigDecimal> {
        val cents = money.movePointRight(scale).toLong()
        val random = packets(server).random
        val weights = DoubleArray(count) { 0.2 + random.nextDouble() }
        val total = weights.sum()
        val extra = cents - count
        val parts = LongArray(count) { 1 + (extra * weights[it] / total).toLong() }
        parts[count - 1] += cents - parts.sum()
        return parts.map { BigDecimal.valueOf(it, scale) }.toMutableList()
    }

    private fun view(server: StandInServer, p: RedPacket, me: String): Map<String, Any?> {
        val sender = server.state.users.byId(p.senderId)
        val mine = p.takes.firstOrNull { it.userId == me }
        val last = p.takes.lastOrNull()
        return linkedMapOf(
            "_id" to p.id, "amount" to p.count, "money" to p.money.toPlainString(), "remark" to p.remark,
            "trade_no" to p.tradeNo, "type" to p.type, "uid" to p.senderId, "obj_id" to p.targetId, "itime" to p.createdAt,
            "u_avatar" to (sender?.avatar ?: ""), "u_name" to (sender?.name ?: ""),
            "received_money" to p.received.toPlainString(), "received_amount" to p.takes.size,
            "is_rec" to if (mine != null) 1 else 0, "status" to p.status(),
            "balance" to p.money.subtract(p.received).toPlainString(),
            "rec_info" to mine?.let { takeView(server, p, it) },
            "completed_time" to if (p.finished) last?.time else null,
            "completed_dur" to if (p.finished && last != null) last.time - p.createdAt else 0L,
            "coin_id" to p.coinId, "coin_name" to p.coinId?.let { CoinEndpoints.type(server, it)?.name }
        )
    }

    private fun takeView(server: StandInServer, p: RedPacket, take: RedPacketTake): Map<String, Any?> {
        val user = server.state.users.byId(take.userId)
        return linkedMapOf(
            "_id" to take.id, "uid" to take.userId, "u_name" to (user?.name ?: ""), "u_avatar" to (user?.avatar ?: ""),
            "money" to take.money.toPlainString(), "itime" to take.time, "trade_no" to take.tradeNo, "type" to p.type,
            "is_luck" to if (p.luckiest() === take) 1 else 0
        )
    }

    private fun sum(values: List<BigDecimal>): String =
        values.fold(BigDecimal.ZERO) { a, b -> a.add(b) }.setScale(2, RoundingMode.HALF_UP).toPlainString()

    private fun yearOf(seconds: Long): Int = Calendar.getInstance().apply { timeInMillis = seconds * 1000 }[Calendar.YEAR]

    private fun page(call: Call, items: List<Any>): Reply {
        val page = maxOf(1, call.int("page", 1))
        val row = maxOf(1, call.int("row", 10))
        return Reply.ok(linkedMapOf("count" to items.size, "page" to maxOf(1, (items.size + row - 1) / row), "data" to items.drop((page - 1) * row).take(row)))
    }
}
