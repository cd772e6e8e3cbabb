/*
 * Binds a MomentItem into the layout's MomentView, filling its content and operate sections. It
 * shows momentDivider only for enabled items and sends row clicks to dispatchEvent as normal
 * clicks, not long clicks.
 */
package app.moments.ui.base

import android.view.View
import app.adapter.DelegateHolder
import app.moments.ui.holder.MomentItem
import app.ui.ext.setGone
import app.ui.ext.setVisible
import com.dorvolor.im.R
import com.dorvolor.im.moments.component.MomentView

abstract class MomentBaseViewHolder(view: View) : DelegateHolder<MomentItem>(view) {

    val momentView: MomentView = view.findViewById(R.id.momentView)

    val divider = view.findViewById<View>(R.id.momentDivider)

    override fun bind(item: MomentItem, position: Int) {
        item.itemType = layoutPosition
        momentView.setMoment(item)
        momentView.bindMomentContent(item)
        momentView.bindMomentOperateLayout(item)
        if (item.isEnabled) {
            divider.setVisible()
        } else {
            divider.setGone()
        }
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Reads the item at the holder's layout position at click time, not the item
                // passed to bind.
                dispatchEvent(v, layoutPosition, getItem(layoutPosition), false)
            }
        })
    }
}
