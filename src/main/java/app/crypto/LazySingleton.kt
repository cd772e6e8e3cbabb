/*
 * Creates the instance on first use under a lock, then returns the volatile cached value without
 * locking. A null result or a thrown exception is not stored, so creator runs again on the next
 * call.
 */
package app.crypto

/**
 * Holds one instance of T, made from arg by creator on the first getInstance call.
 */
class LazySingleton<T, A>(private val arg: A, private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null

    fun getInstance(): T {
        instance?.let { return it }
        return synchronized(this) {
            instance ?: creator(arg).also { instance = it }
        }
    }
}
