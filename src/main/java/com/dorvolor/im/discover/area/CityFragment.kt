/*
 * Shows a city list passed in through the fragment arguments and returns the tapped city to the
 * host activity. The toolbar's back arrow pops this destination only when it matches the current
 * one. initView builds the adapter and wires the list, and onActivityCreated fills it from the
 * "AREA_CITY_LIST" argument. A tap sets an OK result carrying "AREA_RESULT_ID" and
 * "AREA_RESULT_NAME", then goes back, so the caller reads the same keys as for a country.
 */
package com.dorvolor.im.discover.area

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import app.ui.ext.addLinearItemDecoration
import app.ui.ext.initToolbar
import app.ui.ext.popBackStackIfMatch
import i.t.d.i.area.AreaCityViewHolder
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter as SimpleCellDelegateAdapter
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.entity.area.AreaCityEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment

class CityFragment : BaseFragment() {
    /**
     * Single row type for the city list, bound through AreaCityViewHolder with the layout given at
     * construction.
     */
    class CityCellDelegate(private val layoutId: Int) : ItemDelegate<AreaCityEntity, DelegateHolder<AreaCityEntity>>() {

        override fun getMatcher(): ItemMatcher<AreaCityEntity> =
            object : ItemMatcher<AreaCityEntity> {
                override fun matches(position: Int, item: AreaCityEntity?): Boolean {

                    // The result is true for every item that passes the cast, so this delegate
                    // renders every row.
                    return (item as AreaCityEntity).let { true }
                }
            }
        override fun getLayoutId2(): Int = layoutId

        override fun createView(view: View): DelegateHolder<AreaCityEntity> {
            return AreaCityViewHolder(view)
        }

        /**
         * Hash is the layout id, so two delegates built with the same layout hash the same.
         */
        override fun hashCode(): Int {
            return layoutId
        }
    }

    /**
     * Filled in initView; any use before that throws because the property is lateinit.
     */
    lateinit var adapter: SimpleCellDelegateAdapter

    override fun getLayoutId(): Int = R.layout.fragment_area_city

    override fun initView() {

        requireView().findViewById<MaterialToolbar>(ViewIds.toolbar).apply {
            val title = getString(R.string.string_city)
            initToolbar(title)
            setNavigationOnClickListener {
                this@CityFragment.popBackStackIfMatch(R.id.cityFragment)
            }
        }


        SimpleCellDelegateAdapter.Builder().apply {
            attachRecyclerView(requireView().findViewById(ViewIds.cityListView))
            // entity is force-unwrapped, so a click event without an item throws here.
            register(CityCellDelegate(R.layout.item_area), object : ItemEventListener<AreaCityEntity> {
                override fun onItemEvent(view: View?, position: Int, entity: AreaCityEntity?, isLongClick: Boolean) {
                    activity?.apply {
                        setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra("AREA_RESULT_ID", entity!!.id)//id数据
                            putExtra("AREA_RESULT_NAME", entity.name)//name
                        })
                        // Going back after setResult lets the activity finish with the chosen city
                        // as its result.
                        onBackPressed()
                    }
                }
            })
        }.also {

            adapter = it.build()

            requireView().findViewById<RecyclerView>(ViewIds.cityListView).apply {
                layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                adapter = this@CityFragment.adapter
                setHasFixedSize(true)

            }.run {
                addLinearItemDecoration()
            }
        }


    }

    /**
     * Relies on initView having already built the adapter.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        arguments?.apply {
            // A missing argument or a missing list leaves the list empty without error.
            getParcelableArrayList<AreaCityEntity>("AREA_CITY_LIST")?.let {
                adapter.submitList(it)
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }



}
