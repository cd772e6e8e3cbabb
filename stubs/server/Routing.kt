// Stands in for the app's server: its route table, the call a handler gets and the reply it gives.
package com.dorvolor.server

/** What a handler answers. */
sealed class Reply {
    /** HTTP 200 with the app's wrapper {code, msg, data} (BaseResponseEntity), encrypted. */
    class Body(val code: Int, val msg: String, val data: Any?) : Reply()

    /** An HTTP error status (402 for a missing or expired token, 404 ...), a plain JSON body. */
    class Status(val status: Int, val msg: String) : Reply()

    /** HTTP 200 with data as plain JSON, neither wrapped nor encrypted (the IM client's wire). */
    class Plain(val data: Any?) : Reply()

    /** HTTP 200 with these bytes as they are (a file served back), of this content type. */
    class Raw(val bytes: ByteArray, val type: String) : Reply()

    companion object {
        fun ok(data: Any? = null, msg: String = "success"): Reply = Body(200, msg, data)
        fun fail(code: Int, msg: String): Reply = Body(code, msg, null)
        fun status(status: Int, msg: String): Reply = Status(status, msg)
    }
}

/** A handler's way to refuse the call with a message the app shows ([Reply.fail]). */
class Refusal(val code: Int, message: String) : RuntimeException(message)

/** One request, decrypted and checked, as a handler sees it. */
class Call(
    val server: StandInServer,
    val method: String,
    /** Without the leading '/', as the Retrofit interfaces name it ("user/account.json"). */
    val path: String,
    /** Decoded fields (form or query), "t" and "sign" left out; the first value of a repeated name. */
    val params: Map<String, String>,
    /** Every decoded value of each name, for repeated fields. */
    val allParams: Map<String, List<String>>,
    private val headers: Map<String, List<String>>,
    /** The session of the request's valid token, if it has one. */
    val session: Session?,
    /** The raw body of the request (an upload's bytes; a form's text as sent). */
    val body: ByteArray
) {
    val state: ServerState get() = server.state
    val settings: ServerSettings get() = server.state.settings
    val user: User? = session?.let { server.state.users.byId(it.userId) }

    /** The caller; only on routes that need a user, where the server has already checked it. */
    fun me(): User = user ?: throw Refusal(402, "Login required")

    fun header(name: String): String? =
        headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value?.firstOrNull()

    fun param(name: String): String? = params[name]

    /** A field that must be present and not blank. */
    fun required(name: String): String {
        val value = params[name]
        if (value.isNullOrBlank()) throw Refusal(400, "Missing parameter: $name")
        return value.trim()
    }

    fun int(name: String, default: Int): Int {
        val value = params[name]?.trim()
        if (value.isNullOrEmpty()) return default
        return value.toIntOrNull() ?: throw Refusal(400, "Not a number: $name")
    }

    fun requiredInt(name: String): Int = required(name).toIntOrNull() ?: throw Refusal(400, "Not a number: $name")
}

class Route(
    val method: String,
    val path: String,
    /** The call must carry a valid token, else HTTP 402 (what the app's TokenInterceptor expects). */
    val needsUser: Boolean,
    /** The call must carry the SignInterceptor's signature. */
    val signed: Boolean,
    val handler: (Call) -> Reply
)

/** The route table: method + path -> handler. Each area registers its endpoints here. */
class Routes {
    private val table = LinkedHashMap<String, Route>()

    fun add(route: Route) {
        table[route.method + " " + route.path] = route
    }

    fun get(path: String, needsUser: Boolean = true, signed: Boolean = true, handler: (Call) -> Reply) =
        add(Route("GET", path, needsUser, signed, handler))

    fun post(path: String, needsUser: Boolean = true, signed: Boolean = true, handler: (Call) -> Reply) =
        add(Route("POST", path, needsUser, signed, handler))

    fun put(path: String, needsUser: Boolean = true, signed: Boolean = true, handler: (Call) -> Reply) =
        add(Route("PUT", path, needsUser, signed, handler))

    fun delete(path: String, needsUser: Boolean = true, signed: Boolean = true, handler: (Call) -> Reply) =
        add(Route("DELETE", path, needsUser, signed, handler))

    /** The route of this path, else one whose path ends in '/' and starts [path] (a folder of files). */
    fun find(method: String, path: String): Route? = table["$method $path"]
        ?: table.values.firstOrNull { it.method == method && it.path.endsWith("/") && path.startsWith(it.path) }

    fun hasPath(path: String): Boolean = table.values.any { it.path == path || (it.path.endsWith("/") && path.startsWith(it.path)) }

    fun all(): List<Route> = table.values.toList()
}
