/*
 * Holds one picked path or URL, visible across threads. Reading does not clear it; pick(null)
 * does.
 */
package app.core.util.image

/** The image a picker handed over without a result Intent (a path or URL), until it is taken. */
object ImageSelection {
    @Volatile
    private var picked: String? = null

    fun current(): String? = picked

    fun pick(path: String?) {
        picked = path
    }
}
