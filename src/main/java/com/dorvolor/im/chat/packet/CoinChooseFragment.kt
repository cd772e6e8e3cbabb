/*
 * Shows a paged, searchable, letter-indexed list of coins for the red packet send screen, and
 * publishes the user's pick to the activity-scoped SendTypeViewModel. requestCoinList fetches
 * pages through CoinViewModel using the shared pager. It appends each page, sorted by name, into
 * coinList and hands the list to the MultiTypeAdapter. Search and the side index bar only change
 * what the adapter shows or where it scrolls. Selection state lives on the CoinEntity objects
 * themselves (isSelected) and in selectedPosition, which indexes whatever list the adapter
 * currently shows, so each path that swaps the adapter list recomputes it.
 */
package com.dorvolor.im.chat.packet

import android.os.Bundle
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.api.entity.me.CoinEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.mine.coin.CoinViewModel
import com.dorvolor.im.style.widget.SideIndexBar
import com.dorvolor.im.view.CommonSearchView
import util.log.Logger
import app.chat.sendstatus.SendTypeViewModel
import coin.select.ui.CoinSelectViewHolder
import app.ui.ext.observeWithFragment
import app.ui.ext.setupLoadMore
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import app.widget.decoration.StickyHeaderDecoration
import app.utils.PinyinUtils
import app.crypto.CounterState
import kotlinx.android.synthetic.main.fragment_send_type_coin.*

class CoinChooseFragment : BaseFragment() {

    private val viewModel: CoinViewModel by viewModels()

    // 获取红包发送页的共享ViewModel
    private val activityViewModel: SendTypeViewModel by activityViewModels()

    private lateinit var adapter: MultiTypeAdapter
    // Paging cursor shared by setupLoadMore and CoinViewModel; requestCoinList treats count 1 as
    // the first page and replaces coinList then, otherwise it appends.
    private val pager = CounterState(limit = 10)
    private var selectMode: Int = 0    //选择模式 0单选 1多选
    // Index into the adapter's current list, not into coinList, and -1 means nothing is selected;
    // after a search it points into the filtered list.
    private var selectedPosition = -1
    // Every coin fetched so far across pages; as a fragment field it outlives onDestroyView and
    // can be resubmitted without a new request.
    private val coinList = arrayListOf<CoinEntity>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_send_type_coin
    }

    override fun initView() {
        // 初始化adapter，注册CoinSelectViewHolder的委托
        adapter = MultiTypeAdapter.Builder()
            .register(CoinItemDelegate(R.layout.item_coin_choose), object : ItemEventListener<CoinEntity> {
                // Toggles the tapped row, then writes the result: a SendTypeResultVo for the
                // selected coin (type 4 when IS_GROUP is true, else 3, carrying the first money
                // entry or null), or null when the tap cleared the selection.
                override fun onItemEvent(view: View, position: Int, item: CoinEntity, isLongClick: Boolean) {
                    toggleSelection(position)

                    //选择后将结果更新到共享ViewModel
                    activityViewModel.getSendTypeResult().value =
                        selectedPosition.takeIf { it != -1 }?.let { index ->
                            val selected = adapter.getItem(index) as CoinEntity
                            SendTypeResultVo(
                                if (arguments?.getBoolean("IS_GROUP") == true) 4 else 3,
                                selected.name,
                                selected.id,
                                selected.decimalCount,
                                selected.serviceAmount,
                                selected.p2pRedMaxLimit,
                                selected.randRedMaxLimit,
                                selected.money?.get(0)
                            )
                        }
                }
            })
            .build()

        // 设置RecyclerView
        val recyclerView = coinRecyclerView
        recyclerView.layoutManager = LinearLayoutManager(requireActivity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter

        // Each load-more trigger from the helper issues another requestCoinList with the same
        // pager.
        recyclerView.setupLoadMore(5, pager) {
            Logger.d("===============onLoadMore=============== page:${pager.count}")
            requestCoinList()
        }

        // 设置字母分组装饰器
        val letterDecoration = LetterDecoration(
            textColor = ContextCompat.getColor(requireActivity, R.color.text_A2A8C3),
            backgroundColor = ContextCompat.getColor(requireActivity, R.color.divider_decoration_block),
            dividerColor = ContextCompat.getColor(requireActivity, R.color.divider_ECEDF2),
            textLeftPadding = resources.getDimensionPixelSize(R.dimen.dp_32),
            headerPadding = resources.getDimensionPixelSize(R.dimen.dp_20),
            textSize = resources.getDimensionPixelSize(R.dimen.sp_14),
            dividerSize = resources.getDimensionPixelSize(R.dimen.dp_0_5),
        )
        letterDecoration.setBackgroundColor(ContextCompat.getColor(requireActivity, R.color.divider_decoration_block))

        recyclerView.addItemDecoration(letterDecoration)

        // 设置SideIndexBar
        sideIndexBar.setOnIndexChangedListener(object : SideIndexBar.OnIndexChangedListener {
            override fun onIndexChanged(letter: String, level: Int) {
                // 找到对应字母的第一个位置
                for (i in 0 until adapter.items.size) {
                    val header = letterDecoration.getGroupName(i)
                    if (letter == header) {
                        //滑动
                        val rv = coinRecyclerView
                        (rv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(i, 0)
                        break
                    }
                }
            }
        })

        //搜索
        searchView.enableSearch(true)
        searchView.setOnQueryTextListener(object :
            CommonSearchView.CommonSearchViewListener {
            override fun onSearchClose() {
                // Restores the full list; selectedPosition must be recomputed because indices from
                // the filtered list no longer apply.
                adapter.submitList(coinList)
                selectedPosition = coinList.indexOfFirst { it.isSelected }
            }

            override fun onSearchClick() {

            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                filterCoins(query)
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                filterCoins(newText)
                return false
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //当前已经选择的项目id
        selectedCoinIds.clear()
        // The previously chosen coin id, if any, becomes the only entry of selectedCoinIds, which
        // requestCoinList passes to CoinViewModel.
        arguments?.getParcelable<SendTypeResultVo>("SEND_TYPE")?.let {
            selectedCoinIds.add(it.sendTypeId)
        }

        // Only a coinList holding just the first page is reused; an empty list or a pager past
        // page 1 triggers a fresh request.
        if(coinList.isEmpty() || pager.count != 1) {
            requestCoinList()
        }
        else{
            adapter.submitList(coinList)
        }
    }

    override fun onDestroyView() {
        // Resetting the pager and calling toggleSelection(-1) clears the row at selectedPosition
        // before the view goes; coinList itself is kept.
        pager.reset()
        toggleSelection(-1)
        super.onDestroyView()
    }

    private val selectedCoinIds = arrayListOf<String>()

    fun requestCoinList() {
        // pager.enabled is true while the request runs and is set back to false on success or
        // error.
        pager.enabled = true
        showLoading()
        // 调用ViewModel的coinList方法获取数据
        viewModel.coinList(pager, selectedCoinIds).observeWithFragment(this) {
            setOnSucceed { list ->
                hideLoading()
                // 更新加载状态
                pager.enabled = false

                // Count 1 means the first page, so earlier data is dropped, while later pages are
                // appended; sorting by name is applied to each page before it is appended.
                if (pager.count == 1)
                    coinList.clear()

                list?.let { coinList.addAll(it.sortedWith{ o1, o2 -> compareValues(o1.name, o2.name)}) }

                //初始化选中
                if(coinList.isNotEmpty()) {
                    // Scans all of coinList, so if several coins carry isSelected, the last one
                    // wins.
                    coinList.forEachIndexed { index, coinEntity ->
                        if (coinEntity.isSelected)
                            selectedPosition = index
                    }
                }

                // 更新数据
                adapter.submitList(coinList)
            }
            setOnError {
                hideLoading()
                pager.enabled = false
            }
        }
    }

    fun filterCoins(keyword: String?) {
        // A null keyword or an empty list leaves the adapter showing what it already shows.
        if (keyword == null || coinList.isEmpty()) return
        
        // Case-sensitive substring match on either name or desc; the filtered list holds the same
        // CoinEntity objects as coinList.
        val filteredList = coinList.filter { coin ->
            coin.name.contains(keyword) ||
            coin.desc.contains(keyword)
        }

        adapter.submitList(filteredList)
        // Becomes -1 when the selected coin is filtered out.
        selectedPosition = filteredList.indexOfFirst { it.isSelected }
    }

    /**
     * 切换指定位置项的选中状态
     * @param position 要切换选中状态的项的位置
     */
    fun toggleSelection(position: Int) {
        // In single mode, an earlier selection on a different row is cleared first, while tapping
        // the selected row again only flips it off. Example: with selectedPosition 2, tapping 5
        // clears row 2, sets row 5 and makes selectedPosition 5; tapping 5 again turns row 5 off
        // and sets -1. A position of -1 only clears the earlier row.
        if(selectMode == 0){
            //单选
            // 先取消之前选中的项
            if (selectedPosition != position && selectedPosition >= 0 && selectedPosition < adapter.itemCount) {
                val oldItem = adapter.getItem(selectedPosition) as CoinEntity
                oldItem.isSelected = false
                adapter.notifyItemChanged(selectedPosition)
                selectedPosition = -1
            }

            // 选中新的项
            if (position >= 0 && position < adapter.itemCount) {
                val item = adapter.getItem(position) as CoinEntity
                // Also clears the flag on coins outside the current adapter list, such as ones
                // hidden by a search filter.
                coinList.forEach { if (it !== item) it.isSelected = false }
                item.isSelected = !item.isSelected
                adapter.notifyItemChanged(position)
                selectedPosition = if (item.isSelected) position else -1
            }
        }
        else{
            //多选
            // 选中新的项
            if (position >= 0 && position < adapter.itemCount) {
                // Multi mode flips only the tapped row and leaves selectedPosition untouched.
                val item = adapter.getItem(position) as CoinEntity
                item.isSelected = !item.isSelected
                adapter.notifyItemChanged(position)
            }
        }
    }


    class CoinItemDelegate(private val layoutId: Int) : ItemDelegate<CoinEntity, DelegateHolder<CoinEntity>>() {
        override fun getMatcher(): ItemMatcher<CoinEntity> {
            // Matches every item, so all rows use this delegate.
            return ItemMatcher { _, _ ->
                true
            }
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun createView(root: View): DelegateHolder<CoinEntity> {
            return CoinSelectViewHolder(root)
        }

        /**
         * The hash is the layout id, so delegates built with the same layout hash equally.
         */
        override fun hashCode(): Int {
            return layoutId
        }
    }

    // Group names come from the adapter's current list, so headers and the side index follow
    // search results. headerHeight is the padding above and below the text plus the text size;
    // with headerPadding 40 and textSize 28 it is 108 pixels.
    private inner class LetterDecoration(
        @ColorInt textColor: Int,
        @ColorInt backgroundColor: Int,
        @ColorInt dividerColor: Int,
        textLeftPadding: Int,
        headerPadding: Int,
        textSize: Int,
        dividerSize: Int
    ) : StickyHeaderDecoration(
            headerHeight = headerPadding + textSize + headerPadding,
            textLeftPadding = textLeftPadding,
            textSize = textSize,
            textColor = textColor,
            backgroundColor = backgroundColor,
            dividerColor = dividerColor,
            dividerSize = dividerSize
        )   {

        // 获取分组名称（首字母）
        override fun getGroupName(position: Int): String? {
            // Returns null for an empty list or an out-of-range position.
            if (adapter.items.isEmpty() || position < 0 || position >= adapter.itemCount) return null

            val coinEntity =( adapter.getItem(position) as CoinEntity)
            // The coin name is converted to pinyin, and its first character, upper-cased, is the
            // group letter; a name whose pinyin starts with 'b' falls under 'B'.
            val firstChar = PinyinUtils.ccs2Pinyin(coinEntity.name).first()
            return firstChar.uppercaseChar().toString()
        }
    }

    companion object {
        /**
         * Both values travel in the arguments bundle; SEND_TYPE is put only when a previous choice
         * exists, and onActivityCreated reads it back.
         */
        fun newInstance(isGroup: Boolean, sendType: SendTypeResultVo?): CoinChooseFragment {
            val fragment = CoinChooseFragment()
            val bundle = Bundle()
            bundle.putBoolean("IS_GROUP", isGroup)
            if (sendType != null) {
                bundle.putParcelable("SEND_TYPE", sendType)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
