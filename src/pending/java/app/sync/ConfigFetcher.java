package app.sync;

import kotlin.Pair;
import kotlin.coroutines.Continuation;

public interface ConfigFetcher {
    void clear();

    /**
     * Suspending call; its result pairs a string with an exception.
     */
    Object fetchConfig(String key, Continuation<? super Pair<String, ? extends Exception>> continuation);
}
