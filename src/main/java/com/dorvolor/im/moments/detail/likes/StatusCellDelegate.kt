/*
 * Renders AppStatePageModel placeholder rows in a MultiTypeAdapter, inflating the layout id passed
 * in and binding through AppStateViewHolder.
 */
package com.dorvolor.im.moments.detail.likes

import android.view.View
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.status.AppStateViewHolder
import com.dorvolor.im.state.AppStatePageModel

class StatusCellDelegate(private val layoutId: Int) :
    ItemDelegate<AppStatePageModel, DelegateHolder<AppStatePageModel>>() {
    override fun getLayoutId2(): Int {
        return layoutId
    }

    override fun getMatcher(): ItemMatcher<AppStatePageModel> {
        return object : ItemMatcher<AppStatePageModel> {
            /**
             * Accepts every position and model, so any AppStatePageModel item uses this delegate.
             */
            override fun matches(position: Int, model: AppStatePageModel): Boolean {
                return true
            }
        }
    }

    override fun createView(view: View): DelegateHolder<AppStatePageModel> =
        AppStateViewHolder(view)

    /**
     * Delegates built with the same layout id share a hash code.
     */
    override fun hashCode(): Int {
        return layoutId
    }
}
