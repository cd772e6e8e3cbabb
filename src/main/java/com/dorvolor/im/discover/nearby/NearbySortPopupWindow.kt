/*
 * Shows a popup list of FilterEntity sort options. The init block builds a MultiTypeAdapter whose
 * click handler marks the tapped row selected, hands the item's name to the listener and closes
 * the popup. It then inflates the layout and wires the RecyclerView. Callers set the listener and
 * the items from outside. The selection lives in each entity's isSelected flag, not in the popup
 * itself.
 */
package com.dorvolor.im.discover.nearby

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ItemEventListener
import app.adapter.MultiTypeAdapter
import app.discover.nearby.FilterAdapter
import app.discover.nearby.TextChoiceListener
import app.ui.ext.addLinearItemDecoration
import com.dorvolor.api.entity.discover.FilterEntity
import com.dorvolor.im.R
import app.ViewIds
import razerdp.basepopup.BasePopupWindow

class NearbySortPopupWindow(context: Context) : BasePopupWindow(context) {

    /**
     * Null until setSortListener is called. A tap before that still updates the selection and
     * dismisses the popup, but reports nothing.
     */
    private var sortListener: TextChoiceListener? = null
    private val sortAdapter: MultiTypeAdapter

    init {
        val builder = MultiTypeAdapter.Builder()
        builder.register(FilterAdapter(), object : ItemEventListener<FilterEntity> {
            override fun onItemEvent(view: View, position: Int, item: FilterEntity, longPress: Boolean) {

                selectSortPosition(position)
                // Only the name reaches the listener, not the entity or its position.
                sortListener?.onTextChosen(item.name)
                this@NearbySortPopupWindow.dismiss()
            }
        })
        sortAdapter = builder.build()

        // Must come before the lookup below, since contentView is only available once it is set.
        setContentView(onCreateContentView())
        setAlignBackground(true)
        contentView.findViewById<RecyclerView>(ViewIds.recyclerView).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = sortAdapter
            setHasFixedSize(true)
            addLinearItemDecoration()
        }
    }

    fun setSortListener(listener: TextChoiceListener) {
        sortListener = listener
    }

    fun setItems(sortList: List<FilterEntity>) {
        sortAdapter.submitList(sortList)
    }

    /**
     * Walks every row and sets isSelected to true only at position. For example, with 3 items and
     * position 1, rows 0 and 2 become false and row 1 true. A position outside 0 until itemCount
     * clears them all. Every item must be a FilterEntity for the cast to succeed.
     */
    fun selectSortPosition(position: Int) {
        (0 until sortAdapter.itemCount).forEach {
            (sortAdapter.getItem(it) as FilterEntity).isSelected = it == position
        }
        // Rebinds all rows, because only fields inside the existing items changed.
        sortAdapter.notifyDataSetChanged()
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_discover_nearby_sort)
    }
}
