/*
 * Renders CoinEntity rows for the adapter: it inflates the layout id passed in, wraps each view in
 * a CoinViewHolder, and matches every position, so all items use this cell.
 */
package com.dorvolor.im.contacts.info

import android.view.View
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.ui.coin.CoinViewHolder
import com.dorvolor.api.entity.me.CoinEntity

class CoinAddressCellDelegate(private val layoutId: Int) : ItemDelegate<CoinEntity, DelegateHolder<CoinEntity>>() {

    override fun createView(view: View): DelegateHolder<CoinEntity> {
        return CoinViewHolder(view)
    }

    override fun getLayoutId2(): Int {
        return layoutId
    }

    override fun getMatcher(): ItemMatcher<CoinEntity> {
        // Single cell type: every item uses this delegate
        return object : ItemMatcher<CoinEntity> {
            override fun matches(position: Int, item: CoinEntity?): Boolean {
                return true
            }
        }
    }

    /**
     * Delegates created with the same layout id therefore produce equal hash codes.
     */
    override fun hashCode(): Int {
        return layoutId
    }
}
