/*
 * Shows the details of one red packet. It reads the packet id and three flags from the launching
 * Intent, builds a RecyclerView adapter with two item delegates, and asks RedPacketViewModel for
 * pages of detail data. The first request is a refresh that shows a loading indicator, and later
 * pages are requested through the list's load-more hook. All requests share one pagingConfig,
 * whose count is passed to each one. Refresh results replace the list after a 200 ms delay, while
 * load-more results are appended; the toolbar menu opens the history screen with the isCoin flag.
 */
package com.dorvolor.im.chat.packet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import app.chat.sendstatus.ReceivedRedPacketViewHolder
import app.chat.sendstatus.RedPacket
import app.chat.sendstatus.RedPacketViewHolder
import app.crypto.CounterState as PagingConfig
import app.ui.ext.CellBuilderExt
import app.ui.ext.addPositionZeroLinearItemDecoration
import app.ui.ext.initToolbar
import app.ui.ext.setupLoadMore
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.entity.RedPacketEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.blankj.utilcode.util.BarUtils

class RedPacketDetailActivity : BaseActivity() {

    /**
     * Paging state shared by setupLoadMore and every getRedPacketDetails call, so refresh and
     * load-more requests read and pass the same count.
     */
    private val pagingConfig: PagingConfig = PagingConfig()
    private val viewModel: RedPacketViewModel by viewModels()
    private lateinit var adapter: MultiTypeAdapter
    /**
     * Assigned in onCreate from the "redId" extra, so Launcher.start must be given a non-null
     * redId or the !! throws.
     */
    private lateinit var redId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_red_packet_detail)
        val transparentColor = ContextCompat.getColor(this, R.color.bg_F8D72D)
        BarUtils.setStatusBarColor(this, transparentColor)
        BarUtils.setStatusBarLightMode(this, false)
        val toolbar: MaterialToolbar = findViewById(R.id.toolbar)
        toolbar.initToolbar(
            title = "", menuRes = R.menu.menu_tool_bar_history,
            iconTint = R.color.black, navIcon = R.drawable.ic_back_black)
        toolbar.setBackgroundColor(transparentColor)
        val tvToolTitle: AppCompatTextView = findViewById(R.id.tv_toolbar_title)
        tvToolTitle.setTextColor(ContextCompat.getColor(this, R.color.white))
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Keys match the ones Launcher.start writes; a missing boolean extra defaults to false.
        val self = intent.getBooleanExtra("self", false)
        redId = intent.getStringExtra("redId")!!
        val isGroup = intent.getBooleanExtra("isGroup", false)
        val isCoin = intent.getBooleanExtra("isCoin", false)
        toolbar.setOnMenuItemClickListener {
            RedPacketHistoryActivity.start(this@RedPacketDetailActivity, isCoin)
            true
        }
        // Only the packet cell's layout depends on self, while the getter rows always use
        // item_red_packet_getter.
        val layout = if (self) R.layout.item_red_packet_self_view else R.layout.item_red_packet_detail
        val rvRedPacket: RecyclerView = findViewById(R.id.redPacketListView)
        val builder = CellBuilderExt().apply {
            attachTo(rvRedPacket)
            register(SelfRedPacketAdapterItem(layout))
            register(GetterRedPacketAdapterItem(R.layout.item_red_packet_getter))
        }
        adapter = builder.build().also { rvRedPacket.adapter = it }
        // The first request passes refresh true, so the loading indicator is shown and the result
        // replaces the list rather than being appended.
        requestDetail(refresh = true, redId, self, isGroup, isCoin)
        rvRedPacket.layoutManager = LinearLayoutManager(this)
        rvRedPacket.adapter = adapter
        rvRedPacket.addPositionZeroLinearItemDecoration()
        // Each load-more trigger repeats the request with the same id and flags but refresh false,
        // so onLoadMore appends the page.
        rvRedPacket.setupLoadMore(pageHelper = pagingConfig) { requestDetail(refresh = false, redId, self, isGroup, isCoin) }
    }

    /**
     * Loading is shown only on refresh, and hidden by onEmpty, onEnd or the delayed refresh step,
     * so a load-more page never toggles the indicator.
     */
    private fun requestDetail(refresh: Boolean, redId: String, self: Boolean, isGroup: Boolean, isCoin: Boolean) {
        if (refresh) {
            showLoading()
        }
        viewModel.getRedPacketDetails(refresh, redId, pagingConfig.count, self, isGroup, isCoin, pagingConfig) {
            onEmpty = { hideLoading() }
            onEnd = { hideLoading() }
            onLoadMore = { adapter.addItems(it) }
            // The refresh result is posted to the list 200 ms later, and hiding the indicator
            // happens in that same step, so it stays visible until the new list is submitted.
            onRefresh = {
                val rvRedPacket: RecyclerView = findViewById(R.id.redPacketListView)
                rvRedPacket.postDelayed({
                    hideLoading()
                    adapter.submitList(it)
                }, 200)
            }
        }
    }

    /**
     * Delegate for RedPacket items drawn by RedPacketViewHolder with the layout chosen by self.
     * Its matcher accepts every item at any position, and its hash is the layout id.
     */
    private class SelfRedPacketAdapterItem(
        @LayoutRes private val layout: Int
    ) : ItemDelegate<RedPacket, DelegateHolder<RedPacket>>() {

        override fun createView(view: View) = RedPacketViewHolder(view)

        override fun getLayoutId2() = layout

        override fun getMatcher(): ItemMatcher<RedPacket> = object : ItemMatcher<RedPacket> {
            override fun matches(position: Int, item: RedPacket) = true
        }

        override fun hashCode(): Int {
            return layout
        }
    }

    /**
     * Delegate for RedPacketEntity items drawn by ReceivedRedPacketViewHolder. Like the other
     * delegate, it matches any position and hashes to its layout id, so the two hashes differ
     * whenever their layouts differ.
     */
    private class GetterRedPacketAdapterItem(
        @LayoutRes private val layout: Int
    ) : ItemDelegate<RedPacketEntity, DelegateHolder<RedPacketEntity>>() {

        override fun createView(view: View) = ReceivedRedPacketViewHolder(view)

        override fun getLayoutId2() = layout

        override fun getMatcher(): ItemMatcher<RedPacketEntity> = object : ItemMatcher<RedPacketEntity> {
            override fun matches(position: Int, item: RedPacketEntity) = true
        }

        override fun hashCode(): Int {
            return layout
        }
    }

    companion object Launcher {

        /**
         * Writes the four extras that onCreate reads. redId is nullable here, but onCreate
         * requires it to be present.
         */
        fun start(context: Context, redId: String?, self: Boolean, isGroup: Boolean, isCoin: Boolean) {
            ContextCompat.startActivity(context, Intent(context, RedPacketDetailActivity::class.java).apply {
                putExtra("redId", redId)
                putExtra("self", self)
                putExtra("isGroup", isGroup)
                putExtra("isCoin", isCoin)
            }, null)
        }

    }
}
