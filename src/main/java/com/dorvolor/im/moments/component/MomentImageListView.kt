/*
 * Shows a moment's media as a horizontal RecyclerView. Every item goes to one delegate whose
 * matcher accepts all items and binds through MediaViewHolder. Item events are sent on to the
 * single listener stored by setClickListener. The layout manager, adapter and spacing are attached
 * in onFinishInflate, so setMomentImage shows nothing unless the view was inflated from XML.
 */
package com.dorvolor.im.moments.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import app.media.MediaViewHolder
import app.voice.decor.DividerDecoration
import com.dorvolor.api.entity.moments.MediaEntity
import com.dorvolor.im.R

class MomentImageListView @JvmOverloads
constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(
    context, attrs, defStyleAttr
) {

    private var mClickListener: View.OnClickListener? = null
    private val mAdapter: MultiTypeAdapter

    init {
        val builder = MultiTypeAdapter.Builder()
        builder.register(MomentImageCellDelegate(R.layout.item_info_moments_image),
            object : ItemEventListener<MediaEntity> {
                override fun onItemEvent(
                    view: View?, position: Int, item: MediaEntity?, event: Boolean
                ) {
                    // The position, item and event flag are dropped; the listener receives only
                    // the item view.
                    mClickListener?.onClick(view)
                }
            })
        mAdapter = builder.build()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Horizontal, not reversed.
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        adapter = mAdapter
        this.setHasFixedSize(true)
        val spacing = resources.getDimensionPixelSize(R.dimen.dp_12)
        addItemDecoration(
            DividerDecoration(ContextCompat.getColor(context, R.color.transparent), 0, 0, spacing, 0)
        )
    }

    fun setClickListener(listener: OnClickListener) {
        mClickListener = listener
    }

    fun setMomentImage(list: List<MediaEntity>) {
        // Hands the list to the adapter's submitList, which replaces the items shown.
        mAdapter.submitList(list)
    }

    private class MomentImageCellDelegate(private val layoutId: Int) :
        ItemDelegate<MediaEntity, DelegateHolder<MediaEntity>>() {

        override fun getMatcher(): ItemMatcher<MediaEntity> {
            return object : ItemMatcher<MediaEntity> {
                override fun matches(viewType: Int, item: MediaEntity?): Boolean {
                    // Always true, so this one delegate handles every item.
                    return true
                }
            }
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun createView(itemView: View): DelegateHolder<MediaEntity> {
            return MediaViewHolder(itemView)
        }

        override fun hashCode(): Int {
            return layoutId
        }
    }
}
