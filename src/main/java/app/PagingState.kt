/*
 * Sealed set of paged-list states. Refresh and LoadMore carry a loaded value, while End, Error and
 * Empty carry a code and a message. Because the class is sealed, a when expression over it needs
 * all five cases to be exhaustive without else.
 */
package app

/**
 * Paging states. Each subclass is a value type: equals and hashCode compare fields, never
 * identity.
 */
sealed class PagingState<out T> {

    /**
     * Refresh and LoadMore holding equal values are still unequal, since the data class equals
     * also checks the class.
     */
    data class Refresh<out T>(val value: T) : PagingState<T>()

    data class LoadMore<out T>(val value: T) : PagingState<T>()

    /**
     * End, Error and Empty are typed as PagingState<Nothing>, so one instance can be used as a
     * PagingState of any T. End() is End(0, "").
     */
    data class End(val code: Int = 0, val msg: String = "") : PagingState<Nothing>()

    /**
     * Error has no defaults, so code and msg must always be given.
     */
    data class Error(val code: Int, val msg: String) : PagingState<Nothing>()

    /**
     * Empty() is Empty(0, ""). End() and Empty() are never equal, because equals also checks the
     * class.
     */
    data class Empty(val code: Int = 0, val msg: String = "") : PagingState<Nothing>()
}
