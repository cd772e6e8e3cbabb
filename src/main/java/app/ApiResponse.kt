/*
 * Wraps one server reply: a numeric code, an optional message and optional typed data, with
 * success judged by the code alone.
 */
package app

data class ApiResponse<out T>(val code: Int, val msg: String?, val data: T? = null) {

    /**
     * Only exactly 200 counts as success. Other 2xx codes return false.
     */
    val isSuccessful: Boolean
        get() = code == 200

    /**
     * Renamed for the JVM because the getter of the isSuccessful property already takes the Java
     * name isSuccessful().
     */
    @JvmName("isSuccessfulCall")
    fun isSuccessful(): Boolean = isSuccessful

    companion object {
        /**
         * Plain factory that keeps the caller's data type T.
         */
        fun <T> create(code: Int, msg: String?, data: T?): ApiResponse<T> {
            return ApiResponse(code, msg, data)
        }
    }
}
