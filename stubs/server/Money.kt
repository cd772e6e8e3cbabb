// Stands in for the app's server: the money moves every paying endpoint shares (payment password, balance debit and credit, the ledger the bills list).
package com.dorvolor.server

import java.math.BigDecimal
import java.math.RoundingMode
import java.security.MessageDigest

/**
 * One line of a user's bills (BillingDetailsEntity): act is the kind (the codes below; negative
 * ones are money out), amount the money moved (positive), balance what the user held after it.
 */
class LedgerEntry(
    val id: String,
    val userId: String,
    val act: Int,
    val amount: BigDecimal,
    val balance: BigDecimal,
    val title: String,
    /** The other person (sender, receiver), if any. */
    val peerId: String?,
    /** What the move belongs to (a red packet, transfer, order or bank card id), if any. */
    val refId: String?,
    val time: Long,
    val tradeNo: String
)

/**
 * The payment password and the balance moves. The app sends a password as the upper-case hex
 * SHA-256 of what the person typed (CipherUtils.sha256), in "pay_pwd" on paying calls; the server
 * keeps a salted hash of that. Handlers call these under synchronized(state), and every check
 * comes before any change, so a refused call changes nothing.
 */
object Money {
    const val TOP_UP = 1
    const val SPLIT_BILL_IN = 2
    const val SPLIT_BILL_OUT = -2
    const val RED_PACKET_IN = 3
    const val RED_PACKET_REFUND = 31
    const val RED_PACKET_OUT = -3
    const val TRANSFER_IN = 4
    const val TRANSFER_REFUND = 40
    const val TRANSFER_OUT = -4
    const val WITHDRAW = -5
    const val QR_TRANSFER_IN = 6
    const val QR_TRANSFER_OUT = -6

    const val NO_PASSWORD_MSG = "Please set a payment password first"
    const val WRONG_PASSWORD_MSG = "Incorrect payment password"
    const val LOW_BALANCE_MSG = "Insufficient balance"

    private class Ledger {
        val entries = ArrayList<LedgerEntry>()
    }

    private fun ledger(server: StandInServer): Ledger = server.areaState(this) { Ledger() }

    private fun hash(user: User, digest: String): String =
        MessageDigest.getInstance("SHA-256").digest((user.id + ":" + digest.trim().uppercase()).toByteArray(Charsets.UTF_8))
            .joinToString("") { String.format("%02x", it.toInt() and 0xff) }

    /** Sets (or replaces) the user's payment password from the digest the app sends. */
    fun setPassword(user: User, digest: String) {
        if (digest.isBlank()) throw Refusal(400, "Missing parameter: pwd")
        user.payPasswordHash = hash(user, digest)
    }

    /** True when digest is the user's payment password (false when none is set). */
    fun passwordMatches(user: User, digest: String?): Boolean =
        user.payPasswordHash != null && !digest.isNullOrBlank() && user.payPasswordHash == hash(user, digest)

    /** Refuses (400) when the user has no payment password or digest is not it. */
    fun checkPassword(user: User, digest: String?) {
        if (user.payPasswordHash == null) throw Refusal(400, NO_PASSWORD_MSG)
        if (!passwordMatches(user, digest)) throw Refusal(400, WRONG_PASSWORD_MSG)
    }

    /** Checks the call's "pay_pwd" (or [field]) against the caller's payment password, else refuses. */
    fun checkPassword(call: Call, field: String = "pay_pwd") = checkPassword(call.me(), call.param(field))

    /** An amount as the app sends it ("12.5"): positive, at most 2 decimals, else refused (400). */
    fun amount(text: String?): BigDecimal {
        val value = text?.trim()?.toBigDecimalOrNull() ?: throw Refusal(400, "Invalid amount")
        if (value.signum() <= 0 || value.stripTrailingZeros().scale() > 2) throw Refusal(400, "Invalid amount")
        return value.setScale(2, RoundingMode.UNNECESSARY)
    }

    /** Refuses (400) when the user's balance is below amount. */
    fun checkBalance(user: User, amount: BigDecimal) {
        if (user.balance < amount) throw Refusal(400, LOW_BALANCE_MSG)
    }

    /** Takes amount from the user's balance (refused when too low) and writes the ledger entry. */
    fun debit(server: StandInServer, user: User, amount: BigDecimal, act: Int, title: String, peerId: String? = null, refId: String? = null): LedgerEntry {
        val money = amount.setScale(2, RoundingMode.HALF_UP)
        if (money.signum() <= 0) throw Refusal(400, "Invalid amount")
        checkBalance(user, money)
        user.balance = user.balance.subtract(money)
        return record(server, user, act, money, title, peerId, refId)
    }

    /** Adds amount to the user's balance and writes the ledger entry. */
    fun credit(server: StandInServer, user: User, amount: BigDecimal, act: Int, title: String, peerId: String? = null, refId: String? = null): LedgerEntry {
        val money = amount.setScale(2, RoundingMode.HALF_UP)
        if (money.signum() <= 0) throw Refusal(400, "Invalid amount")
        user.balance = user.balance.add(money)
        return record(server, user, act, money, title, peerId, refId)
    }

    /** Checks the call's payment password, then debits the caller (a paying endpoint's usual step). */
    fun pay(call: Call, amount: BigDecimal, act: Int, title: String, peerId: String? = null, refId: String? = null): LedgerEntry {
        checkPassword(call)
        return debit(call.server, call.me(), amount, act, title, peerId, refId)
    }

    /** The user's ledger entries, newest first. */
    fun entries(server: StandInServer, userId: String): List<LedgerEntry> =
        ledger(server).entries.filter { it.userId == userId }.asReversed()

    /** One ledger entry of the user by id, else null. */
    fun entry(server: StandInServer, userId: String, id: String): LedgerEntry? =
        ledger(server).entries.firstOrNull { it.id == id && it.userId == userId }

    private fun record(server: StandInServer, user: User, act: Int, amount: BigDecimal, title: String, peerId: String?, refId: String?): LedgerEntry {
        val now = nowSeconds()
        val entry = LedgerEntry(Ids.objectId(), user.id, act, amount, user.balance, title, peerId, refId, now, "T" + now + Ids.digits(8))
        ledger(server).entries.add(entry)
        return entry
    }
}
