/*
 * Pairs a caller-chosen layout id with a MomentItem matcher and a view factory. The adapter it is
 * registered with can then pick album image cells and build each one as a MomentAlbumViewHolder.
 */
package com.dorvolor.im.mine.albums

import android.view.View
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.moments.media.MomentAlbumViewHolder
import app.moments.ui.holder.MomentItem

/**
 * Binds album cells for moments whose isKindOne() is true; the position is not considered.
 */
class ImageCellDelegate(private val layoutId: Int) :
    ItemDelegate<MomentItem, DelegateHolder<MomentItem>>() {

    override fun getLayoutId2(): Int = layoutId

    override fun getMatcher(): ItemMatcher<MomentItem> = object : ItemMatcher<MomentItem> {
        override fun matches(position: Int, item: MomentItem): Boolean {
            return item.isKindOne()
        }
    }

    override fun createView(view: View): DelegateHolder<MomentItem> {
        return MomentAlbumViewHolder(view)
    }

    /**
     * The hash is just the layout id, so two instances built with the same layout hash alike.
     */
    override fun hashCode(): Int = layoutId
}
