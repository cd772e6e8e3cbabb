package app

/**
 * Outcome of one API call: Success with data, End, or Failure, each carrying a code and msg.
 */
sealed class ApiResult<out T> {

    /**
     * Success(null) is allowed. It equals any other Success(null) and hashes to 0.
     */
    data class Success<out T>(val value: T) : ApiResult<T>()

    /**
     * Typed as ApiResult<Nothing>, so one End instance can stand for an ApiResult of any T.
     */
    data class End(val code: Int, val msg: String) : ApiResult<Nothing>()

    /**
     * Kept apart from End: an End and a Failure with the same code and msg are never equal.
     */
    data class Failure(val code: Int, val msg: String) : ApiResult<Nothing>()
}
