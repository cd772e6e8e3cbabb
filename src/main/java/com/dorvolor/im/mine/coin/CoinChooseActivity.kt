/*
 * Shows a list of coins from CoinViewModel, sorted by name with sticky letter headers and a side
 * index bar, and lets the user pick one coin or several. onCreate reads the choose type and the
 * caller's coin names from the intent and sets up the toolbar button, the adapter, the decoration
 * and the index bar; loadCoinList then fills the adapter. Clicks go to onItemClicked, which flips
 * isSelected on the CoinEntity objects themselves and, in single mode, tracks selectedIndex. The
 * debounced toolbar button returns the choice through setResult and finishes, and callers launch
 * the screen with start or startFromFragment under REQUEST_COIN.
 */
package com.dorvolor.im.mine.coin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.crypto.CounterState
import coin.select.ui.CoinSelectViewHolder
import app.ui.ext.initToolbar
import app.ui.ext.observeWithOwner
import app.ui.ext.setVisible
import app.utils.PinyinUtils
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter as SimpleCellDelegateAdapter
import app.widget.decoration.StickyHeaderDecoration
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.api.entity.me.CoinEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.style.widget.SideIndexBar

/**
 * 选择币种
 */
class CoinChooseActivity : BaseActivity() {
    private val viewModel by viewModels<CoinViewModel>()
    /**
     * Passed unchanged to each coinList request.
     */
    private val pageParams = CounterState(20)

    private lateinit var adapter: SimpleCellDelegateAdapter
    /**
     * Adapter position of the one selected coin in single mode, or -1 when none is selected; multi
     * mode never updates it.
     */
    private var selectedIndex = -1
    private var mChooseType = COIN_CHOOSE_SINGLE

    /**
     * Each load appends here in arrival order, and only a sorted copy is handed to the adapter.
     */
    private var mSortedList: MutableList<CoinEntity> = mutableListOf()

    private fun loadCoinList() {
        showLoading()
        // An absent extra becomes an empty list, so the view model always receives a non-null
        // list.
        val coinNameList = intent.getStringArrayListExtra(COIN_CHOICE_LIST) ?: arrayListOf()
        viewModel.coinList(pageParams, coinNameList).observeWithOwner(this) {
            setOnSucceed { list ->
                hideLoading()
                list?.let {
                    // A null result adds nothing, but the accumulated coins are still sorted and
                    // resubmitted.
                    mSortedList.addAll(list)
                }
                // Sorting uses the raw name string, while the group headers come from the pinyin
                // initial in IndexDecoration.
                val sortedCoinList = mSortedList.sortedBy { it.name }
                // Only the first load in single mode seeds selectedIndex from entities already
                // flagged; if several are flagged the last wins, e.g. flags at 2 and 5 leave
                // selectedIndex at 5.
                if (mChooseType == COIN_CHOOSE_SINGLE && selectedIndex == -1) {
                    sortedCoinList.forEachIndexed { index, itemData ->
                        if (itemData.isSelected) {
                            selectedIndex = index
                        }
                    }
                }
                // After this, adapter positions equal indexes in sortedCoinList, which
                // selectedIndex, getGroupName and the side bar search all rely on.
                adapter.submitList(sortedCoinList)
            }
            setOnError {
                hideLoading()
            }
        }
    }

    private fun submitMultiResult() {
        // An ArrayList is Serializable, so the whole selection travels as one extra.
        val choiceCoinList = arrayListOf<Any>()
        // Walks the adapter's current items, so the result keeps the on-screen sorted order.
        adapter.items.forEach { itemData ->
            (itemData as? CoinEntity)?.let {
                if (it.isSelected) {
                    choiceCoinList.add(it)
                }
            }
        }
        setResult(RESULT_OK, Intent().apply {
            putExtra(COIN_CHOICE_MULTI_RESULT, choiceCoinList)
        })
        finish()
    }

    private fun submitSingleResult() {
        // The button can already be enabled from the count of names passed in, so a click with
        // nothing actually flagged must return here without finishing.
        if (selectedIndex < 0 || selectedIndex >= adapter.itemCount) return
        (adapter.getItem(selectedIndex) as CoinEntity).let { itemData ->
            setResult(RESULT_OK, Intent().apply {
                putExtra(COIN_CHOICE_SINGLE_RESULT, itemData)
            })
            finish()
        }
    }

    private fun onItemClicked(position: Int) {
        if (mChooseType == COIN_CHOOSE_SINGLE) {
            // Clearing the old selection first keeps at most one coin selected: with selectedIndex
            // 3, a click on 7 clears 3, selects 7 and stores 7; a second click on 7 skips this
            // block, deselects 7 and stores -1.
            if (selectedIndex != position && selectedIndex >= 0 && selectedIndex < adapter.itemCount) {
                (adapter.getItem(selectedIndex) as CoinEntity).isSelected = false
                adapter.notifyItemChanged(selectedIndex)
            }
            if (position >= 0 && position < adapter.itemCount) {
                (adapter.getItem(position) as CoinEntity).let { itemData ->
                    itemData.isSelected = !itemData.isSelected
                    adapter.notifyItemChanged(position)
                    selectedIndex = if (itemData.isSelected) position else -1
                }
            }
        } else {
            if (position >= 0 && position < adapter.itemCount) {
                (adapter.getItem(position) as CoinEntity).let { itemData ->
                    itemData.isSelected = !itemData.isSelected
                    adapter.notifyItemChanged(position)
                }
            }
        }
        // Recounted over all items on every click, so the label also reflects multi-mode
        // selections.
        val chooseCount = adapter.items?.filter { it is CoinEntity && it.isSelected }?.size ?: 0
        findViewById<MaterialButton>(R.id.toolbarRightBtn).apply {
            text = getString(R.string.string_ok_number, chooseCount)
            isEnabled = chooseCount > 0
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coin_choose)
        // A missing extra falls back to single choice.
        mChooseType = intent.getIntExtra(COIN_CHOOSE_TYPE, COIN_CHOOSE_SINGLE)
        // The first label counts the names passed in, not the entities that end up selected; e.g.
        // three names give an enabled button showing 3 before any data loads.
        val chooseCount = intent.getStringArrayListExtra(COIN_CHOICE_LIST)?.size ?: 0
        findViewById<MaterialToolbar>(R.id.toolbar).run {
            initToolbar(getString(R.string.name_coin))
            // Going back finishes without setResult, so the caller receives RESULT_CANCELED.
            setNavigationOnClickListener { onBackPressed() }
        }
        findViewById<MaterialButton>(R.id.toolbarRightBtn).run {
            setVisible()
            text = getString(R.string.string_ok_number, chooseCount)
            isEnabled = chooseCount > 0
            // 500 ms between accepted clicks keeps a double tap from submitting twice.
            setOnClickListener(ClickDebouncer(500L, this@CoinChooseActivity))
        }
        // One delegate renders every row; the click lambda's second argument is the adapter
        // position passed to onItemClicked.
        adapter = SimpleCellDelegateAdapter.Builder().register(CellDelegate(R.layout.item_coin_choose)) { _, p, _, _ ->
            onItemClicked(p)
        }.build()
        val recyclerView = findViewById<RecyclerView>(R.id.coinRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@CoinChooseActivity, RecyclerView.VERTICAL, false)
            setAdapter(this@CoinChooseActivity.adapter)
            setHasFixedSize(true)
        }
        val backgroundColor = ContextCompat.getColor(this, R.color.divider_decoration_block)
        val textColor = ContextCompat.getColor(this, R.color.text_A2A8C3)
        val dividerColor = ContextCompat.getColor(this, R.color.divider_ECEDF2)
        // Only the arguments that reach StickyHeaderDecoration take effect: header height 32dp,
        // text left padding 20dp, text size 14sp, the text, background and divider colors, right
        // offset 20dp and divider size 0.5dp.
        val indexDecoration = IndexDecoration(
            this,
            textColor,
            backgroundColor,
            dividerColor,
            resources.getDimensionPixelSize(R.dimen.dp_32),
            resources.getDimensionPixelSize(R.dimen.dp_20),
            resources.getDimensionPixelSize(R.dimen.sp_14),
            textColor,
            backgroundColor,
            dividerColor,
            resources.getDimensionPixelSize(R.dimen.dp_20),
            resources.getDimensionPixelSize(R.dimen.dp_20),
            resources.getDimensionPixelSize(R.dimen.dp_0_5))
        indexDecoration.setBackgroundColor(backgroundColor)
        recyclerView.addItemDecoration(indexDecoration)
        findViewById<SideIndexBar>(R.id.sideIndexBar).apply {
            setOnIndexChangedListener(object : SideIndexBar.OnIndexChangedListener {
                override fun onIndexChanged(indexName: String?, indexPosition: Int) {
                    // Scans from the top for the first position whose group letter matches, which
                    // is where that group starts; a letter with no coins causes no scroll.
                    var index = 0
                    while (index < adapter.items.size) {
                        if (indexName == indexDecoration.getGroupName(index)) {
                            (this@CoinChooseActivity.findViewById<RecyclerView>(R.id.coinRecyclerView).layoutManager as LinearLayoutManager)
                                .scrollToPositionWithOffset(index, 0)
                            break
                        }
                        index++
                    }
                }
            })
        }
        loadCoinList()
    }

    override fun onDestroy() {
        // Detaching the adapter lets the RecyclerView unregister from it before the activity is
        // torn down.
        findViewById<RecyclerView>(R.id.coinRecyclerView).adapter = null
        super.onDestroy()
    }

    companion object {
        /**
         * The key strings differ from the constant names, so callers must read and write through
         * these constants.
         */
        const val COIN_CHOICE_LIST = "CHOICE_COIN_LIST"
        const val COIN_CHOOSE_TYPE = "COIN_CHOICE_TYPE"

        const val COIN_CHOOSE_SINGLE = 0
        const val COIN_CHOOSE_MULTI = 1

        const val COIN_CHOICE_SINGLE_RESULT = "COIN_CHOICE_SINGLE_RESULT"
        const val COIN_CHOICE_MULTI_RESULT = "COIN_CHOICE_MULTI_RESULT"

        /**
         * Both launch helpers use this request code, and callers match on it when the result comes
         * back.
         */
        const val REQUEST_COIN = 1333

        /**
         * 防抖的click listener
         */
        private class ClickDebouncer(private val interval: Long, private val activity: CoinChooseActivity) : View.OnClickListener {
            /**
             * elapsedRealtime counts from boot, so starting at 0 lets the first click through.
             */
            private var lastClickTime = 0L
            override fun onClick(v: View) {
                // A zero interval turns debouncing off and submits on every click.
                if (interval == 0L) {
                    if (activity.mChooseType == COIN_CHOOSE_SINGLE) {
                        activity.submitSingleResult()
                    } else {
                        activity.submitMultiResult()
                    }
                    return
                }
                // With interval 500, clicks at 10000 and 10300 ms differ by 300, so the second is
                // dropped.
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
                if (activity.mChooseType == COIN_CHOOSE_SINGLE) {
                    activity.submitSingleResult()
                } else {
                    activity.submitMultiResult()
                }
                // The timestamp is taken after submitting; since submitting finishes the activity,
                // this mainly blocks clicks that arrive before it closes.
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }

        private class CellDelegate(private val layoutId: Int)
            : ItemDelegate<CoinEntity, DelegateHolder<CoinEntity>>() {
            override fun getLayoutId2(): Int {
                return layoutId
            }

            override fun createView(view: View): DelegateHolder<CoinEntity> {
                return CoinSelectViewHolder(view)
            }

            /**
             * Matching every item makes this the delegate for all rows.
             */
            override fun getMatcher() = ItemMatcher<CoinEntity> { _, _ -> true }

            // 以布局 id 作为代理的标识
            override fun hashCode(): Int {
                return layoutId
            }
        }

        private class IndexDecoration(
            private val activity: CoinChooseActivity,
            headerTextColor: Int,
            headerBackgroundColor: Int,
            headerDividerColor: Int,
            headerHeight: Int,
            textLeftPadding: Int,
            textSize: Int,
            textColor: Int,
            backgroundColor: Int,
            dividerColor: Int,
            rightOffset: Int,
            textBaseline: Int,
            dividerSize: Int
        ) : StickyHeaderDecoration(
            headerHeight,
            textLeftPadding,
            textSize,
            textColor,
            backgroundColor,
            dividerColor,
            dividerSize,
            rightOffset = rightOffset
        ) {
            override fun getGroupName(position: Int): String? {
                // Empty or out-of-range positions give null, which never equals a letter in the
                // side bar search.
                if (activity.adapter.items.isEmpty() || position < 0 || position >= activity.adapter.itemCount) return null
                // The header is the uppercased first character of the name's pinyin, so a name
                // whose pinyin starts with "bi" falls under "B".
                return (activity.adapter.getItem(position) as CoinEntity).let { itemData ->
                    PinyinUtils.ccs2Pinyin(itemData.name).first().uppercaseChar().toString()
                }
            }
        }

        /**
         * A null list is stored as a null extra, which loadCoinList and onCreate treat as empty.
         */
        fun start(activity: Activity, chooseType: Int, list: ArrayList<String>? = null) {
            val intent = Intent(activity, CoinChooseActivity::class.java).apply {
                putExtra(COIN_CHOOSE_TYPE, chooseType)
                putStringArrayListExtra(COIN_CHOICE_LIST, list)
            }
            activity.startActivityForResult(intent, REQUEST_COIN)
        }

        fun startFromFragment(fragment: Fragment, chooseType: Int, list: ArrayList<String>?) {
            val intent = Intent(fragment.requireActivity(), CoinChooseActivity::class.java).apply {
                putExtra(COIN_CHOOSE_TYPE, chooseType)
                putStringArrayListExtra(COIN_CHOICE_LIST, list)
            }
            // Launching through the fragment sends the result to the fragment's onActivityResult
            // rather than the activity's.
            fragment.startActivityForResult(intent, REQUEST_COIN)
        }
    }
}
