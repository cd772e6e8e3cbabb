/*
 * Adapter delegate that accepts every OperateItem and binds it through an OperateViewHolder
 * created on a view inflated from the layout id passed in.
 */
package com.dorvolor.im.share

import android.view.View
import androidx.annotation.LayoutRes
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import moments.operate.OperateItem
import moments.operate.OperateViewHolder

class MomentOperateDelegate(@LayoutRes private val layoutId: Int) :
    ItemDelegate<OperateItem, DelegateHolder<OperateItem>>() {

    override fun createView(view: View): DelegateHolder<OperateItem> {
        return OperateViewHolder(view)
    }

    override fun getLayoutId2(): Int {
        return layoutId
    }

    override fun getMatcher(): ItemMatcher<OperateItem> {
        return object : ItemMatcher<OperateItem> {
            override fun matches(position: Int, item: OperateItem): Boolean {
                // Always true, so this delegate claims every item at every position.
                return true
            }
        }
    }

    /**
     * Returns the layout resource id. equals is not overridden, so two delegates with the same
     * hash are still not equal.
     */
    override fun hashCode(): Int {
        return layoutId
    }
}
