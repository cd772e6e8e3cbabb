// Stands in for the app's server: its in-memory state (settings, users, sessions, SMS codes, QR login codes, releases).
package com.dorvolor.server

import java.math.BigDecimal
import java.security.SecureRandom

/** Times are epoch seconds unless a name says otherwise. */
internal fun nowSeconds(): Long = System.currentTimeMillis() / 1000

internal object Ids {
    private val random = SecureRandom()
    private const val ALNUM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

    /** 24 hex characters, the form of the ids the app receives ("_id"). */
    fun objectId(): String = (1..12).joinToString("") { String.format("%02x", random.nextInt(256)) }

    fun token(length: Int = 40): String = (1..length).map { ALNUM[random.nextInt(ALNUM.length)] }.joinToString("")

    fun digits(count: Int): String = (1..count).map { '0' + random.nextInt(10) }.joinToString("")
}

/** Settings a test may change while the server runs. */
class ServerSettings {
    /** Life of a login token; expires_in tells the app the moment it ends. */
    @Volatile var tokenLifeSeconds: Long = 7L * 24 * 3600
    @Volatile var refreshTokenLifeSeconds: Long = 30L * 24 * 3600
    @Volatile var smsCodeLifeSeconds: Long = 10L * 60
    @Volatile var loginCodeLifeSeconds: Long = 5L * 60
    /** Requests must carry the SignInterceptor's t and sign. */
    @Volatile var checkSignature: Boolean = true

    /** start.json: the phone code of the region the server serves (the app picks map type 2 for 86, else 3). */
    @Volatile var phoneCode: String = "1"
    @Volatile var uploadRegion: String = "local-1"
    @Volatile var uploadBucket: String = "dorvolor-media"
    @Volatile var generalVersion: Int = 1
    @Volatile var phonePrefixVersion: Int = 1
    /** The countries whose phone numbers the server takes, as start.json lists them (phone_prefix). */
    val countries: MutableList<Country> = mutableListOf(
        Country("CN", "China", 86), Country("HK", "Hong Kong", 852), Country("TW", "Taiwan", 886),
        Country("US", "United States", 1), Country("GB", "United Kingdom", 44), Country("DE", "Germany", 49),
        Country("FR", "France", 33), Country("TR", "Turkey", 90), Country("JP", "Japan", 81),
        Country("KR", "South Korea", 82), Country("SG", "Singapore", 65), Country("MY", "Malaysia", 60),
        Country("TH", "Thailand", 66), Country("VN", "Vietnam", 84), Country("IN", "India", 91),
        Country("RU", "Russia", 7), Country("AE", "United Arab Emirates", 971), Country("BR", "Brazil", 55)
    )

    /** Limits start.json announces (money in whole currency units, red-packet timeout in seconds). */
    @Volatile var recMoneyMaxAmount: Int = 50000
    @Volatile var redEnvRemark: String = "Best wishes"
    @Volatile var redEnvTimeoutSeconds: Int = 24 * 3600
    @Volatile var otoRedEnvMaxSum: Int = 200
    @Volatile var randRedEnvMaxAmount: Int = 200
    @Volatile var randRedEnvMaxSum: Int = 100
    @Volatile var transferMaxSum: Int = 50000
}

class Country(val id: String, val name: String, val code: Int)

class BankCard(val id: String, val cardNumber: String, var bankName: String?) {
    /** As the app's BankCardModel: 1 VISA, 2 MASTER, 3 DISCOVER. */
    var type: Int = 1
    var holder: String? = null
    var expireYear: String? = null
    var expireMonth: String? = null
    val createdAt: Long = nowSeconds()
}

class User(val id: String, val phonePrefix: String, val phone: String, val createdAt: Long) {
    var firstName: String? = null
    var lastName: String? = null
    /** Unset until the first login's name step. */
    var name: String? = null
    var avatar: String? = null
    var gender: Int = 0
    var signature: String? = null
    var background: String? = null
    var region: String? = null
    var regionId: String? = null
    var birthday: String? = null
    var tmmId: String? = null
    var isSetTmmId: Int = 0
    var language: String? = null
    var searchWay: Int = 2
    var updatedAt: Long = createdAt

    var balance: BigDecimal = money("0")
    var coinMoney: BigDecimal = money("0")
    /** Set once a payment password is; the server keeps only its hash. */
    var payPasswordHash: String? = null
    val bankCards: MutableList<BankCard> = mutableListOf()

    companion object {
        fun money(text: String): BigDecimal = BigDecimal(text).setScale(2, java.math.RoundingMode.HALF_UP)
    }
}

class UserStore {
    private val byId = LinkedHashMap<String, User>()
    private val byPhone = HashMap<String, User>()

    @Synchronized fun byId(id: String?): User? = id?.let { byId[it] }

    @Synchronized fun byPhone(prefix: String, phone: String): User? = byPhone[phoneKey(prefix, phone)]

    @Synchronized fun all(): List<User> = byId.values.toList()

    @Synchronized fun create(prefix: String, phone: String): User {
        var id = Ids.objectId()
        while (byId.containsKey(id)) id = Ids.objectId()
        val user = User(id, prefix, phone, nowSeconds())
        var tmmId = "d" + Ids.digits(9)
        while (byId.values.any { it.tmmId == tmmId }) tmmId = "d" + Ids.digits(9)
        user.tmmId = tmmId
        byId[id] = user
        byPhone[phoneKey(prefix, phone)] = user
        return user
    }

    companion object {
        fun phoneKey(prefix: String, phone: String) = "+$prefix $phone"
    }
}

/** One login on one device: a token until expiresAt, renewed through its refresh token. */
class Session(
    val userId: String,
    val clientId: String,
    val token: String,
    val imToken: String,
    val expiresAt: Long,
    val refreshToken: String,
    val refreshExpiresAt: Long
) {
    @Volatile var revoked = false
    fun isValid(now: Long = nowSeconds()) = !revoked && now < expiresAt
}

class SessionStore(private val settings: ServerSettings) {
    private val byToken = HashMap<String, Session>()
    private val byRefreshToken = HashMap<String, Session>()

    /** A new login: new token, IM token and refresh token. */
    @Synchronized fun open(user: User, clientId: String): Session = issue(user.id, clientId, Ids.token(32))

    /**
     * A valid refresh token gives a new token and refresh token (same IM token); the old refresh
     * token is spent, while the old token lives on to its own expiry so requests already on their
     * way still pass. Null for an unknown, spent or expired refresh token.
     */
    @Synchronized fun refresh(refreshToken: String, clientId: String): Session? {
        val old = byRefreshToken[refreshToken] ?: return null
        byRefreshToken.remove(refreshToken)
        if (old.revoked || nowSeconds() >= old.refreshExpiresAt) return null
        return issue(old.userId, clientId.ifEmpty { old.clientId }, old.imToken)
    }

    /** The session of a token that is still valid, else null. */
    @Synchronized fun valid(token: String?): Session? {
        if (token.isNullOrEmpty()) return null
        val session = byToken[token] ?: return null
        if (!session.isValid()) {
            byToken.remove(token)
            return null
        }
        return session
    }

    @Synchronized fun byImToken(imToken: String): Session? =
        byToken.values.filter { it.imToken == imToken && it.isValid() }.maxByOrNull { it.expiresAt }

    /** Ends every login of a user (its tokens and refresh tokens). */
    @Synchronized fun revokeAll(userId: String) {
        byToken.values.filter { it.userId == userId }.forEach { it.revoked = true }
        byRefreshToken.values.removeAll { it.userId == userId }
    }

    @Synchronized fun sessionsOf(userId: String): List<Session> = byToken.values.filter { it.userId == userId && it.isValid() }

    private fun issue(userId: String, clientId: String, imToken: String): Session {
        val now = nowSeconds()
        var token = Ids.token()
        while (byToken.containsKey(token)) token = Ids.token()
        var refresh = Ids.token(48)
        while (byRefreshToken.containsKey(refresh)) refresh = Ids.token(48)
        val session = Session(
            userId, clientId, token, imToken,
            now + settings.tokenLifeSeconds, refresh, now + settings.refreshTokenLifeSeconds
        )
        byToken[token] = session
        byRefreshToken[refresh] = session
        return session
    }
}

class SmsCode(val prefix: String, val phone: String, val act: String, val code: String, val sentAt: Long)

/** The SMS codes sent, the last one per phone and purpose (act). */
class SmsCodes(private val settings: ServerSettings) {
    private val codes = HashMap<String, SmsCode>()

    @Synchronized fun send(prefix: String, phone: String, act: String): SmsCode {
        val code = SmsCode(prefix, phone, act, Ids.digits(6), nowSeconds())
        codes[key(prefix, phone, act)] = code
        return code
    }

    /** The last code sent to the phone (for one act, or for any when act is null). */
    @Synchronized fun last(prefix: String, phone: String, act: String? = null): SmsCode? =
        if (act != null) codes[key(prefix, phone, act)]
        else codes.values.filter { it.prefix == prefix && it.phone == phone }.maxByOrNull { it.sentAt }

    /** True when code is the last one sent for this act and still fresh; it is then spent. */
    @Synchronized fun consume(prefix: String, phone: String, act: String, code: String): Boolean {
        val sent = codes[key(prefix, phone, act)] ?: return false
        if (sent.code != code.trim() || nowSeconds() - sent.sentAt > settings.smsCodeLifeSeconds) return false
        codes.remove(key(prefix, phone, act))
        return true
    }

    private fun key(prefix: String, phone: String, act: String) = UserStore.phoneKey(prefix, phone) + " " + act
}

enum class LoginCodeStatus { PENDING, SCANNED, APPROVED, DENIED }

/**
 * A login another device waits on: it shows code as a QR; the app scans it (status 1) and
 * approves it (status 2), after which the waiting device holds [session].
 */
class LoginCode(val code: String, val createdAt: Long) {
    @Volatile var status: LoginCodeStatus = LoginCodeStatus.PENDING
    @Volatile var userId: String? = null
    @Volatile var session: Session? = null
}

class LoginCodes {
    private val codes = HashMap<String, LoginCode>()

    @Synchronized fun create(): LoginCode {
        var code = Ids.token(24)
        while (codes.containsKey(code)) code = Ids.token(24)
        return LoginCode(code, nowSeconds()).also { codes[code] = it }
    }

    @Synchronized fun get(code: String): LoginCode? = codes[code]
}

class ReleaseLog(val title: String, val lines: List<String>)

class Release(val id: String, val type: Int, val version: String, val url: String, val forced: Boolean, val log: List<ReleaseLog>)

/** The app releases the server offers (version.json), newest last per platform type (0: Android). */
class Releases {
    private val list = mutableListOf<Release>()

    @Synchronized fun publish(release: Release) { list.add(release) }

    @Synchronized fun clear() { list.clear() }

    /** The releases of the type newer than version, newest first. */
    @Synchronized fun newerThan(type: Int, version: String): List<Release> =
        list.filter { it.type == type && compareVersions(it.version, version) > 0 }
            .sortedWith { a, b -> compareVersions(b.version, a.version) }

    /** True when a release of the type newer than version is forced. */
    @Synchronized fun forcedSince(type: Int, version: String): Boolean =
        list.any { it.type == type && it.forced && compareVersions(it.version, version) > 0 }

    @Synchronized fun newest(type: Int): Release? =
        list.filter { it.type == type }.maxWithOrNull { a, b -> compareVersions(a.version, b.version) }

    companion object {
        /** Dotted versions compared part by part as numbers ("2.0.30" < "2.1"). */
        fun compareVersions(a: String, b: String): Int {
            val x = a.trim().split('.', '-', ' ')
            val y = b.trim().split('.', '-', ' ')
            for (i in 0 until maxOf(x.size, y.size)) {
                val p = x.getOrNull(i)?.toIntOrNull() ?: 0
                val q = y.getOrNull(i)?.toIntOrNull() ?: 0
                if (p != q) return p.compareTo(q)
            }
            return 0
        }
    }
}

/** Everything the server holds. Later areas add their stores here. */
class ServerState {
    val settings = ServerSettings()
    val users = UserStore()
    val sessions = SessionStore(settings)
    val smsCodes = SmsCodes(settings)
    val loginCodes = LoginCodes()
    val releases = Releases()
}
