/*
 * Lists countries from the activity-scoped AreaViewModel and lets the user pick one or drill down
 * into its provinces. initView builds the adapter, a sticky letter-header decoration and the side
 * index bar, and onActivityCreated then requests the data. A tapped country with children
 * navigates to provinceFragment with its id and name; otherwise returnArea sets an OK result with
 * "AREA_RESULT_ID" and "AREA_RESULT_NAME" and goes back. The headers and the index bar both take
 * the upper-cased first pinyin letter of an area's name, so a header letter and its index-bar
 * letter point to the same rows.
 */
package com.dorvolor.im.discover.area

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import app.ui.ext.initToolbar
import app.ui.ext.observeWithFragment
import i.t.d.i.area.AreaViewHolder
import app.utils.PinyinUtils
import app.utils.ToastHelper
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter as SimpleCellDelegateAdapter
import app.widget.decoration.StickyHeaderDecoration
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.entity.area.AreaEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.style.widget.SideIndexBar

class CountryFragment : BaseFragment() {
    class CountryCellDelegate(private val layoutId: Int) :
        ItemDelegate<AreaEntity, DelegateHolder<AreaEntity>>() {

        override fun getMatcher(): ItemMatcher<AreaEntity> =
            object : ItemMatcher<AreaEntity> {
                override fun matches(position: Int, item: AreaEntity?): Boolean {

                    // Only areas for which isNormalArea is true use this delegate and its layout.
                    return (item as AreaEntity).isNormalArea()
                }
            }

        override fun getLayoutId2() = layoutId

        override fun createView(view: View): DelegateHolder<AreaEntity> {
            return AreaViewHolder(view)
        }

        /**
         * Hash is the layout id, so delegates sharing a layout hash the same.
         */
        override fun hashCode(): Int {
            return layoutId
        }
    }

    lateinit var adapter: SimpleCellDelegateAdapter

    override fun getLayoutId(): Int = R.layout.fragment_area_country
    override fun initView() {

        requireView().findViewById<MaterialToolbar>(ViewIds.toolbar).apply {
            val title = getString(R.string.string_country)
            initToolbar(title)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }

        SimpleCellDelegateAdapter.Builder().apply {
            attachRecyclerView(requireView().findViewById(ViewIds.countryListView))

            register(CountryCellDelegate(R.layout.item_area), object : ItemEventListener<AreaEntity> {
                override fun onItemEvent(view: View?, position: Int, entity: AreaEntity?, isLongClick: Boolean) {
                    entity!!.apply {
                        // Countries with sub-areas open the province screen instead of returning
                        // at once; the name goes under the same key the final result uses.
                        if (hasChildren()) {
                            Bundle().apply {
                                putString("COUNTRY_ID", id)
                                putString("AREA_RESULT_NAME", name)
                            }.also {
                                findNavController().navigate(R.id.provinceFragment, it)
                            }

                        } else {
                            returnArea(this)
                        }
                    }

                }
            })
        }.also {

            adapter = it.build()

            requireView().findViewById<RecyclerView>(ViewIds.countryListView).apply {
                layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                adapter = this@CountryFragment.adapter
                setHasFixedSize(true)
                val bgColor = ContextCompat.getColor(requireActivity, R.color.divider_decoration_block)

                val textColor = ContextCompat.getColor(requireActivity, R.color.text_A2A8C3)
                val dividerColor = ContextCompat.getColor(requireActivity, R.color.divider_ECEDF2)

                // Header and divider geometry come from dimension resources; the header text,
                // background and divider colours use the item* arguments.
                LetterIndexDecoration(
                    textColor = textColor,
                    backgroundColor = bgColor,
                    dividerColor = dividerColor,

                    headerHeight = this@CountryFragment.resources.getDimensionPixelSize(R.dimen.dp_32),
                    headerPaddingLeft = this@CountryFragment.resources.getDimensionPixelSize(R.dimen.dp_20),
                    headerTextSize = this@CountryFragment.resources.getDimensionPixelSize(R.dimen.sp_14),

                    itemTextColor = textColor,
                    itemBackgroundColor = bgColor,
                    itemDividerColor = dividerColor,

                    dividerStartOffset = this@CountryFragment.resources.getDimensionPixelSize(R.dimen.dp_20),
                    dividerEndOffset = this@CountryFragment.resources.getDimensionPixelSize(R.dimen.dp_20),
                    dividerSize = this@CountryFragment.resources.getDimensionPixelSize(R.dimen.dp_0_5)
                ).also {
                    // The same block colour is set on the decoration itself as well as passed as
                    // the header background.
                    it.setBackgroundColor(bgColor)
                    addItemDecoration(it)
                }


            }


            requireView().findViewById<SideIndexBar>(ViewIds.sideIndexBar).apply {
                // Scroll to the first area whose pinyin starts with the chosen letter
                setOnIndexChangedListener { word, position ->
                    adapter.apply {
                        // Linear scan in list order, stopping at the first match, so the earliest
                        // matching row wins. For example, picking "B" when rows 0 to 4 start with
                        // A and row 5 starts with B scrolls to row 5.
                        for (index in 0 until items.size) {
                            val any = items[index]
                            if (any is AreaEntity) {
                                // Rows with an empty name are skipped and never count as a match.
                                if (!TextUtils.isEmpty(any.name)) {
                                    val pinyin = PinyinUtils.ccs2Pinyin(any.name)
                                    if (word == pinyin.first().uppercaseChar().toString()) {
                                        val layoutManager = (requireView().findViewById<RecyclerView>(ViewIds.countryListView).layoutManager as LinearLayoutManager)
                                        // Offset 0 puts the matched row at the top of the list; if
                                        // nothing matches, the list does not move.
                                        layoutManager.scrollToPositionWithOffset(index, 0)
                                        return@setOnIndexChangedListener
                                    }
                                }
                            }
                        }
                    }

                }
            }


        }


    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after initView, so the adapter the response fills already exists.
        requestCountList()
    }

    fun requestCountList() {
        // Observed against this fragment, so results stop arriving once its lifecycle ends.
        viewModel.getCountryList().observeWithFragment(this) {
            onSucceed {
                it?.apply {
                    // The response is added through addItems; a null success body adds nothing.
                    adapter.addItems(this)
                }
            }
            onError {
                // On failure the list stays as it was and only a network-error toast shows.
                ToastHelper.instance.showToastText(getString(R.string.network_error))
            }
        }
    }

    /**
     * Also used for countries without children, so the caller gets the same extras whether the
     * choice came from here or from the city list.
     */
    fun returnArea(entity: AreaEntity) {
        activity?.apply {
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("AREA_RESULT_ID", entity.id)//id数据
                putExtra("AREA_RESULT_NAME", entity.name)//name
            })
            onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


    /**
     * Scoped to the activity, so fragments in the same activity share this AreaViewModel instance.
     */
    val viewModel: AreaViewModel by activityViewModels()
    /**
     * The textColor, backgroundColor and dividerColor parameters are not passed on; the header is
     * styled only with the item* values and the size arguments.
     */
    inner class LetterIndexDecoration(
        textColor: Int,
        backgroundColor: Int,
        dividerColor: Int,

        headerHeight: Int,
        headerPaddingLeft: Int,
        headerTextSize: Int,

        itemTextColor: Int,
        itemBackgroundColor: Int,
        itemDividerColor: Int,
        dividerStartOffset: Int,
        dividerEndOffset: Int,
        dividerSize: Int
    ) : StickyHeaderDecoration(headerHeight = headerHeight, textLeftPadding = headerPaddingLeft, textSize = headerTextSize, textColor = itemTextColor, backgroundColor = itemBackgroundColor, dividerColor = itemDividerColor, leftOffset = dividerStartOffset, rightOffset = dividerEndOffset, dividerSize = dividerSize) {
        // Group header is the upper-case first letter of the area name's pinyin
        override fun getGroupName(position: Int): String? {
            // Returns null when the list is empty or the position is outside 0 until itemCount.
            // Otherwise it returns the first letter of the name's pinyin in upper case, so a name
            // whose pinyin begins with "z" goes in group "Z".
            return when {
                adapter.items.isEmpty() -> null
                position in 0 until adapter.itemCount -> {
                    PinyinUtils.ccs2Pinyin(adapter.getItem<AreaEntity>(position).name).firstOrNull()?.uppercaseChar()?.toString()
                }
                else -> null
            }

        }
    }

}
