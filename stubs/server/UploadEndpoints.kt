// Stands in for the app's media storage: the upload-URL call (CaptchaApi upload.json), the presigned PUT of the bytes, and the files host (start.json's s_host) that serves them back.
package com.dorvolor.server

import com.google.gson.JsonParser
import java.net.URI
import java.net.URLConnection

/**
 * J42 and every upload of the app (MediaUploadHelper.upload): upload.json takes "keys", a JSON
 * array of storage keys ("chat/202612/15/<md5>-<bucket>.jpg"), and answers CommandParamEntity
 * {urls}: one presigned PUT URL per key, in order, valid for [GRANT_LIFE_MS]. A PUT of the bytes to
 * that URL stores them under the key; files/<key> (the app's s_host + "/" + key) serves them back
 * with their content type. A PUT whose URL was not granted (wrong key, signature or expired) gets
 * HTTP 403 and stores nothing.
 */
object UploadEndpoints {
    const val GRANT_LIFE_MS = 15 * 60 * 1000L

    class Grant(val userId: String, val signature: String, val expires: Long)

    class StoredFile(val key: String, val bytes: ByteArray, val type: String, val ownerId: String)

    class Store {
        val grants = HashMap<String, Grant>()
        val files = LinkedHashMap<String, StoredFile>()
    }

    fun store(server: StandInServer): Store = server.areaState(this) { Store() }

    /** Where the files host serves a key (what the app builds from s_host). */
    fun fileUrl(server: StandInServer, key: String): String = server.baseUrl + "files/" + key.trimStart('/')

    /** The file stored under a key or at a files-host URL; null if nothing was put there. */
    fun file(server: StandInServer, keyOrUrl: String): StoredFile? = synchronized(server.state) {
        store(server).files[keyOrUrl.substringAfter(server.baseUrl + "files/").trimStart('/')]
    }

    fun register(routes: Routes) {
        routes.get("upload.json", handler = ::uploadUrls)
        routes.put("upload/", needsUser = false, signed = false, handler = ::put)
        routes.get("files/", needsUser = false, signed = false, handler = ::serve)
    }

    private fun uploadUrls(call: Call): Reply {
        val keys = try {
            JsonParser.parseString(call.required("keys")).asJsonArray.map { it.asString.trim().trimStart('/') }
        } catch (e: Exception) {
            throw Refusal(400, "Not a list of keys: keys")
        }
        if (keys.isEmpty() || keys.any { it.isEmpty() || it.endsWith("/") || it.split('/').contains("..") }) {
            throw Refusal(400, "Bad upload key")
        }
        val store = store(call.server)
        val expires = System.currentTimeMillis() + GRANT_LIFE_MS
        val urls = keys.map { key ->
            val grant = Grant(call.me().id, Ids.token(16), expires)
            store.grants[key] = grant
            call.server.baseUrl + "upload/" + key + "?expires=" + expires / 1000 + "&signature=" + grant.signature
        }
        return Reply.ok(linkedMapOf("urls" to urls))
    }

    private fun put(call: Call): Reply {
        val key = keyOf(call.path, "upload/")
        val grant = store(call.server).grants[key]
        if (grant == null || grant.signature != call.param("signature") || System.currentTimeMillis() > grant.expires) {
            return Reply.status(403, "Upload URL refused")
        }
        val type = call.header("Content-Type")?.substringBefore(';')?.trim()?.takeIf { it.isNotEmpty() }
            ?: URLConnection.guessContentTypeFromName(key) ?: "application/octet-stream"
        store(call.server).files[key] = StoredFile(key, call.body, type, grant.userId)
        return Reply.Plain(null)
    }

    private fun serve(call: Call): Reply {
        val file = store(call.server).files[keyOf(call.path, "files/")] ?: return Reply.status(404, "No such file")
        return Reply.Raw(file.bytes, file.type)
    }

    private fun keyOf(path: String, folder: String): String = URI.create("/$path").path.trimStart('/').removePrefix(folder)
}
