/*
 * Shows the address list for one coin, lets the user add addresses while fewer than three are
 * listed, and hands a tapped address back to the calling screen. A caller opens it through
 * start(), which passes the coin id, name and current address as extras and waits for a result
 * under REQUEST_COIN_ADDRESS. onCreate sets up the toolbar, the adapter, the list and the
 * debounced add button, then loads the list. Loading and adding both show a loading state, update
 * the shared adapter, and enable the add button only while the count stays below three. Tapping a
 * row returns RESULT_OK with the row's id and address and closes the screen.
 */
package com.dorvolor.im.mine.coin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.api.entity.me.CoinAddress
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity

import app.me.coinaddress.CoinAddressViewHolder
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import app.ui.ext.addLinearItemDecoration
import app.ui.ext.initToolbar
import app.ui.ext.observeWithOwner

class CoinAddressActivity : BaseActivity() {

    /**
     * Created in onCreate before requestCoinAddress runs, so the success callbacks that fill it
     * never see it uninitialized.
     */
    private lateinit var adapter: MultiTypeAdapter

    companion object {

        const val REQUEST_COIN_ADDRESS = 1023

        /**
         * Keys the caller reads from the result Intent that the item listener fills in.
         */
        const val RESPONSE_COIN_ADDRESS = "RESPONSE_COIN_ADDRESS"
        const val RESPONSE_COIN_ADDRESS_ID = "RESPONSE_COIN_ADDRESS_ID"

        /**
         * The caller must handle onActivityResult with REQUEST_COIN_ADDRESS to receive the chosen
         * address.
         */
        fun start(activity: Activity, coinId: String, coinName: String, address: String?) {
            val intent = Intent(activity, CoinAddressActivity::class.java)
            intent.putExtra("COIN_ID", coinId)
            intent.putExtra("COIN_NAME", coinName)
            intent.putExtra("COIN_ADDRESS", address)
            activity.startActivityForResult(intent, REQUEST_COIN_ADDRESS)
        }
    }

    val viewModel by viewModels<CoinViewModel>()

    /**
     * Drops clicks that come too soon after the last accepted one. With a 500 ms interval, clicks
     * at 1000 and 1300 ms of elapsed time add once, and a click at 1600 ms is accepted because 600
     * is not below 500.
     */
    class DebouncedClickListener(private val interval: Long, private val activity: CoinAddressActivity) : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            // An interval of zero turns off the time check, so every click adds.
            if (interval == 0L) {
                activity.addCoinAddress()
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
                activity.addCoinAddress()
                // The time is stored only after an accepted click, so rejected clicks do not
                // extend the wait.
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    fun addCoinAddress() {

        showLoading()

        // A missing COIN_ID extra falls back to an empty id.
        val id = intent?.getStringExtra("COIN_ID") ?: ""
        viewModel.addCoinAddress(id).observeWithOwner(this) {
            setOnSucceed { dto ->
                hideLoading()
                if (dto != null) {
                    // On success the new entry is appended to the current items, not reloaded, so
                    // the list keeps what was shown before.
                    adapter.items.add(CoinAddress(dto.id, dto.address))
                    adapter.notifyDataSetChanged()
                }

                // 最多添加3个地址
                val view = findViewById<MaterialButton>(R.id.mbAddAddress)
                // The count is read after the append: two rows plus one new row gives three, which
                // turns the button off.
                view.isEnabled = adapter.itemCount < 3
            }
            setOnError {
                hideLoading()
            }
        }
    }

    fun requestCoinAddress() {

        val id = intent?.getStringExtra("COIN_ID") ?: ""
        val address = intent?.getStringExtra("COIN_ADDRESS") ?: ""
        showLoading()
        viewModel.coinAddressList(id, address).observeWithOwner(this) {
            setOnSucceed { dto ->
                hideLoading()
                if (dto != null) {
                    adapter.submitList(dto)
                }

                // 最多添加3个地址
                val view = findViewById<MaterialButton>(R.id.mbAddAddress)
                // A null result leaves the list unchanged and counts as zero, so the button stays
                // enabled.
                view.isEnabled = (dto?.size ?: 0) < 3
            }
            setOnError {
                hideLoading()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coin_address)

        // 初始化标题栏
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        val name = intent.getStringExtra("COIN_NAME") ?: ""
        val title = getString(R.string.string_address_book, name)
        toolbar.initToolbar(title)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        val builder = MultiTypeAdapter.Builder()
        builder.register(CoinAddressCellDelegate(R.layout.item_coin_address),
            object : ItemEventListener<CoinAddress> {
                // The data flag is ignored; any event on a row counts as choosing that address.
                override fun onItemEvent(view: View, position: Int, item: CoinAddress, data: Boolean) {
                    val result = Intent()
                    result.putExtra(RESPONSE_COIN_ADDRESS_ID, item.id)
                    result.putExtra(RESPONSE_COIN_ADDRESS, item.address)
                    setResult(RESULT_OK, result)
                    finish()
                }

            })
        adapter = builder.build()

        // 初始化 RecycleView 列表
        val recyclerView = findViewById<RecyclerView>(R.id.rvCoinAddress)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)
        recyclerView.addLinearItemDecoration(
            colorDivider = ContextCompat.getColor(this, R.color.transparent),
            startOffset = resources.getDimensionPixelSize(R.dimen.dp_20)
        )

        // 初始化添加地址按钮
        val addAddressView = findViewById<MaterialButton>(R.id.mbAddAddress)
        // 设置 500 毫秒的防抖间隔
        val interval = 500L
        addAddressView.setOnClickListener(DebouncedClickListener(interval, this))

        // 请求币种地址列表
        requestCoinAddress()
    }

    class CoinAddressCellDelegate(
        private val layoutId: Int,
    ) : ItemDelegate<CoinAddress, DelegateHolder<CoinAddress>>() {

        /**
         * Returns the layout given to the constructor, which is item_coin_address here.
         */
        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun createView(view: View): DelegateHolder<CoinAddress> {
            return CoinAddressViewHolder(view)
        }

        /**
         * Matches the layout id, so two delegates built with the same layout hash alike.
         */
        override fun hashCode(): Int {
            return layoutId
        }

        override fun getMatcher(): ItemMatcher<CoinAddress> {
            return object : ItemMatcher<CoinAddress> {
                override fun matches(position: Int, item: CoinAddress): Boolean {
                    // Every CoinAddress row is accepted, so this delegate draws all items in the
                    // list.
                    return true
                }
            }
        }
    }
}
