/*
 * Binds a MomentItem into a MomentView, including the user section, and turns taps and long
 * presses into dispatchEvent calls carrying the layout position, its item and a long-click flag.
 * The constructor wires listeners once per holder: the text display gets a throttled click
 * listener and a long-click listener, and forwardContent gets a long-click listener. bind sets the
 * row click listener again on each call. Utils holds two listener classes with the same throttling
 * logic, each keeping its own last-dispatch time.
 */
package app.moments.ui.holder

import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.adapter.DelegateHolder
import com.dorvolor.im.R
import com.dorvolor.im.moments.component.MomentTextDisplayView
import com.dorvolor.im.moments.component.MomentView
import app.ViewIds

open class MomentViewHolder(view: View) :
    DelegateHolder<MomentItem>(view) {
    override fun bind(item: MomentItem, position: Int) {
        // Uses the bind position argument, whereas the listeners read layoutPosition at click
        // time.
        item.itemType = position
        momentView.setMoment(item)
        momentView.bindMomentContent(item)
        momentView.bindMomentUserLayout(item)
        momentView.bindMomentOperateLayout(item)
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dispatchEvent(v, layoutPosition, getItem(layoutPosition), false)
            }

        })
    }

    /**
     * Passes true as the long-click flag. The listeners that call it return true, which consumes
     * the long press so that no click follows it.
     */
    private fun dispatchLongClickEvent(v: View) {
        dispatchEvent(v, layoutPosition, getItem(layoutPosition), true)
    }


    val momentView: MomentView = view.findViewById(R.id.momentView)
    val forwardContent: AppCompatTextView? = view.findViewById(R.id.forwardContent)

    /**
     * Properties and init blocks run in source order, so this block must stay below momentView and
     * forwardContent, which it reads.
     */
    init {

        // The ?. skips the wiring when the layout has no such view. The listener created here
        // keeps its own lastClickTime, apart from the row's listener.
        itemView.findViewById<MomentTextDisplayView>(ViewIds.momentTextDisplay)
            ?.setOnClickListener(Utils.createThrottledClickListener(500, this))

        itemView.findViewById<MomentTextDisplayView>(ViewIds.momentTextDisplay)
            ?.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    dispatchLongClickEvent(v)
                    return true
                }

            })

        forwardContent?.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                dispatchLongClickEvent(v)
                return true
            }

        })

        itemView.setOnClickListener(Utils.createThrottledItemClickListener(500, this))
    }

    class Utils {
        class ThrottledItemClickListener(
            private val clickIntervalMs: Long,
            private val holder: MomentViewHolder
        ) :
            View.OnClickListener {

            private var lastClickTime: Long = 0

            override fun onClick(v: View) {

                // With an interval of 0, every click is dispatched and no time is ever recorded.
                if (clickIntervalMs == 0L) {
                    // If throttling is disabled, call the original click listener
                    holder.dispatchEvent(
                        v,
                        holder.layoutPosition,
                        holder.getItem(holder.layoutPosition),
                        false
                    )
                    return
                }

                // Example with 500 ms: a click at elapsed time 10,000 dispatches and records
                // 10,000. One at 10,300 is dropped without updating the time, and one at 10,600
                // dispatches. lastClickTime starts at 0 and elapsedRealtime counts from boot, so
                // the first click passes unless the device booted less than one interval ago.
                if (SystemClock.elapsedRealtime() - lastClickTime < clickIntervalMs) {
                    // If the interval is too short, ignore the click
                    return
                }

                // Call the original click listener and update the time
                holder.dispatchEvent(
                    v,
                    holder.layoutPosition,
                    holder.getItem(holder.layoutPosition),
                    false
                )
                // The time is taken after dispatchEvent returns, and only dispatched clicks move
                // the window.
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }

        class ThrottledClickListener(
            private val clickIntervalMs: Long,
            private val holder: MomentViewHolder
        ) :
            View.OnClickListener {

            private var lastClickTime: Long = 0

            override fun onClick(v: View) {

                if (clickIntervalMs == 0L) {
                    // If throttling is disabled, call the original click listener
                    holder.dispatchEvent(
                        v,
                        holder.layoutPosition,
                        holder.getItem(holder.layoutPosition),
                        false
                    )
                    return
                }

                // Uses the same rule as ThrottledItemClickListener: the window runs from the last
                // dispatched click, not from the last tap.
                if (SystemClock.elapsedRealtime() - lastClickTime < clickIntervalMs) {
                    // If the interval is too short, ignore the click
                    return
                }

                // Call the original click listener and update the time
                holder.dispatchEvent(
                    v,
                    holder.layoutPosition,
                    holder.getItem(holder.layoutPosition),
                    false
                )
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }

        companion object {
            // Utility function to create a throttled click listener
            fun createThrottledClickListener(
                clickIntervalMs: Long,
                holder: MomentViewHolder
            ): ThrottledClickListener {
                return ThrottledClickListener(clickIntervalMs, holder)
            }

            fun createThrottledItemClickListener(
                clickIntervalMs: Long,
                holder: MomentViewHolder
            ): ThrottledItemClickListener {
                return ThrottledItemClickListener(clickIntervalMs, holder)
            }
        }
    }
}
