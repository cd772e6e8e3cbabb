/*
 * Lists the coin addresses of the user whose id arrives in the USER_ID extra and opens a
 * withdrawal screen for a tapped coin. onCreate builds the views, reads the id, then starts a
 * refreshing request; scrolling asks for further pages through the shared CounterState, and
 * CoinListObserver writes each result into coins and the adapter.
 */
package com.dorvolor.im.contacts.info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ItemEventListener
import app.adapter.MultiTypeAdapter as SimpleCellDelegateAdapter
import app.crypto.CounterState
import app.ui.ext.addLinearItemDecoration
import app.ui.ext.initToolbar
import app.ui.ext.setupLoadMore
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.entity.me.CoinEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.mine.coin.CoinViewModel
import com.dorvolor.im.mine.coin.withdraw.CoinWithdrawActivity

class ContactsCoinAddressActivity : BaseActivity() {

    val viewModel: CoinViewModel by viewModels()

    /**
     * Shared with the load-more hook and the observer; it is reset on refresh and its enabled flag
     * is toggled around each request.
     */
    val pager = CounterState()

    lateinit var mUserId: String
    lateinit var adapter: SimpleCellDelegateAdapter

    /**
     * Accumulates every page loaded so far in arrival order; the observer submits sorted copies of
     * it.
     */
    val coins = mutableListOf<CoinEntity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts_coin_address)

        initView()

        // Read after initView but before the first request, which passes this id to the view
        // model; a missing extra becomes an empty id.
        mUserId = intent.getStringExtra("USER_ID") ?: ""
        showLoading()
        requestCoinList(true)
    }

    fun initView() {
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            initToolbar(getString(R.string.string_coin_address))
            setNavigationOnClickListener {
                onBackPressed()
            }
        }
        adapter = SimpleCellDelegateAdapter.Builder()
            .register(
                CoinAddressCellDelegate(R.layout.item_profile_coin_address),
                object : ItemEventListener<CoinEntity> {
                    // Long and short clicks are treated the same: both open the withdrawal screen
                    // with this coin's id and address.
                    override fun onItemEvent(
                        view: View,
                        position: Int,
                        e: CoinEntity,
                        isLongClick: Boolean
                    ) {
                        CoinWithdrawActivity.startWithOptions(
                            this@ContactsCoinAddressActivity,
                            e.coinId,
                            e.address,
                            true
                        )
                    }
                })
            .build()
        findViewById<RecyclerView>(R.id.coinAddressRecyclerView).also {
            it.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            it.adapter = adapter
            it.setHasFixedSize(true)
            it.addLinearItemDecoration()
            // Passes false so the pager is not reset before fetching the next page.
            it.setupLoadMore(3, pageHelper = pager, load = {
                requestCoinList(false)
            })
        }
    }

    /**
     * 请求Coin列表
     */
    fun requestCoinList(isRefresh: Boolean) {
        if (isRefresh) {
            pager.reset()
        }
        pager.enabled = true

        // Each call attaches another observer to the returned data for this activity's lifecycle.
        viewModel.contactsCoinList(mUserId, pager).observe(this, CoinListObserver(this))
    }

    companion object {
        fun start(context: Context, userId: String) {
            val intent = Intent(context, ContactsCoinAddressActivity::class.java)
            intent.putExtra("USER_ID", userId)
            context.startActivity(intent)
        }
    }
}
