/*
 * A contract with a suspending fetch by key and a clear method.
 */
package app.sync

interface ConfigFetcher {
    fun clear()

    /**
     * Suspending call; its result pairs a string with an exception.
     */
    suspend fun fetchConfig(key: String): Pair<String?, Exception?>
}
