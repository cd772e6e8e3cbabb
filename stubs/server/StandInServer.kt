// Stands in for the app's server (https://api.service.example/, app.network.client.DefaultRetrofitFactory), which cannot be had.
package com.dorvolor.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A small working HTTP server on 127.0.0.1 that answers the app's API in the app's own wire
 * format, keeping its state in memory ([state]):
 * - requests: a GET's query or a POST's form, either plain or encrypted whole by the app's
 *   RequestEncryptInterceptor (`?data=` / form field `body`, the AppConfig cipher keyed by the
 *   system property "tmm.cipher.key"), signed by the SignInterceptor (t, sign), with the header
 *   "token" of the login;
 * - answers: HTTP 200 with {code, msg, data} (BaseResponseEntity, code 200 = success), encrypted
 *   for the app's ResponseDecryptInterceptor; HTTP 402 when a call that needs a user has no valid
 *   token (the TokenInterceptor's signal); HTTP 404 for an unknown path.
 *
 * Start it with [start] (port 0 takes a free port; [baseUrl] is then the value for the system
 * property "api.base.url") and end it with [stop]. Endpoints live in the [routes] table, one
 * handler each, registered per area (AccountEndpoints ...).
 */
class StandInServer private constructor(requestedPort: Int) {

    val state = ServerState()
    val settings: ServerSettings get() = state.settings
    val routes = Routes()

    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    private val http: HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0)
    private val executor: ExecutorService = Executors.newCachedThreadPool { task ->
        Thread(task, "stand-in-server").apply { isDaemon = true }
    }
    private val callLog = ArrayList<String>()
    private val areaStates = HashMap<Any, Any>()

    val port: Int get() = http.address.port

    /** The base URL the app's Retrofit takes (the system property "api.base.url"). */
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    init {
        AccountEndpoints.register(routes)
        MeEndpoints.register(routes)
        ImEndpoints.register(routes)
        TranslateEndpoints.register(routes)
        DiscoverEndpoints.register(routes)
        GroupEndpoints.register(routes)
        ContactsEndpoints.register(routes)
        MomentsEndpoints.register(routes)
        WalletEndpoints.register(routes)
        RedPacketEndpoints.register(routes)
        TransferEndpoints.register(routes)
        CoinEndpoints.register(routes)
        ReceiptEndpoints.register(routes)
        UploadEndpoints.register(routes)
        SpeechEndpoints.register(routes)
        CallEndpoints.register(routes)
        http.createContext("/") { exchange -> serve(exchange) }
        http.executor = executor
    }

    companion object {
        const val DEFAULT_PORT = 18080

        /** Starts a server on 127.0.0.1:port and returns it running. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = DEFAULT_PORT): StandInServer = StandInServer(port).also { it.http.start() }
    }

    /** Stops answering and frees the port. */
    fun stop() {
        http.stop(0)
        executor.shutdownNow()
    }

    /** The state that one area ([owner], its Endpoints object) keeps on this server, made on first use. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> areaState(owner: Any, make: () -> T): T = synchronized(areaStates) { areaStates.getOrPut(owner, make) as T }

    // ---- test hooks -------------------------------------------------------------------------

    /** The last SMS code sent to this phone (prefix like "86" or "+86"), for any purpose; null if none. */
    fun lastSmsCode(prefix: String, phone: String): String? =
        state.smsCodes.last(Phones.prefix(prefix), Phones.number(phone))?.code

    /** The last SMS code sent to this phone for one purpose (act, e.g. "login"). */
    fun lastSmsCode(prefix: String, phone: String, act: String): String? =
        state.smsCodes.last(Phones.prefix(prefix), Phones.number(phone), act)?.code

    /** Life of the tokens issued from now on (login and refresh), in seconds. */
    fun setTokenLifeSeconds(seconds: Long) {
        settings.tokenLifeSeconds = seconds
    }

    fun setRefreshTokenLifeSeconds(seconds: Long) {
        settings.refreshTokenLifeSeconds = seconds
    }

    /**
     * Offers a release on version.json (type 0: Android). log: titled groups of lines. The app is
     * told to update when this is newer than the version it sends; forced makes the update forced.
     */
    @JvmOverloads
    fun publishUpdate(
        version: String,
        url: String = baseUrl + "download/app-$version.apk",
        forced: Boolean = false,
        log: Map<String, List<String>> = emptyMap(),
        type: Int = 0
    ): Release = Release(Ids.objectId(), type, version, url, forced, log.map { ReleaseLog(it.key, it.value) })
        .also { state.releases.publish(it) }

    fun clearUpdates() = state.releases.clear()

    /** Another device asks to log in by QR: the code it would show (pending until the app answers). */
    fun newLoginCode(): String = state.loginCodes.create().code

    /** The login code's state: status, the user who scanned or approved it, the session it got. */
    fun loginCode(code: String): LoginCode? = state.loginCodes.get(code)

    /** The text of the QR the other device shows for a login code (what the app's scanner reads). */
    fun loginQrText(code: String): String = qrText("app://login?code=" + WireForm.encode(code))

    /**
     * A QR text in the app's form: an http link whose "p" is the cipher text of target
     * (ScanResultIntentService decrypts it and routes on its host: userInfo, groupInfo, login ...).
     */
    fun qrText(target: String): String = baseUrl + "qr?p=" + WireCipher.toUrlSafe(WireCipher.encrypt(target))

    fun user(prefix: String, phone: String): User? = state.users.byPhone(Phones.prefix(prefix), Phones.number(phone))

    fun userById(id: String): User? = state.users.byId(id)

    /**
     * Another person signs up on another device: a user with this name and a fresh session. The
     * answer is what the app's login gets (the UserEntity fields with token and im_token).
     */
    fun signUp(prefix: String, phone: String, name: String): Map<String, Any?> = synchronized(state) {
        val user = state.users.byPhone(Phones.prefix(prefix), Phones.number(phone))
            ?: state.users.create(Phones.prefix(prefix), Phones.number(phone))
        user.name = name
        user.firstName = name
        Views.user(this, user, state.sessions.open(user, Ids.token(16)))
    }

    /** Ends every login of the user: the next call with its token gets 402, its refresh token too. */
    fun revokeTokens(userId: String) = state.sessions.revokeAll(userId)

    /** Posts an IM packet (JSON, as cn.wildfirechat.remote.Transport sends it) as that user; returns the uid it got. */
    fun imPost(fromUserId: String, packet: String): Long = synchronized(state) {
        com.google.gson.JsonParser.parseString(packet).asJsonObject.also { ImEndpoints.deliver(this, fromUserId, it) }["uid"].asLong
    }

    /** The IM packets waiting in the user's mailbox (JSON), oldest first; they stay there. */
    fun imMailbox(userId: String): List<String> = synchronized(state) {
        ImEndpoints.mail(this).boxes[userId]?.map { it.toString() } ?: emptyList()
    }

    /** The calls served so far ("POST login.json"), oldest first (the last 1000; the IM client's polls left out). */
    fun calls(): List<String> = synchronized(callLog) { callLog.toList() }

    // ---- serving ----------------------------------------------------------------------------

    private fun serve(exchange: HttpExchange) {
        val reply = try {
            dispatch(exchange)
        } catch (e: Exception) {
            Reply.status(500, "Server error: $e")
        }
        try {
            write(exchange, reply)
        } finally {
            exchange.close()
        }
    }

    private fun dispatch(exchange: HttpExchange): Reply {
        val method = exchange.requestMethod.uppercase(Locale.ROOT)
        val path = exchange.requestURI.rawPath.trimStart('/')
        if (path != "im/poll") synchronized(callLog) {
            callLog.add("$method $path")
            if (callLog.size > 1000) callLog.removeAt(0)
        }
        val route = routes.find(method, path)
            ?: return if (routes.hasPath(path)) Reply.status(405, "Method not allowed: $method $path")
            else Reply.status(404, "Not found: $path")

        val body = exchange.requestBody.use { it.readBytes() }
        val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val isForm = method != "GET" && method != "DELETE" &&
            (contentType.contains("x-www-form-urlencoded", ignoreCase = true) || (contentType.isEmpty() && body.isNotEmpty()))

        val queryPairs: List<Pair<String, String?>>
        val formPairs: List<Pair<String, String?>>
        try {
            queryPairs = decrypted(WireForm.split(exchange.requestURI.rawQuery), "data")
            formPairs = if (isForm) decrypted(WireForm.split(String(body, Charsets.UTF_8)), "body") else emptyList()
        } catch (e: Exception) {
            return Reply.status(400, "Request cannot be decrypted")
        }

        if (route.signed && settings.checkSignature) {
            val signPairs = if (method == "POST") formPairs else queryPairs
            if (!WireSign.isValid(method, signPairs)) return Reply.fail(403, "Signature check failed")
        }

        val fields = (queryPairs + formPairs).filter { it.first != "t" && it.first != "sign" }
        val all = LinkedHashMap<String, MutableList<String>>()
        for ((name, value) in fields) {
            all.getOrPut(WireForm.decode(name)) { ArrayList() }.add(value?.let { WireForm.decode(it) } ?: "")
        }

        val session = state.sessions.valid(exchange.requestHeaders.getFirst("token"))
        if (route.needsUser && (session == null || state.users.byId(session.userId) == null)) {
            return Reply.status(402, "Token expired or invalid")
        }

        val call = Call(
            this, method, path, WireForm.toMap(fields), all, exchange.requestHeaders,
            session, body
        )
        return try {
            synchronized(state) { route.handler(call) }
        } catch (r: Refusal) {
            if (r.code == 402) Reply.status(402, r.message ?: "") else Reply.fail(r.code, r.message ?: "")
        }
    }

    /** A whole query or form encrypted by the app comes as the one field [name]. */
    private fun decrypted(pairs: List<Pair<String, String?>>, name: String): List<Pair<String, String?>> {
        if (pairs.size != 1 || pairs[0].first != name || pairs[0].second.isNullOrEmpty()) return pairs
        return WireForm.split(WireCipher.decrypt(WireForm.decode(pairs[0].second!!)))
    }

    private fun write(exchange: HttpExchange, reply: Reply) {
        val status: Int
        val text: String
        when (reply) {
            is Reply.Body -> {
                status = 200
                val wrapper = LinkedHashMap<String, Any?>()
                wrapper["code"] = reply.code
                wrapper["msg"] = reply.msg
                wrapper["data"] = reply.data
                text = WireCipher.toUrlSafe(WireCipher.encrypt(gson.toJson(wrapper)))
            }
            is Reply.Status -> {
                status = reply.status
                text = gson.toJson(mapOf("code" to reply.status, "msg" to reply.msg))
            }
            is Reply.Plain -> {
                status = 200
                text = gson.toJson(reply.data)
            }
            is Reply.Raw -> {
                exchange.responseHeaders.set("Content-Type", reply.type)
                exchange.sendResponseHeaders(200, reply.bytes.size.toLong())
                exchange.responseBody.use { it.write(reply.bytes) }
                return
            }
        }
        val bytes = text.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
