/*
 * Shows a list of filter entries in a popup and reports which one the user taps. The init block
 * inflates the popup layout and builds a delegate adapter with a FilterAdapter row type, then
 * attaches it to the popup's RecyclerView. Callers supply data through submitFilters and a
 * receiver through setFilterListener. A row tap makes that row the only selected one, passes its
 * entity to the listener and closes the popup.
 */
package com.dorvolor.im.mine.coin.transaction

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import app.discover.nearby.FilterAdapter
import app.ui.ext.addLinearItemDecoration
import app.adapter.ItemEventListener
import app.adapter.MultiTypeAdapter as SimpleCellDelegateAdapter
import wallet.transaction.ui.FilterCallback
import com.dorvolor.api.entity.discover.FilterEntity
import com.dorvolor.im.R
import razerdp.basepopup.BasePopupWindow

class CoinTransactionFilterPopupWindow(context: Context) : BasePopupWindow(context) {
    private val adapter: SimpleCellDelegateAdapter

    /**
     * Null until setFilterListener is called; a tap before then still updates the selection and
     * dismisses, but reports nothing.
     */
    private var listener: FilterCallback? = null

    init {
        // Must run before the RecyclerView lookup below, because contentView is the view created
        // here.
        setContentView(onCreateContentView())
        adapter = SimpleCellDelegateAdapter.Builder()
            .register(
                FilterAdapter(),
                object :
                    ItemEventListener<FilterEntity> {
                    override fun onItemEvent(
                        view: View?,
                        position: Int,
                        entity: FilterEntity?,
                        event: Boolean
                    ) {
                        // The selection is updated before the listener runs, so the entities'
                        // isSelected flags already reflect the tap when it is reported.
                        setSelectedPosition(position)
                        listener?.onFilterSelected(entity!!)
                        dismiss()
                    }
                }
            )
            .build()
        setAlignBackground(true)

        contentView.findViewById<RecyclerView>(ViewIds.transactionFilterListView).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = this@CoinTransactionFilterPopupWindow.adapter
            setHasFixedSize(true)
            addLinearItemDecoration(
                colorDivider = ContextCompat.getColor(context, R.color.divider_ECEDF2),
            )
        }
    }

    fun refresh() {
        adapter.notifyDataSetChanged()
    }

    fun setFilterListener(listener: FilterCallback) {
        this.listener = listener
    }

    fun submitFilters(list: List<FilterEntity>) {
        adapter.submitList(list)
    }

    /**
     * Marks only the entity at position as selected and rebinds every row; with 4 items and
     * position 2, items 0, 1 and 3 become false and item 2 true. A position outside 0 until
     * itemCount leaves all items unselected.
     */
    fun setSelectedPosition(position: Int) {
        val itemCount = adapter.itemCount
        for (i in 0 until itemCount) {
            val item: FilterEntity = adapter.getItem(i) as FilterEntity
            item.isSelected = i == position
        }
        adapter.notifyDataSetChanged()
    }

    fun onCreateContentView(): android.view.View =
        createPopupById(R.layout.popup_coin_transaction_filter)
}
