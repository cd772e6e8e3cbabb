/*
 * Shows the user's coin holdings as a paged list with a total-assets figure, plus buttons for
 * deposit, withdraw, the transaction screen and adding coins. When the activity is created, the
 * total is requested, any cached coins are shown at once, and a first-page refresh follows;
 * scrolling then appends further pages. All list paging goes through one shared pageParams, which
 * is reset on refresh and when the view is destroyed. Coins picked in the chooser come back
 * through onActivityResult, are added on the server, and then trigger a fresh refresh.
 */
package com.dorvolor.im.mine.coin.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.entity.me.CoinEntity
import com.dorvolor.api.entity.me.MyCoinEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.mine.coin.CoinChooseActivity
import com.dorvolor.im.mine.coin.CoinViewModel
import com.dorvolor.im.mine.coin.withdraw.CoinWithdrawActivity
import com.dorvolor.im.mine.mine.UserViewModel
import com.dorvolor.im.mine.receive.index.ReceiveMoneyActivity
import com.dorvolor.im.widget.NumberTextView
import app.crypto.CounterState
import app.util.DeviceUtils
import app.ui.ext.addLinearItemDecoration
import app.ui.ext.initToolbar
import app.ui.ext.observeWithFragment
import app.ui.ext.observeWithOwner
import app.ui.ext.setupLoadMore
import app.ui.ext.toJsonArray
import coin.select.ui.MyCoinViewHolder
import app.utils.ToastHelper
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter

class CoinFragment :
    BaseFragment() {

    /**
     * Scoped to the host activity, so other fragments of the same activity share this instance and
     * its cached coin list.
     */
    private val coinViewModelLazy: CoinViewModel by activityViewModels()

    val coinViewModel: CoinViewModel get() = coinViewModelLazy

    /**
     * Scoped to this fragment alone and used only for the account total.
     */
    private val userViewModelLazy: UserViewModel by viewModels()

    val userViewModel: UserViewModel get() = userViewModelLazy

    override fun getLayoutId() = R.layout.fragment_coin

    private lateinit var adapter: MultiTypeAdapter

    /**
     * Read once per fragment instance and put in front of every total shown, including the "0.00"
     * fallbacks.
     */
    private val currencyUnit: String = DeviceUtils.getTurkeyCurrencySymbol()

    /**
     * Holds the paging position for both refresh and load-more, so the two paths must not be run
     * over each other without a reset.
     */
    private val pageParams = CounterState(limit = 20)

    override fun initView() {
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).initToolbar(
            title = getString(R.string.name_coin),
            navIcon = R.drawable.ic_back_white,
        )
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<AppCompatTextView>(R.id.coinTransaction).setNoRepeatListener(500L) {
            findNavController().navigate(R.id.action_coin_to_coinTransaction)
        }

        // Each list row is a MyCoinEntity; tapping one passes its coinId under "COIN_ID" to the
        // coin detail destination.
        adapter = MultiTypeAdapter.Builder()
            .register(
                CoinCellDelegate(R.layout.item_coin),
                ItemEventListener<MyCoinEntity> { _, _, model, _ ->
                    findNavController().navigate(
                        R.id.action_coin_to_coinDetail,
                        Bundle().apply {
                            putString(
                                "COIN_ID",
                                model.coinId,
                            )
                        }
                    )
                },
            )
            .build()

        requireView().findViewById<RecyclerView>(R.id.coinRecyclerView).apply {
            layoutManager = LinearLayoutManager(
                requireActivity,
                RecyclerView.VERTICAL,
                false,
            )
            adapter = this@CoinFragment.adapter
            setHasFixedSize(true)
            addLinearItemDecoration()
            // Near the end of the list, the next page is fetched with isRefresh false, so its rows
            // are appended instead of replacing the list.
            setupLoadMore(
                offset = 5,
                pageHelper = pageParams,
            ){
                requestMyCoinList(isRefresh = false)
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.coinDeposit).setNoRepeatListener(500L) {
            ReceiveMoneyActivity.start(requireActivity, 1)
        }

        requireView().findViewById<AppCompatTextView>(R.id.coinWithdraw).setNoRepeatListener(500L) {
            CoinWithdrawActivity.start(requireActivity)
        }

        requireView().findViewById<AppCompatTextView>(R.id.coinTransfer).setNoRepeatListener(500L) {
            ToastHelper.showToastText(getString(R.string.prompt_stay_tuned))
        }

        requireView().findViewById<AppCompatTextView>(R.id.coinExchange).setNoRepeatListener(500L) {
            ToastHelper.showToastText(getString(R.string.prompt_stay_tuned))
        }

        requireView().findViewById<AppCompatImageView>(R.id.coinAdd).setNoRepeatListener(500L) {
            // The ids of coins already in the list are sent to the chooser so they start out
            // selected there.
            val initChoiceIdList = ArrayList<String>()
            adapter.items.forEach {
                if (it is MyCoinEntity) {
                    initChoiceIdList.add(it.coinId)
                }
            }
            CoinChooseActivity.startFromFragment(this, 1, initChoiceIdList)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val totalAssets = getString(R.string.split_bill_total)
        requireView().findViewById<AppCompatTextView>(R.id.coinTotal).text =
            getString(R.string.coin_total_assets, totalAssets)
        // Cached coins are shown before the network refresh so the list is filled at once; since
        // the adapter is then not empty, requestMyCoinList skips the full loading view.
        requestCoinTotal()
        val cachedCoins = coinViewModel.loadCachedMyCoins()
        if (cachedCoins.isNotEmpty()) {
            adapter.submitList(cachedCoins)
        }
        requestMyCoinList(isRefresh = true)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored; only a RESULT_OK result with the multi-choice
        // extra leads to an add request.
        if (resultCode != Activity.RESULT_OK) return
        // Result of the multi-choice coin picker
        if (requestCode == 1333 && data != null) {
            data.getParcelableArrayListExtra<CoinEntity>("COIN_CHOICE_MULTI_RESULT")?.let {
                requestAddMyCoinList(it)
            }
        }
    }

    override fun onDestroyView() {
        // The fragment instance can outlive its view, so paging is reset here so that a recreated
        // view starts from the first page.
        pageParams.reset()
        super.onDestroyView()
    }

    private fun requestAddMyCoinList(
        choiceCoinList: ArrayList<CoinEntity>,
    ) {
        // Each chosen coin becomes its id wrapped in double quotes as one array element, so ids
        // "a" and "b" give elements "a" and "b".
        val choiceCoinString = choiceCoinList.toJsonArray {
            """
            "${it.id}"
            """.trimIndent()
        }
        showLoading()
        coinViewModel.addCoin(
            choiceCoin = choiceCoinString
        ).observeWithFragment(this) {

            setOnSucceed {
                hideLoading()
                // The list is reloaded only when the server answers true; on false, null or an
                // error, the loading dialog just closes.
                if (it == true) {
                    requestMyCoinList(isRefresh = true)
                }
            }
            setOnError {
                hideLoading()
            }
        }
    }

    private fun requestCoinTotal() {
        userViewModel.getUserAccountInfo().observeWithOwner(viewLifecycleOwner) {
            setOnSucceed {
                it?.let { accountInfo ->
                    requireView().findViewById<NumberTextView>(R.id.coinTotalNumber)
                        .setNumberText(currencyUnit, accountInfo.getCoinMoneyString())
                }
                // A null account, like an error, shows "0.00" with the currency symbol rather than
                // leaving the earlier text.
                if (it == null) {
                    requireView().findViewById<NumberTextView>(R.id.coinTotalNumber)
                        .setNumberText(currencyUnit, "0.00")
                }
            }
            setOnError {
                requireView().findViewById<NumberTextView>(R.id.coinTotalNumber)
                    .setNumberText(currencyUnit, "0.00")
            }
        }
    }

    private fun requestMyCoinList(isRefresh: Boolean) {
        if (isRefresh) {
            // A refresh resets paging first, so the request below asks for the first page.
            pageParams.reset()
        }
        // The full loading view appears only on an empty list, so existing rows stay visible
        // during refreshes and load-more.
        if (adapter.itemCount == 0) {
            showLoadingView()
        }
        // Turned on just before the request and off again on both success and error, so it is set
        // only while a request runs.
        pageParams.setEnabled(true)
        coinViewModel.myCoinList(pageParams).observeWithFragment(this) {

            setOnSucceed {
                pageParams.setEnabled(false)
                hiddenLoadingView()
                it?.let { coinList ->
                    if (isRefresh) {
                        // A refresh replaces all rows; a load-more page is appended after the
                        // current rows.
                        adapter.submitList(coinList)
                    } else {
                        adapter.addItems(coinList)
                    }
                }
            }

            setOnError {
                pageParams.setEnabled(false)
                hiddenLoadingView()
            }
        }
    }

    class CoinCellDelegate(
        val layoutId: Int,
    ) : ItemDelegate<MyCoinEntity, DelegateHolder<MyCoinEntity>>() {

        override fun getLayoutId2() = layoutId

        override fun getMatcher(): ItemMatcher<MyCoinEntity> = object : ItemMatcher<MyCoinEntity> {
            // Matches every item, so every MyCoinEntity in the adapter is drawn with this
            // delegate's layout.
            override fun matches(position: Int, item: MyCoinEntity) = true
        }

        override fun createView(itemView: View) = MyCoinViewHolder(itemView)

        /**
         * Uses the layout id as the hash, so two delegates with the same layout hash alike.
         */
        override fun hashCode() = layoutId
    }
}

/**
 * Runs [action] on click, ignoring clicks that follow the last handled one within [interval] ms.
 */
private inline fun View.setNoRepeatListener(interval: Long, crossinline action: () -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        private var lastClickTime = 0L

        override fun onClick(v: View) {
            // An interval of 0 turns off the throttling, and every click runs the action.
            if (interval == 0L) {
                action()
                return
            }
            // With an interval of 500, a click handled at 1000 ms sets lastClickTime to about
            // 1000, a click at 1300 is dropped (300 < 500), and one at 1600 runs. The starting
            // value of 0 lets the first click through, since elapsedRealtime counts from boot.
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                return
            }
            action()
            // The time is taken after action returns, so the gap is counted from when the handled
            // click finished.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    })
}
