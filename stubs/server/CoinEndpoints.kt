// Stands in for the app's server: the coin wallet (coin types, the coins each user holds, their addresses, coin transactions).
package com.dorvolor.server

import com.google.gson.JsonParser
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A coin the server offers; fee is a ratio of the amount (feeType 0) or a fixed amount (feeType 1). */
class CoinType(
    val id: String, val name: String, val desc: String, val decimals: Int,
    val feeType: Int, val fee: String, val minAmount: String, val chains: List<String>,
    /** What one coin is worth in the wallet's money. */
    val price: BigDecimal, val p2pMax: String, val randMax: String
) {
    fun amount(value: BigDecimal): BigDecimal = value.setScale(decimals, RoundingMode.DOWN)
    fun text(value: BigDecimal): String = amount(value).stripTrailingZeros().toPlainString()

    /** The fee of a withdrawal of this amount. */
    fun feeOf(value: BigDecimal): BigDecimal =
        if (feeType == 1) BigDecimal(fee) else value.multiply(BigDecimal(fee)).setScale(decimals, RoundingMode.UP)
}

/** One coin transaction of a user (what coin/transactions.json lists). act: see [CoinEndpoints.ACT_DEPOSIT] ... */
class CoinTx(
    val id: String, val userId: String, val act: Int, val coinId: String, val address: String, val txId: String,
    val amount: BigDecimal, val fee: BigDecimal, val title: String, val otherUserId: String?, val time: Long
)

class CoinAddressRecord(val id: String, val userId: String, val coinId: String, val address: String)

/** The coin state of one server. */
class CoinState {
    val types: List<CoinType> = listOf(
        CoinType("c0000000000000000000001", "DVC", "Dorvolor coin", 8, 0, "0.001", "1", listOf("DRC20", "DSC"), BigDecimal("1.00"), "500", "2000"),
        CoinType("c0000000000000000000002", "TMC", "Talk coin", 6, 1, "0.5", "2", emptyList(), BigDecimal("6.50"), "200", "1000"),
        CoinType("c0000000000000000000003", "ABC", "Alpha coin", 4, 1, "1", "5", emptyList(), BigDecimal("0.25"), "1000", "5000")
    )
    /** userId -> coinId -> amount held, in the order the user added the coins. */
    val holdings = HashMap<String, LinkedHashMap<String, BigDecimal>>()
    val addresses = ArrayList<CoinAddressRecord>()
    val txs = ArrayList<CoinTx>()
}

/**
 * J58-J60, J48: coin/cointype.json, coin/mycointype.json, coin/addcointype.json, coin/get.json,
 * coin/list.json (another user's coins), coin/applyaddress.json, coin/AddressList.json,
 * coin/verifyaddress.json, coin/serveramount.json, coin/withdraw.json (to an address or to a user),
 * coin/transactions.json, coin/transactionsinfo.json. Coins move only through [credit] and [debit],
 * each with a [CoinTx]; a user's coin value in money (User.coinMoney) follows the holdings.
 */
object CoinEndpoints {
    const val ACT_DEPOSIT = 1
    const val ACT_WITHDRAW = 2
    const val ACT_TRANSFER_OUT = 3
    const val ACT_TRANSFER_IN = 4
    const val ACT_RED_PACKET_OUT = 5
    const val ACT_RED_PACKET_IN = 6

    private val ADDRESS = Regex("D[1-9A-HJ-NP-Za-km-z]{33}")
    private const val BASE58 = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz"

    /** The coin state of this server. */
    fun coins(server: StandInServer): CoinState = server.areaState(this) { CoinState() }

    /** The coin type with this id (also its name), or null. */
    fun type(server: StandInServer, coinId: String): CoinType? = coins(server).types.firstOrNull { it.id == coinId || it.name == coinId }

    /** How much of the coin the user holds (0 if none). */
    fun held(server: StandInServer, userId: String, coinId: String): BigDecimal = synchronized(server.state) {
        coins(server).holdings[userId]?.get(coinId) ?: BigDecimal.ZERO
    }

    /** Adds coins to a user (adding the coin to the user's list) and records the transaction. */
    fun credit(server: StandInServer, userId: String, coinId: String, amount: BigDecimal, act: Int, title: String,
               otherUserId: String? = null, address: String = "", fee: BigDecimal = BigDecimal.ZERO): CoinTx = synchronized(server.state) {
        val type = type(server, coinId) ?: throw Refusal(400, "Unknown coin")
        if (amount.signum() <= 0) throw Refusal(400, "Invalid amount")
        val mine = coins(server).holdings.getOrPut(userId) { LinkedHashMap() }
        mine[type.id] = (mine[type.id] ?: BigDecimal.ZERO).add(amount)
        record(server, userId, act, type, amount, fee, title, otherUserId, address)
    }

    /** Takes coins from a user, refusing ("Insufficient balance") when the user holds too few; records the transaction. */
    fun debit(server: StandInServer, userId: String, coinId: String, amount: BigDecimal, act: Int, title: String,
              otherUserId: String? = null, address: String = "", fee: BigDecimal = BigDecimal.ZERO): CoinTx = synchronized(server.state) {
        val type = type(server, coinId) ?: throw Refusal(400, "Unknown coin")
        if (amount.signum() <= 0) throw Refusal(400, "Invalid amount")
        val mine = coins(server).holdings[userId]
        val have = mine?.get(type.id) ?: BigDecimal.ZERO
        if (mine == null || have < amount) throw Refusal(400, "Insufficient balance")
        mine[type.id] = have.subtract(amount)
        record(server, userId, act, type, amount, fee, title, otherUserId, address)
    }

    /** Test hook: coins arrive from outside at an address the server gave out; returns the receiver's transaction. */
    fun deposit(server: StandInServer, address: String, amount: String): CoinTx = synchronized(server.state) {
        val to = coins(server).addresses.firstOrNull { it.address == address } ?: throw Refusal(400, "Unknown address")
        credit(server, to.userId, to.coinId, BigDecimal(amount), ACT_DEPOSIT, "Deposit", address = address)
    }

    /** A coin of a user as the app's MyCoinEntity / CoinEntity read it. */
    fun view(server: StandInServer, userId: String, type: CoinType): Map<String, Any?> = synchronized(server.state) {
        val amount = held(server, userId, type.id)
        linkedMapOf(
            "_id" to type.id, "coin_id" to type.id, "type" to type.feeType, "amount" to type.text(amount),
            "name" to type.name, "money" to money(type, amount), "freeze_amount" to "0",
            "address" to address(server, userId, type), "desc" to type.desc, "service_amount" to type.fee, "min_amount" to type.minAmount, "decimal_amount" to type.decimals,
            "icon" to null, "chain" to type.chains,
            "oto_red_env_max_sum" to type.p2pMax, "rand_red_env_max_sum" to type.randMax
        )
    }

    fun register(routes: Routes) {
        routes.get("coin/cointype.json") { call ->
            val keywords = call.param("keywords").orEmpty().trim()
            val types = coins(call.server).types.filter { keywords.isEmpty() || it.name.contains(keywords, true) || it.desc.contains(keywords, true) }
            page(call, types.map { typeView(call.server, it) + ("address" to address(call.server, call.me().id, it)) + ("amount" to it.text(held(call.server, call.me().id, it.id))) })
        }
        routes.get("coin/mycointype.json") { call ->
            val me = call.me()
            val mine = coins(call.server).holdings[me.id].orEmpty().keys.mapNotNull { type(call.server, it) }
            page(call, mine.map { view(call.server, me.id, it) })
        }
        routes.post("coin/addcointype.json") { call ->
            // coin_id: one id or a JSON array of them (the coins chosen, old ones included)
            val ids = call.required("coin_id").let { if (it.startsWith("[")) JsonParser.parseString(it).asJsonArray.map { e -> e.asString } else listOf(it) }
            val types = ids.map { type(call.server, it) ?: return@post Reply.fail(400, "Unknown coin") }
            val mine = coins(call.server).holdings.getOrPut(call.me().id) { LinkedHashMap() }
            types.forEach { mine.putIfAbsent(it.id, BigDecimal.ZERO) }
            Reply.ok(true)
        }
        routes.get("coin/get.json") { call ->
            val type = type(call.server, call.required("coin_id")) ?: return@get Reply.fail(400, "Unknown coin")
            Reply.ok(view(call.server, call.me().id, type))
        }
        routes.get("coin/list.json") { call ->
            val user = call.state.users.byId(call.required("uid")) ?: return@get Reply.fail(400, "User not found")
            val theirs = coins(call.server).holdings[user.id].orEmpty().keys.mapNotNull { type(call.server, it) }
            page(call, theirs.map { view(call.server, user.id, it) - "amount" - "money" })
        }
        routes.post("coin/applyaddress.json") { call ->
            val type = type(call.server, call.required("coin_id")) ?: return@post Reply.fail(400, "Unknown coin")
            if (coins(call.server).addresses.count { it.userId == call.me().id && it.coinId == type.id } >= 3) return@post Reply.fail(400, "At most 3 addresses")
            val record = newAddress(call.server, call.me().id, type)
            Reply.ok(linkedMapOf("_id" to record.id, "address" to record.address))
        }
        routes.post("coin/AddressList.json") { call ->
            val me = call.me()
            val coinId = type(call.server, call.required("id"))?.id ?: return@post Reply.fail(400, "Unknown coin")
            Reply.ok(coins(call.server).addresses.filter { it.userId == me.id && it.coinId == coinId }.map { linkedMapOf("_id" to it.id, "address" to it.address) })
        }
        routes.post("coin/verifyaddress.json") { call -> Reply.ok(if (ADDRESS.matches(call.param("string").orEmpty().trim())) 1 else 0) }
        routes.get("coin/serveramount.json") { call ->
            val type = type(call.server, call.required("coin_id")) ?: return@get Reply.fail(400, "Unknown coin")
            val address = call.param("address").orEmpty().trim()
            if (address.isNotEmpty() && !ADDRESS.matches(address)) return@get Reply.fail(400, "Invalid address")
            Reply.ok(linkedMapOf("service_amount" to type.fee, "min_amount" to type.minAmount, "type" to type.feeType))
        }
        routes.post("coin/withdraw.json", handler = ::withdraw)
        routes.get("coin/transactions.json", handler = ::transactions)
        routes.get("coin/transactionsinfo.json") { call ->
            val me = call.me()
            val id = call.required("id")
            val tx = coins(call.server).txs.firstOrNull { (it.id == id || it.txId == id) && it.userId == me.id } ?: return@get Reply.fail(400, "Transaction not found")
            Reply.ok(txView(call.server, tx))
        }
    }

    /**
     * Sends coins to a user (to_uid, a transfer) or to an address (a withdrawal; an address of a
     * user of this server credits that user). The amount includes the fee; the payment password
     * is checked first.
     */
    private fun withdraw(call: Call): Reply {
        val me = call.me()
        val type = type(call.server, call.required("coin_id")) ?: return Reply.fail(400, "Unknown coin")
        Money.checkPassword(me, call.param("pay_pwd"))
        val amount = call.required("amount").toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return Reply.fail(400, "Invalid amount")
        if (amount.scale() > type.decimals && amount.stripTrailingZeros().scale() > type.decimals) return Reply.fail(400, "Invalid amount")
        val toUid = call.param("to_uid").orEmpty().trim()
        val address = call.param("address").orEmpty().trim()
        val fee = type.feeOf(amount)
        val out: CoinTx
        if (toUid.isNotEmpty()) {
            val to = call.state.users.byId(toUid) ?: return Reply.fail(400, "User not found")
            if (to.id == me.id) return Reply.fail(400, "Cannot transfer to yourself")
            out = debit(call.server, me.id, type.id, amount, ACT_TRANSFER_OUT, "Transfer to " + (to.name ?: to.id), to.id)
            credit(call.server, to.id, type.id, amount, ACT_TRANSFER_IN, "Transfer from " + (me.name ?: me.id), me.id)
        } else {
            if (!ADDRESS.matches(address)) return Reply.fail(400, "Invalid address")
            if (amount < BigDecimal(type.minAmount).add(if (type.feeType == 1) fee else BigDecimal.ZERO)) return Reply.fail(400, "Below the minimum amount")
            val target = coins(call.server).addresses.firstOrNull { it.address == address }
            if (target?.userId == me.id) return Reply.fail(400, "Cannot withdraw to your own address")
            out = debit(call.server, me.id, type.id, amount, ACT_WITHDRAW, "Withdraw", target?.userId, address, fee)
            if (target != null) credit(call.server, target.userId, type.id, amount.subtract(fee), ACT_DEPOSIT, "Deposit", me.id, address)
        }
        return Reply.ok(linkedMapOf("_id" to out.id, "coin_id" to type.id, "txid" to out.txId, "amount" to type.text(amount), "itime" to out.time))
    }

    /** Newest first, 20 at a time; filters act, status (3 done: all are), month "yyyy-M", id (a coin); itime: only older ones (the next page). */
    private fun transactions(call: Call): Reply {
        val me = call.me()
        val act = call.int("act", 0)
        val status = call.int("status", 0)
        val coinId = call.param("id")?.let { type(call.server, it)?.id ?: it }
        val month = call.param("month")?.trim()
        val before = call.param("itime")?.trim()?.toLongOrNull() ?: 0L
        val format = SimpleDateFormat("yyyy-M", Locale.US)
        val list = coins(call.server).txs.asReversed().filter {
            it.userId == me.id && (act == 0 || it.act == act) && (status <= 0 || status == 3) && (coinId == null || it.coinId == coinId) &&
                (month.isNullOrEmpty() || format.format(Date(it.time * 1000)) == month) && (before == 0L || it.time < before)
        }
        return Reply.ok(list.take(20).map { txView(call.server, it) })
    }

    private fun record(server: StandInServer, userId: String, act: Int, type: CoinType, amount: BigDecimal, fee: BigDecimal,
                       title: String, otherUserId: String?, address: String): CoinTx {
        val tx = CoinTx(Ids.objectId(), userId, act, type.id, address, Ids.token(32), amount, fee, title, otherUserId, nowSeconds())
        coins(server).txs.add(tx)
        server.state.users.byId(userId)?.let { user ->
            user.coinMoney = coins(server).holdings[userId].orEmpty().entries.fold(BigDecimal.ZERO) { sum, e ->
                sum.add(e.value.multiply(type(server, e.key)?.price ?: BigDecimal.ZERO))
            }.setScale(2, RoundingMode.HALF_UP)
        }
        return tx
    }

    private fun money(type: CoinType, amount: BigDecimal): String = amount.multiply(type.price).setScale(2, RoundingMode.HALF_UP).toPlainString()

    private fun typeView(server: StandInServer, type: CoinType): Map<String, Any?> = linkedMapOf(
        "_id" to type.id, "coin_id" to type.id, "type" to type.feeType, "name" to type.name, "desc" to type.desc,
        "money" to listOf(linkedMapOf("key" to "price", "value" to type.price.toPlainString())), "service_amount" to type.fee,
        "decimal_amount" to type.decimals, "min_amount" to type.minAmount, "icon" to null, "chain" to type.chains,
        "oto_red_env_max_sum" to type.p2pMax, "rand_red_env_max_sum" to type.randMax
    )

    private fun txView(server: StandInServer, tx: CoinTx): Map<String, Any?> {
        val type = type(server, tx.coinId)!!
        val other = tx.otherUserId?.let { server.state.users.byId(it) }
        val outgoing = tx.act == ACT_WITHDRAW || tx.act == ACT_TRANSFER_OUT || tx.act == ACT_RED_PACKET_OUT
        return linkedMapOf(
            "_id" to tx.id, "act" to tx.act, "coin_id" to type.id, "address" to tx.address, "txid" to tx.txId,
            "amount" to (if (outgoing) "-" else "+") + type.text(tx.amount), "service_amount" to type.text(tx.fee), "status" to 3,
            "coin_name" to type.name, "itime" to tx.time,
            "time" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(tx.time * 1000)),
            "uid" to other?.id, "alias" to other?.name, "u_name" to other?.name, "amount_sum" to type.text(tx.amount),
            "service_amount_percent" to if (type.feeType == 0) type.fee else null, "trade_title" to tx.title,
            "trade_status" to "Completed", "status_color" to "#0BCADE",
            "address_visible" to if (tx.address.isEmpty()) 0 else 1, "service_fee_visible" to if (tx.fee.signum() > 0) 1 else 0
        )
    }

    private fun page(call: Call, items: List<Any>): Reply {
        val page = call.int("page", 1).coerceAtLeast(1)
        val row = call.int("row", 20).coerceAtLeast(1)
        return Reply.ok(linkedMapOf("count" to items.size, "page" to maxOf(1, (items.size + row - 1) / row), "data" to items.drop((page - 1) * row).take(row)))
    }

    /** The user's first address for the coin (the one deposits show), made on first ask. */
    fun address(server: StandInServer, userId: String, type: CoinType): String =
        (coins(server).addresses.firstOrNull { it.userId == userId && it.coinId == type.id } ?: newAddress(server, userId, type)).address

    private fun newAddress(server: StandInServer, userId: String, type: CoinType): CoinAddressRecord {
        val random = java.security.SecureRandom()
        val record = CoinAddressRecord(Ids.objectId(), userId, type.id, "D" + (1..33).map { BASE58[random.nextInt(BASE58.length)] }.joinToString(""))
        coins(server).addresses.add(record)
        return record
    }
}
