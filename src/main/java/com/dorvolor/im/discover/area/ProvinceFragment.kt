/*
 * Shows the provinces of the country whose id arrives in the fragment arguments, loaded through
 * the activity-scoped AreaViewModel and drawn by a MultiTypeAdapter with a single delegate.
 * Tapping a row either navigates to the city screen with that province's children or ends the
 * selection by setting an OK result on the host activity. The adapter is lateinit: initView must
 * build it before the view model's success callback submits a list.
 */
package com.dorvolor.im.discover.area

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.api.entity.area.AreaProvinceEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import app.ui.ext.addLinearItemDecoration
import app.ui.ext.initToolbar
import app.ui.ext.observeWithFragment
import app.ui.ext.popBackStackIfMatch
import i.t.d.i.area.AreaProvinceViewHolder
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import app.utils.ToastHelper
import kotlinx.android.synthetic.main.fragment_area_province.*

class ProvinceFragment : BaseFragment() {

    // Scoped to the host activity, so the view model outlives this fragment's view and is shared
    // with other fragments of the same activity.
    private val viewModel by activityViewModels<AreaViewModel>()

    private lateinit var adapter: MultiTypeAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_area_province
    }

    override fun initView() {
        toolbar.initToolbar(getString(R.string.string_province))
        toolbar.setNavigationOnClickListener {
            popBackStackIfMatch(R.id.provinceFragment)
        }
        val builder = MultiTypeAdapter.Builder().apply {
            attachRecyclerView(provinceListView)
            register(
                AreaProvinceDelegate(R.layout.item_area),
                object : ItemEventListener<AreaProvinceEntity> {
                    override fun onItemEvent(view: View, position: Int, item: AreaProvinceEntity, longClick: Boolean) {
                        // Provinces with cities open the city list, others are returned to the caller
                        if (item.hasChildren()) {
                            val bundle = Bundle().apply {
                                // The name travels under the same key the final result intent
                                // uses, so the city screen can hand it on.
                                putString("AREA_RESULT_NAME", item.name)
                                putParcelableArrayList("AREA_CITY_LIST", item.children)
                            }
                            findNavController().navigate(R.id.cityFragment, bundle)
                        } else {
                            // If the fragment is already detached, activity is null and the tap
                            // does nothing.
                            activity?.run {
                                Intent().apply {
                                    putExtra("AREA_RESULT_ID", item.id)
                                    putExtra("AREA_RESULT_NAME", item.name)
                                    // The result must be set before onBackPressed closes the
                                    // screen, or the caller would not receive it.
                                    setResult(Activity.RESULT_OK, this)
                                    onBackPressed()
                                }
                            }
                        }
                    }
                }
            )
        }
        adapter = builder.build()
        provinceListView
            .apply {
                layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                // The qualified this is needed because inside apply a bare adapter would name the
                // RecyclerView's own property.
                adapter = this@ProvinceFragment.adapter
                setHasFixedSize(true)
                addLinearItemDecoration()
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without a COUNTRY_ID argument nothing is requested and the list stays empty.
        arguments?.getString("COUNTRY_ID")?.let { id ->
            viewModel.getProvinceList(id).observeWithFragment(this) {
                setOnSucceed {
                    adapter.submitList(it)
                }
                setOnError {
                    // On failure only a toast is shown and any rows already listed stay as they
                    // were.
                    ToastHelper.showToastText(getString(R.string.network_error))
                }
            }
        }
    }

    class AreaProvinceDelegate(
        @LayoutRes
        private val layoutId: Int
    ) : ItemDelegate<AreaProvinceEntity, DelegateHolder<AreaProvinceEntity>>() {
        override fun createView(view: View): DelegateHolder<AreaProvinceEntity> =
            AreaProvinceViewHolder(view)

        override fun getLayoutId2() = layoutId

        override fun getMatcher() = object : ItemMatcher<AreaProvinceEntity> {
            // Accepts every position and item, so this delegate renders all rows.
            override fun matches(position: Int, item: AreaProvinceEntity?) = true
        }

        /**
         * Two delegates built with the same layout id give the same hash code.
         */
        override fun hashCode(): Int {
            return layoutId
        }
    }
}
