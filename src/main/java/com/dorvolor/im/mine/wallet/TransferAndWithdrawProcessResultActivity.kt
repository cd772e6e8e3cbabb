/*
 * Shows the progress of one transfer or withdrawal. The id, type and card number arrive as intent
 * extras, the view model loads the record, and two RecyclerViews show its step timeline and its
 * label/value details. Each list gets a CellBuilderExt adapter with one delegate whose matcher
 * accepts every item, so that delegate binds the whole list. showLoading runs before the request
 * and hideLoading runs when a result is observed; a null result opens an empty-state page,
 * otherwise the finish button is shown. The finish button closes the screen through a debounced
 * click listener.
 */
package com.dorvolor.im.mine.wallet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.activity.viewModels
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.model.LabelPair
import app.model.TextStyleSpec
import app.ui.ext.CellBuilderExt
import app.ui.ext.initToolbar
import app.ui.ext.visible
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.mine.vm.TransferAndWithdrawProcessViewModel
import com.dorvolor.im.state.AppStatePageFragment
import com.dorvolor.im.style.widget.stepview.TimelineView

class TransferAndWithdrawProcessResultActivity : BaseActivity() {

    companion object {
        /**
         * Puts the extras under the keys "id", "type" and "cardNumber", which onCreate reads back,
         * so the keys on both sides must stay the same.
         */
        fun start(context: Context, id: String, type: Int, cardNumber: String) {
            val intent = Intent(context, TransferAndWithdrawProcessResultActivity::class.java).apply {
                putExtra("id", id)
                putExtra("type", type)
                putExtra("cardNumber", cardNumber)
            }
            ContextCompat.startActivity(context, intent, null)
        }
    }

    /**
     * Scoped to this activity; onCreate sets toAccount on it before getTransferInfo is called.
     */
    val viewModelDelegate by viewModels<TransferAndWithdrawProcessViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.transfer_and_withdraw_process_result_layout)

        val toolbar = findViewById<MaterialToolbar>(ViewIds.toolbar)
        toolbar.initToolbar("")
        toolbar.setNavigationOnClickListener { finish() }

        var btnOK = findViewById<MaterialButton>(ViewIds.finishBtn)
        // Clicks less than 500 ms after the last accepted click are ignored.
        btnOK.setOnClickListener(DebouncedClickListener(500L, this))

        // Missing extras fall back to -1 for the type and an empty string for the id, and these
        // are passed on unchanged.
        val type = intent.getIntExtra("type", -1)
        val id = intent.getStringExtra("id") ?: ""
        // Assigned before getTransferInfo is called, and may be null when the extra is absent.
        viewModelDelegate.toAccount = intent?.getStringExtra("cardNumber")

        val timelineListView = findViewById<RecyclerView>(ViewIds.timelineListView)
        timelineListView.layoutManager = LinearLayoutManager(this)
        val timelineAdapter = CellBuilderExt().apply {
            attachTo(timelineListView)
            register(TimelineItemDelegate(R.layout.transfer_and_withdraw_process_result_item))
        }.build()
        timelineListView.adapter = timelineAdapter

        val contentListView = findViewById<RecyclerView>(ViewIds.titleListView)
        contentListView.layoutManager = LinearLayoutManager(this)
        val contentAdapter = CellBuilderExt().apply {
            attachTo(contentListView)
            register(TitleItemDelegate(R.layout.item_action_cell_label))
        }.build()
        contentListView.adapter = contentAdapter

        // These colors are not applied here; they are passed to getTransferInfo along with the id
        // and type.
        val lineColor = ContextCompat.getColor(this, R.color.un_process_text_color)
        val textColor = ContextCompat.getColor(this, R.color.text_title_color2)

        // Paired with the hideLoading call in the observer, which runs on every emitted value.
        showLoading()
        viewModelDelegate.getTransferInfo(id,
            type, textColor, lineColor
        )
            .observe(this) { processInfo ->
                hideLoading()
                // A null result means nothing can be shown, so the empty-state page replaces the
                // lists and the finish button stays in its layout state.
                if (processInfo != null) {
                    btnOK.visible()
                    timelineAdapter.submitList(processInfo.processes)
                    contentAdapter.submitList(processInfo.otherInfo)
                } else {
                    AppStatePageFragment.showEmpty(supportFragmentManager)
                }
            }
    }

    /**
     * Binds a TextStyleSpec whose fields carry other meanings here. paddingStart and lineSpacing
     * are line colors, paddingEnd is a drawable resource for the marker, gravity is a dimension
     * resource for the marker size, and textSize is the title text color.
     */
    class TimelineViewHolder(itemView: View) : DelegateHolder<TextStyleSpec>(itemView) {

        override fun bind(item: TextStyleSpec, position: Int) {
            // line type for TimelineView.initLine, chosen by the step position
            var lineType = 0
            // For example, a three-step timeline gets the line types 1, 0 and 2, and every
            // position other than 0 and 2 gets 0.
            when(position){
                0 -> lineType = 1
                2 -> lineType = 2
            }

            // Both line colors are set with a second argument of 0.
            itemView.findViewById<TimelineView>(ViewIds.timeline).setEndLineColor(item.paddingStart,0)
            itemView.findViewById<TimelineView>(ViewIds.timeline).setStartLineColor(item.lineSpacing,0)
            // paddingEnd is resolved as a drawable resource, so it must hold a valid drawable id.
            var marker = ContextCompat.getDrawable(itemView.context, item.paddingEnd)
            // The marker size is set before the marker is attached.
            itemView.findViewById<TimelineView>(ViewIds.timeline).markerSize = itemView.resources.getDimensionPixelSize(item.gravity)
            itemView.findViewById<TimelineView>(ViewIds.timeline).setMarker(marker)
            itemView.findViewById<TimelineView>(ViewIds.timeline).initLine(lineType)

            itemView.findViewById<AppCompatTextView>(ViewIds.titleTv)
                .setTextColor(item.textSize)
            itemView.findViewById<AppCompatTextView>(ViewIds.titleTv).text = item.text
        }
    }

    class TitleViewHolder(itemView: View) : DelegateHolder<LabelPair>(itemView) {

        override fun bind(item: LabelPair, position: Int) {
            itemView.findViewById<AppCompatTextView>(ViewIds.titleTv).text = item.text
            itemView.findViewById<AppCompatTextView>(ViewIds.subTitleTv).text = item.subtitle
        }
    }

    /**
     * Its matcher returns true for every item, so this delegate takes all rows of the timeline
     * list; its hash code is the layout resource id.
     */
    class TimelineItemDelegate(@LayoutRes val layoutId: Int) :
        ItemDelegate<TextStyleSpec, DelegateHolder<TextStyleSpec>>() {
        override fun getMatcher(): ItemMatcher<TextStyleSpec> = object : ItemMatcher<TextStyleSpec> {
            override fun matches(position: Int, item: TextStyleSpec): Boolean {
                return true
            }
        }

        override fun createView(itemView: View): DelegateHolder<TextStyleSpec> {
            return TimelineViewHolder(itemView)
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun hashCode(): Int {
            return layoutId
        }
    }

    /**
     * Same pattern as TimelineItemDelegate, but for LabelPair rows, which are bound by
     * TitleViewHolder.
     */
    class TitleItemDelegate(@LayoutRes val layoutId: Int) :
        ItemDelegate<LabelPair, DelegateHolder<LabelPair>>() {
        override fun getMatcher(): ItemMatcher<LabelPair> = object : ItemMatcher<LabelPair> {
            override fun matches(position: Int, item: LabelPair): Boolean {
                return true
            }
        }

        override fun createView(itemView: View): DelegateHolder<LabelPair> {
            return TitleViewHolder(itemView)
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun hashCode(): Int {
            return layoutId
        }
    }

    /**
     * When the interval is 0, every click finishes the activity. Otherwise a click within interval
     * ms of the last accepted click does nothing. For example, a click at elapsed 10 000 finishes
     * and one at 10 300 is ignored, because 300 < 500.
     */
    private class DebouncedClickListener(
        private val interval: Long,
        private val activity: TransferAndWithdrawProcessResultActivity
    ) : View.OnClickListener {
        /**
         * Starts at 0, so the first click passes whenever elapsedRealtime is already at least the
         * interval.
         */
        private var lastClickTime = 0L

        override fun onClick(view: View) {
            if (interval == 0L) {
                activity.finish()
                return
            }

            val now = SystemClock.elapsedRealtime()
            if (now - lastClickTime < interval) return

            activity.finish()
            // The timestamp is taken after finish, so the debounce window is measured from that
            // point.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

}
