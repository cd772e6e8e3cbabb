/*
 * The fields are @JvmField so Java can reach them directly, and the getter, setter and alias
 * methods all read and write those same fields. Example run with limit 20 and putList: pages 1 and
 * 2 are full and page 3 has 5 items, leaving count 4 and max 3, so isExceeded is true.
 */
package app.crypto

/**
 * Page counter of a list request: count is the page to ask for next (from 1), limit the page size
 * and max the number of pages the server reported. Once count passes max no more page is asked
 * for, until reset. enabled is set while a page request runs.
 */
class CounterState(limit: Int = 20) {
    @JvmField
    var limit: Int = limit

    @JvmField
    var count: Int = 1

    @JvmField
    var max: Int = 1

    /** Number of items the server reported in all pages. */
    @JvmField
    var total: Int = 0

    @JvmField
    var enabled: Boolean = false

    @JvmField
    var isLoading: Boolean = false

    /**
     * For Java the getter is isEnabled() and the setter is putEnabled, because setEnabled(Boolean)
     * is already declared below.
     */
    var isEnabled: Boolean
        @JvmName("isEnabled") get() = enabled
        @JvmName("putEnabled") set(value) {
            enabled = value
        }

    var limitCount: Int
        get() = limit
        set(value) {
            limit = value
        }

    var maxCount: Int
        get() = max
        set(value) {
            max = value
        }

    fun getLimit(): Int = limit

    fun setLimit(limit: Int) {
        this.limit = limit
    }

    fun pageSize(): Int = limit

    fun getCount(): Int = count

    fun setCount(count: Int) {
        this.count = count
    }

    fun setMax(max: Int) {
        this.max = max
    }

    fun max(max: Int) = setMax(max)

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    fun onProgress(total: Int) {
        this.total = total
    }

    fun increment() {
        count++
    }

    fun auto() = increment()

    /** Marks the current page as the last one. */
    fun setNoMore() {
        // For example, count 3 gives max 2, so isExceeded becomes true (3 > 2).
        max = count - 1
    }

    fun reset() {
        // Back to page 1 of 1, so isExceeded is false and the first page may be requested. limit,
        // enabled and isLoading are kept.
        count = 1
        max = 1
        total = 0
    }

    fun isFirst(): Boolean = count == 1

    /**
     * If the server reports max 0, even page 1 counts as exceeded.
     */
    fun isExceeded(): Boolean = count > max

    fun isLimitReached(): Boolean = isExceeded()

    fun isWithinLimit(): Boolean = !isExceeded()

    fun isWithinRange(): Boolean = !isExceeded()

    /** Position of the first item of the page to ask for. */
    fun startIndex(): Int = (count - 1) * limit

    /** Runs the page request with the page to ask for. */
    inline fun <R> loadNextKeyIndex(block: (Int) -> R): R = block(count)

    /**
     * Takes a page that carries no page count: a full page means more may follow, a shorter one
     * is the last. Moves on to the next page.
     */
    fun putList(list: List<*>?) {
        // With limit 20 and count 2, a 20-item page sets max 3 and count 3, still in range. A
        // 7-item page or null sets max 2 and count 3, which is exceeded.
        max = if (list != null && list.size >= limit) count + 1 else count
        count++
    }
}
