/*
 * Applies each paging emission of the coin request to the activity: it hides the loader, clears
 * pager.enabled, and routes the state to a new Pagination whose handlers update activity.coins and
 * submit a sorted copy to the adapter.
 */
package com.dorvolor.im.contacts.info

import androidx.lifecycle.Observer
import app.PagingState
import com.dorvolor.api.Pagination
import com.dorvolor.api.entity.me.CoinEntity

class CoinListObserver(private val activity: ContactsCoinAddressActivity) : Observer<PagingState<List<CoinEntity>>> {
    override fun onChanged(pagingState: PagingState<List<CoinEntity>>?) {
        activity.hideLoading()
        // requestCoinList sets this back to true before each new request.
        activity.pager.enabled = false

        val pagination = Pagination<List<CoinEntity>>()
        // A refresh replaces the stored coins; sortedWith returns a new list, so coins keeps
        // arrival order while the adapter receives the items ordered by name ascending.
        pagination.onRefresh = { list ->
            activity.coins.clear()
            activity.coins.addAll(list)
            activity.adapter.submitList(activity.coins.sortedWith { a, b ->
                compareValues(a.name, b.name)
            })
        }
        // A later page is appended and the whole list is re-sorted, so new items can land between
        // existing rows rather than at the end.
        pagination.onLoadMore = { list ->
            activity.coins.addAll(list)
            activity.adapter.submitList(activity.coins.sortedWith { a, b ->
                compareValues(a.name, b.name)
            })
        }
        when (pagingState) {
            is PagingState.Refresh -> {
                pagination.onRefresh(pagingState.value)
            }
            is PagingState.LoadMore -> {
                pagination.onLoadMore(pagingState.value)
            }
            is PagingState.Empty -> {
                pagination.onEmpty()
            }
            is PagingState.Error -> {
                pagination.onError()
            }
            else -> {
                pagination.onEnd()
            }
        }
    }
}
