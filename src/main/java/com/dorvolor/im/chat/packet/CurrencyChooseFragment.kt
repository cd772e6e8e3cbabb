/*
 * Shows a one-row currency list for a red packet and publishes the user's choice to an
 * activity-scoped SendTypeViewModel. newInstance stores the group flag and any earlier choice in
 * the arguments. onActivityCreated loads the app config on the IO dispatcher and then submits a
 * single lira row on the main thread. The click listener toggles that row through updateSelection
 * and then writes a SendTypeResultVo, or null, into getSendTypeResult. The adapter must be
 * assigned in initView before the list is submitted, because it is a lateinit field.
 */
package com.dorvolor.im.chat.packet

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.utils.helper.AppConfigHelper
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import app.chat.sendstatus.Currency as Currency2
import app.chat.sendstatus.CurrencyViewHolder
import app.chat.sendstatus.SendTypeViewModel
import kotlinx.android.synthetic.main.fragment_send_type_currency.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CurrencyChooseFragment : BaseFragment() {

    lateinit var adapter: MultiTypeAdapter
    private val viewModel: SendTypeViewModel by activityViewModels()

    /**
     * Index of the row whose isSelected is true, or -1 when no row is selected; updateSelection
     * keeps the two in step.
     */
    private var selectedPosition = -1

    override fun getLayoutId() = R.layout.fragment_send_type_currency

    override fun initView() {
        adapter = MultiTypeAdapter.Builder()
            .register(CurrencyItemDelegate(R.layout.item_currency_choose), object : ItemEventListener<Currency2> {
                override fun onItemEvent(
                    view: View?,
                    position: Int,
                    item: Currency2?,
                    event: Boolean
                ) {
                    // Runs before the result is built so that a second tap on the selected row
                    // leaves selectedPosition at -1 and publishes null.
                    updateSelection(position)

                    val selected = if (selectedPosition == -1) null else {
                        val item = adapter.getItem(selectedPosition) as Currency2
                        // A missing IS_GROUP argument counts as not a group, giving type 1.
                        val type = if (arguments?.getBoolean("IS_GROUP") == true) 2 else 1
                        SendTypeResultVo(
                            type,
                            item.currencyName,
                            "",
                            0,
                            "0.00000000",
                            null,
                            item.decimals.toString(),
                            null
                        )
                    }
                    // Because the view model is shared with the activity, other observers of this
                    // LiveData in the same activity see the choice.
                    viewModel.getSendTypeResult().value = selected
                }
            }).build()
        currencyRecyclerView.layoutManager = LinearLayoutManager(requireActivity, RecyclerView.VERTICAL, false)
        currencyRecyclerView.adapter = adapter
        currencyRecyclerView.setHasFixedSize(true)
    }

    /**
     * Clears any other selected row, then toggles the tapped one. For example, with row 0
     * selected, tapping row 0 skips the first block, turns row 0 off and sets -1. A position of -1
     * only clears the old row.
     */
    private fun updateSelection(position: Int) {
        if (selectedPosition != position && selectedPosition >= 0 && selectedPosition < adapter.itemCount) {
            (adapter.getItem(selectedPosition) as Currency2).isSelected = false
            adapter.notifyItemChanged(selectedPosition)
            selectedPosition = -1
        }

        if (position < 0 || position >= adapter.itemCount) return
        val item = adapter.getItem(position) as Currency2
        item.isSelected = !item.isSelected
        adapter.notifyItemChanged(position)
        selectedPosition = if (item.isSelected) position else -1
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val selectedVo = arguments?.getParcelable<SendTypeResultVo>("SEND_TYPE")
        val isGroup = arguments?.getBoolean("IS_GROUP") ?: false
        // The single row starts selected when the earlier choice has a normal red packet type;
        // with no earlier choice, type 0 is checked instead.
        val isSelected = SendRedPacketContainerActivity.isNormalRedPacketType(selectedVo?.type ?: 0)
        lifecycleScope.launch {
            val currentAppConfig = withContext(Dispatchers.IO) {
                AppConfigHelper.getInstance().loadAppConfig()
            }
            // Group chats use randRedEnvMaxSum, others otoRedEnvMaxSum; a null config or limit
            // leaves the list unsubmitted.
            val maxMoney = if (isGroup) {
                currentAppConfig?.randRedEnvMaxSum
            } else {
                currentAppConfig?.otoRedEnvMaxSum
            } ?: return@launch
            adapter.submitList(
                listOf(
                    Currency2(
                        "TRY",
                        "Turkish Lira",
                        isSelected,
                        maxMoney
                    )
                )
            )
        }
    }

    override fun onDestroyView() {
        // Passing -1 resets the selected item's flag before the view goes away.
        updateSelection(-1)
        super.onDestroyView()
    }

    /**
     * The matcher accepts every position, so all rows use this delegate's layout, and hashCode is
     * just that layout id.
     */
    private class CurrencyItemDelegate(private val layoutId: Int) : ItemDelegate<Currency2, DelegateHolder<Currency2>>() {
        override fun createView(view: View): DelegateHolder<Currency2> = CurrencyViewHolder(view)
        override fun getLayoutId2(): Int = layoutId

        override fun getMatcher(): ItemMatcher<Currency2> {
            return object : ItemMatcher<Currency2> {
                override fun matches(position: Int, item: Currency2): Boolean {
                    return true
                }
            }
        }

        override fun hashCode(): Int {
            return layoutId
        }
    }

    companion object {
        fun newInstance(isGroup: Boolean, selected: SendTypeResultVo?): CurrencyChooseFragment {
            return CurrencyChooseFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("IS_GROUP", isGroup)
                    // SEND_TYPE is stored only when an earlier choice exists, so onActivityCreated
                    // reads null otherwise.
                    selected?.let { putParcelable("SEND_TYPE", selected) }
                }
            }
        }
    }

}
