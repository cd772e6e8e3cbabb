/*
 * Shows a paged red packet history: one header cell with totals from RedPacketStatInfoEntity,
 * followed by rows from RedPacketHistoryEntity. onCreate builds the toolbar, a MultiTypeAdapter
 * with two delegates and the RecyclerView, then makes the first refreshing load. When the list
 * scrolls to its end, setupLoadMore calls loadData(false, ...), sharing one CounterState with the
 * view model. The bottom-sheet menu replaces isCoin and viewModel.statType, resets the counter and
 * refreshes. Both binders read viewModel.statType at bind time, so statType must be set before the
 * refresh that replaces the list.
 */
package com.dorvolor.im.chat.packet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SpanUtils
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.entity.RedPacketHistoryEntity
import com.dorvolor.api.entity.RedPacketStatInfoEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.chat.dialog.DialogBottomSheetRedPacketHistoryMenus
import com.dorvolor.im.widget.NumberTextView
import app.adapter.DelegateHolder
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import app.adapter.ItemDelegate as SimpleCellDelegate
import app.crypto.CounterState
import app.ui.ext.addLinearItemDecoration
import app.ui.ext.fromHtml
import app.ui.ext.initToolbar
import app.ui.ext.loadDefaultAvatarIfNeed
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.ui.ext.setupLoadMore
import app.util.DeviceUtils.getTurkeyCurrencySymbol
import com.blankj.utilcode.util.TimeUtils
import androidx.core.content.ContextCompat
import java.util.Date

class RedPacketHistoryActivity : BaseActivity() {


    /**
     * Holds statType, which selects the kind of history fetched and is read by both binders; every
     * assignment to it is followed by a refreshing load.
     */
    private val viewModel: RedPacketViewModel by viewModels()
    /**
     * Paging state shared by setupLoadMore and the view model's fetch; loadData sets enabled to
     * true while a request runs and to false when its result arrives.
     */
    private val counter: CounterState = CounterState()
    /**
     * Starts from the launching intent and is replaced by the menu's coin choice; every loadData
     * call receives its current value.
     */
    private var isCoin = false
    /**
     * Assigned in onCreate before the first loadData call, so the observer that writes into it
     * always finds it initialised.
     */
    private lateinit var adapter: MultiTypeAdapter

    companion object {
        /**
         * Uses the same "isCoin" extra key that onCreate reads; callers pick between the coin gift
         * history and the ordinary received history.
         */
        fun start(context: Context, isCoin: Boolean) {
            val starter = Intent(context, RedPacketHistoryActivity::class.java)
            starter.putExtra("isCoin", isCoin)
            context.startActivity(starter)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_red_packet_history)
        // The extra key must match the one written in start(). When it is absent, the flag is
        // false and viewModel.statType keeps its own default.
        isCoin = intent.getBooleanExtra("isCoin", false)
        // Coin mode forces type 3, which the header binds with the received layout but shows
        // sendMoney with a "≈ " prefix.
        if (isCoin){
            viewModel.statType = 3
        }

        val title = if (isCoin){
            getString(R.string.string_received_digiccy_gift)
        } else {
            getString(R.string.string_received_packets)
        }
        val toolbar: MaterialToolbar = findViewById(R.id.toolbar)
        toolbar.initToolbar(
            title,
            R.menu.menu_tool_bar_more,
            R.drawable.ic_back_black
        )
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Each menu tap opens the bottom sheet; returning false reports the click as not consumed
        // to the toolbar.
        toolbar.setOnMenuItemClickListener {
            // The listener gets the new title, an index that is used directly as statType, and the
            // coin flag. The counter is reset and statType is set before loadData(true), so the
            // refresh fetches the new type and the binders render it.
            DialogBottomSheetRedPacketHistoryMenus.show(supportFragmentManager).setOnCompleteListener { menuTitle, index, coinSelected ->
                isCoin = coinSelected
                val toolbar: MaterialToolbar = findViewById(R.id.toolbar)
                // The title is changed through the toolbar's title child, so the new menu
                // title replaces the one set by initToolbar.
                toolbar.findViewById<AppCompatTextView>(R.id.toolbarTitle).text = menuTitle
                counter.reset()
                viewModel.statType = index
                loadData(true, isCoin)
            }
            false
        }
        // Each delegate's matcher returns true for any item of its entity type, so neither adds a
        // check based on position.
        adapter = MultiTypeAdapter.Builder().register(
            HeaderCellDelegate(headerBinder, R.layout.red_packet_history_header_view)
        ).register(
            ItemCellDelegate(itemBinder, R.layout.red_packet_history_item_view)
        ).build()
        val recyclerView: RecyclerView = findViewById(R.id.redPacketListView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        recyclerView.addLinearItemDecoration()
        // The load-more callback always appends, never refreshes, and passes the isCoin value
        // current at that moment.
        recyclerView.setupLoadMore(pageHelper = counter) {
            loadData(false, isCoin)
        }
        // The first load is a refresh, so it shows the loading indicator and replaces the
        // adapter's list.
        loadData(true, isCoin)
    }





    /**
     * This binder reads viewModel.statType when it binds, not when the data was fetched. After a type
     * change, the list must be replaced with a refresh so the rows match the new type.
     */
    private val headerBinder: (View, RedPacketStatInfoEntity, Int) -> Unit = { view, item, position ->
        val currencySymbol = getTurkeyCurrencySymbol()
        // types 1 and 3 list received packets, the others sent ones
        when (viewModel.statType) {
            // Received layout: shows the total count and luckiest-draw cells and hides the
            // sent-count cell.
            1, 3 -> view.apply {
                findViewById<AppCompatTextView>(R.id.totalNumberTv).setVisible()
                findViewById<AppCompatTextView>(R.id.totalLuckNumberTv).setVisible()
                findViewById<AppCompatTextView>(R.id.totalSendNumberTv).setGone()
                findViewById<AppCompatTextView>(R.id.subTitleTv).setText(R.string.string_received_label)
                findViewById<AppCompatImageView>(R.id.userAvatarImg).loadDefaultAvatarIfNeed(
                    item.uAvatar,
                    item.uName
                )
                // A null amount falls back to "0.00". For example, type 3 with sendMoney "12.50"
                // shows "≈ 12.50", and type 1 with a null receivedMoney shows "0.00".
                findViewById<NumberTextView>(R.id.moneyView).setNumberText(
                    currencySymbol,
                    if (viewModel.statType == 3)
                        "≈ " + (item.sendMoney
                            ?: "0.00") else item.receivedMoney ?: "0.00"
                )
                // SpanUtils applies each style call to the segment appended just before it. The
                // result is two lines: the count at 18sp in the title colour, then the label at
                // 14sp in a muted colour.
                findViewById<AppCompatTextView>(R.id.totalNumberTv).text =
                    SpanUtils().apply {
                        append(item.receivedAmount.toString())
                        setFontSize(18, true)
                        setForegroundColor(
                            ContextCompat.getColor(
                                this@RedPacketHistoryActivity,
                                R.color.text_title_color2
                            )
                        )
                        appendLine()
                        append(getString(R.string.string_total_number))
                        setFontSize(14, true)
                        setForegroundColor(
                            ContextCompat.getColor(
                                this@RedPacketHistoryActivity,
                                R.color.un_process_text_color
                            )
                        )
                    }.create()
                // Built the same way as the total-count cell, but from luckAmount and the
                // luckiest-draw label.
                findViewById<AppCompatTextView>(R.id.totalLuckNumberTv).text =
                    SpanUtils().apply {
                        append(item.luckAmount.toString())
                        setFontSize(18, true)
                        setForegroundColor(
                            ContextCompat.getColor(
                                this@RedPacketHistoryActivity,
                                R.color.text_title_color2
                            )
                        )
                        appendLine()
                        append(getString(R.string.string_luckiest_draw))
                        setFontSize(14, true)
                        setForegroundColor(
                            ContextCompat.getColor(
                                this@RedPacketHistoryActivity,
                                R.color.un_process_text_color
                            )
                        )
                    }.create()
            }
            else -> view.apply {
                // Sent layout: the reverse of the received layout, with one combined count line in
                // place of the two stat cells.
                findViewById<AppCompatTextView>(R.id.totalNumberTv).setGone()
                findViewById<AppCompatTextView>(R.id.totalLuckNumberTv).setGone()
                findViewById<AppCompatTextView>(R.id.totalSendNumberTv).setVisible()
                findViewById<AppCompatTextView>(R.id.subTitleTv).text = getString(R.string.string_total)
                // Type 4 gets the same "≈ " prefix as type 3; other sent types show sendMoney
                // unprefixed.
                if (viewModel.statType == 4) {
                    findViewById<NumberTextView>(R.id.moneyView).setNumberText(
                        currencySymbol,
                        "≈ " + (item.sendMoney ?: "0.00")
                    )
                } else {
                    findViewById<NumberTextView>(R.id.moneyView).setNumberText(
                        currencySymbol,
                        item.sendMoney ?: "0.00"
                    )
                }
                // The label is followed by two spaces and sendAmount wrapped in a font tag.
                // fromHtml turns this into styled text, so only the number is coloured.
                findViewById<AppCompatTextView>(R.id.totalSendNumberTv).text =
                    (getString(R.string.string_lower_total_number) +
                        """  <font color="#0BCADE">${item.sendAmount}</font>""").fromHtml()
            }
        }
    }

    /**
     * Uses the same statType split as the header. Received rows show the name with a date and the
     * amount. Sent rows show the packet kind with a date, plus the amount over a received/total
     * count.
     */
    private val itemBinder: (View, RedPacketHistoryEntity, Int) -> Unit = { view, item, position ->
        val currencySymbol = getTurkeyCurrencySymbol()
        when (viewModel.statType) {
            1, 3 -> view.apply {
                findViewById<AppCompatTextView>(R.id.title).text = SpanUtils().apply {
                    // name and itime are asserted non-null here, so a row missing either throws
                    // NullPointerException during binding.
                    append(item.name!!)
                    setFontSize(15, true)
                    setForegroundColor(
                        ContextCompat.getColor(
                            this@RedPacketHistoryActivity,
                            R.color.text_name
                        )
                    )
                    appendLine()
                    append(
                        TimeUtils.date2String(
                            Date(item.itime!! * 1000L),
                            "MM-dd"
                        )
                    )
                    setFontSize(12, true)
                    setForegroundColor(
                        ContextCompat.getColor(
                            this@RedPacketHistoryActivity,
                            R.color.un_process_text_color
                        )
                    )
                }.create()

                // Coin rows put the coin name after the amount, ending in a space; other rows put
                // the currency symbol after it.
                findViewById<AppCompatTextView>(R.id.privateTv).text = if (item.isCoin){
                    "${item.money} ${item.coinName} "
                } else {
                    "${item.money} $currencySymbol"
                }
            }
            else -> view.apply {
                // Only type 1 gets the normal-packet label; any other value, including null, gets
                // the random-amount label.
                val typeName = if (item.type == 1) {
                    getString(R.string.string_normal_kese)
                } else {
                    getString(R.string.string_random_amount)
                }
                findViewById<AppCompatTextView>(R.id.title).text = SpanUtils().apply {
                    append(typeName)
                    setFontSize(15, true)
                    setForegroundColor(
                        ContextCompat.getColor(
                            this@RedPacketHistoryActivity,
                            R.color.text_name
                        )
                    )
                    appendLine()
                    append(
                        TimeUtils.date2String(
                            Date(item.itime!! * 1000L),
                            "MM-dd"
                        )
                    )
                    setFontSize(12, true)
                    setForegroundColor(
                        ContextCompat.getColor(
                            this@RedPacketHistoryActivity,
                            R.color.un_process_text_color
                        )
                    )
                }.create()
                findViewById<AppCompatTextView>(R.id.privateTv).text = SpanUtils().apply {
                    append(
                        if (item.isCoin){
                            "${item.money} ${item.coinName} "
                        } else {
                            "${item.money} $currencySymbol"
                        }
                    )
                    setFontSize(15, true)
                    setForegroundColor(
                        ContextCompat.getColor(
                            this@RedPacketHistoryActivity,
                            R.color.text_name
                        )
                    )
                    appendLine()
                    // Shows how many of the packet's shares were taken; for example,
                    // receivedAmount 3 and amount 10 give "3/10".
                    append("${item.receivedAmount}/${item.amount}")
                    setFontSize(12, true)
                    setForegroundColor(
                        ContextCompat.getColor(
                            this@RedPacketHistoryActivity,
                            R.color.un_process_text_color
                        )
                    )
                }.create()
            }
        }
    }


    /**
     * Each call observes a new LiveData from the view model with this activity as lifecycle owner.
     * A refresh shows and hides the loading indicator and replaces the list through submitList. A
     * load-more appends through addItems.
     */
    private fun loadData(refresh: Boolean, isCoin: Boolean) {
        if (refresh) {
            showLoading()
        }
        // Set before the request so that, while it is pending, the shared counter is marked
        // active.
        counter.enabled = true
        viewModel.getRedPacketHistoryStatInfo(
            pageHelper = counter,
            refresh = refresh,
            isCoin = isCoin
        ).observe(
            this@RedPacketHistoryActivity
        ) {
            // Cleared on every result, whether the load was a refresh or a page append.
            counter.enabled = false
            if (refresh) {
                hideLoading()
            }
            if (refresh) {
                adapter.submitList(it)
            } else {
                adapter.addItems(it)
            }
        }
    }



    /**
     * Adapter delegate for the header. It only supplies the layout id and a holder; all drawing is
     * done by the binder passed in, which here is headerBinder.
     */
    class HeaderCellDelegate(
        private val binder: (view: View, item: RedPacketStatInfoEntity, position: Int) -> Unit,
        private val layout: Int
    ) : SimpleCellDelegate<RedPacketStatInfoEntity, DelegateHolder<RedPacketStatInfoEntity>>() {

        override fun getLayoutId2(): Int {
            return layout
        }

        /**
         * Accepts every position, so this delegate adds no filtering beyond its declared entity
         * type.
         */
        override fun getMatcher(): ItemMatcher<RedPacketStatInfoEntity> {
            return object : ItemMatcher<RedPacketStatInfoEntity> {
                override fun matches(position: Int, item: RedPacketStatInfoEntity): Boolean {
                    return true
                }
            }
        }

        override fun createView(view: View): HeaderViewHolder {
            return HeaderViewHolder(view)
        }

        /**
         * Declared inner so bind can reach the enclosing delegate's binder; each bind forwards the
         * holder's itemView, the item and its position.
         */
        inner class HeaderViewHolder(view: View) :
            DelegateHolder<RedPacketStatInfoEntity>(view) {
            override fun bind(item: RedPacketStatInfoEntity, position: Int) {
                binder(itemView, item, position)
            }
        }

        /**
         * Returns the layout id, so the header and item delegates, built with different layouts,
         * hash differently.
         */
        override fun hashCode(): Int {
            return layout
        }


    }

    /**
     * Mirrors HeaderCellDelegate for history rows: the layout comes from the constructor, and bind
     * forwards to itemBinder.
     */
    class ItemCellDelegate(
        private val binder: (view: View, item: RedPacketHistoryEntity, position: Int) -> Unit,
        private val layout: Int
    ) : SimpleCellDelegate<RedPacketHistoryEntity, DelegateHolder<RedPacketHistoryEntity>>() {

        override fun getLayoutId2(): Int {
            return layout
        }

        /**
         * Like the header's matcher, this one returns true for any position.
         */
        override fun getMatcher(): ItemMatcher<RedPacketHistoryEntity> {
            return object : ItemMatcher<RedPacketHistoryEntity> {
                override fun matches(position: Int, item: RedPacketHistoryEntity): Boolean {
                    return true
                }
            }
        }

        override fun createView(view: View): ItemViewHolder {
            return ItemViewHolder(view)
        }

        inner class ItemViewHolder(view: View) :
            DelegateHolder<RedPacketHistoryEntity>(view) {
            override fun bind(item: RedPacketHistoryEntity, position: Int) {
                binder(itemView, item, position)
            }
        }

        /**
         * Same scheme as the header delegate: the hash is the layout id passed in.
         */
        override fun hashCode(): Int {
            return layout
        }
    }
}
