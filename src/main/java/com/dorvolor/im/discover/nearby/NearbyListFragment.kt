/*
 * Shows a paged, searchable list of nearby entries based on the user's location, with sort, filter
 * and type pickers that change the query. The query state lives in fragment fields (nearbyId,
 * keyword, rank, propertyId, distanceIndex and counterState). Each control updates some of these
 * fields and then calls requestNearby, which either replaces the list on refresh or appends to it
 * on load-more. The location is kept in the activity-scoped NearbyViewModel; when it is unset at
 * startup, checkLocationPermission obtains it first and then triggers the first request. Empty,
 * error and location problems are shown as a single AppStatePageModel row through the same
 * MultiTypeAdapter.
 */
package com.dorvolor.im.discover.nearby

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.crypto.CounterState
import app.ViewIds
import app.ui.ext.initToolbar
import app.ui.ext.observeWithFragment
import app.ui.ext.observeWithOwner
import app.discover.nearby.FilterChoiceListener
import app.discover.nearby.ItemChoiceListener
import app.discover.nearby.NearbyAdapter
import app.discover.nearby.TextChoiceListener
import app.state.ui.StateAdapter
import app.adapter.ItemEventListener
import app.adapter.MultiTypeAdapter
import app.utils.ToastHelper
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.PermissionUtils
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.entity.discover.FilterEntity
import com.dorvolor.api.entity.discover.NearbyEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.state.AppStatePageModel
import com.dorvolor.im.view.CommonSearchView
import com.dorvolor.map.core.location.StLocationProvider

class NearbyListFragment : BaseFragment() {
    /**
     * Scoped to the host activity, so the stored location is shared with other fragments of that
     * activity that use NearbyViewModel.
     */
    private val viewModel: NearbyViewModel by activityViewModels()
    private lateinit var adapter: MultiTypeAdapter

    /**
     * Passed to every nearbyList call; it is reset on any refresh and advanced only after a result
     * that had at least one item.
     */
    private val counterState = CounterState()
    /**
     * Taken from the NEARBY_ID argument and replaced by the type picker; it is also sent to the
     * map screen and to the type list request.
     */
    private var nearbyId: String = ""
    /**
     * Index chosen in the filter popup; search submit, search close and type change all reset it
     * to 0.
     */
    private var distanceIndex = 0
    /**
     * Set only by the sort popup; search and type changes leave it as it was.
     */
    private var rank: String = ""
    private var propertyId: String = ""
    private var keyword: String = ""
    /**
     * These option lists belong to the fragment instance and are filled only while empty; see
     * initFilters, initSortOptions and requestTypeFilters.
     */
    private val distanceOptions = mutableListOf<FilterEntity>()
    private val filterOptions = mutableListOf<FilterEntity>()
    private val typeOptions = mutableListOf<FilterEntity>()
    private val sortOptions = mutableListOf<FilterEntity>()


    override fun getLayoutId(): Int {
        return R.layout.fragment_nearby_list;
    }

    override fun initView() {
        val toolbar = requireView().findViewById<MaterialToolbar>(ViewIds.toolbar);
        toolbar.initToolbar("", R.menu.menu_tool_bar_nearby_map)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        // Any menu item opens the map, which needs a location, so with none stored only a toast is
        // shown. Returning true marks the click as handled.
        toolbar.setOnMenuItemClickListener {
            if (viewModel.isLocationUnset()) {
                ToastHelper.instance.showToastText(getString(R.string.location_error))
            } else {
                activity?.run {
                    NearbyMapActivity.start(this, nearbyId)
                }
            }
            return@setOnMenuItemClickListener true
        }

        val builder = MultiTypeAdapter.Builder()
        builder.register(StateAdapter(), StatePageClickListener)
        builder.register(NearbyAdapter(), object : ItemEventListener<NearbyEntity> {
            override fun onItemEvent(
                view: View,
                position: Int,
                data: NearbyEntity,
                isLongClick: Boolean
            ) {
                // Details open only when the entry has at least two location values; a missing or
                // shorter location gives the location error toast instead.
                val location = data.location
                if (location != null && location.size >= 2) {
                    NearbyDetailActivity.start(requireActivity, data.id, data.name)
                } else {
                    ToastHelper.instance.showToastText(getString(R.string.location_error))
                }
            }

        })
        adapter = builder.build()
        // Load-more uses isRefresh false, which keeps counterState and adds results to the current
        // items.
        adapter.setLoadMoreListener {
            requestNearby(false)
        }
        val recyclerView =
            requireView().findViewById<RecyclerView>(ViewIds.nearbyListView)
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.nearbyRefreshLayout).apply {
            setOnRefreshListener {
                counterState.reset()
                requestNearby(true)
            }
        }

        val searchView = requireView().findViewById<CommonSearchView>(ViewIds.nearbySearchView)
        searchView.enableSearch(true)
        searchView.setOnQueryTextListeners(object : CommonSearchView.CommonSearchViewListener {
            // A submitted search clears the property and distance filters but keeps nearbyId and
            // rank. It is the only path that passes isForceUpdate true. A null query becomes an
            // empty keyword, and returning false leaves default handling to the search view.
            override fun onQueryTextSubmit(query: String?): Boolean {
                keyword = query ?: ""
                propertyId = ""
                distanceIndex = 0
                requestNearby(true, true)
                activity?.let { KeyboardUtils.hideSoftInput(it) }
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }

            // Closing the search clears the same fields as a submit but does not force an update.
            override fun onSearchClose() {
                keyword = ""
                propertyId = ""
                distanceIndex = 0
                requestNearby(true)
                activity?.let { KeyboardUtils.hideSoftInput(it) }
            }

            override fun onSearchClick() {
            }

        })
        //排序
        requireView().findViewById<AppCompatTextView>(ViewIds.nearbySort)
            .setOnClickListener(object : View.OnClickListener {
                // Each of the three buttons has its own listener object and so its own timestamp,
                // which means they debounce independently.
                private var lastClickTime: Long = 0

                override fun onClick(v: View) {
                    // Clicks within 500 ms of the last opened popup are dropped. For example, if a
                    // popup opened at 10000 ms, a click at 10300 is ignored and one at 10600 opens
                    // it again. With the initial 0, the first click passes because elapsedRealtime
                    // counts from boot.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                        return
                    }
                    val sortPopupWindow = NearbySortPopupWindow(v.context).apply {
                        setItems(sortOptions)
                        setSortListener(object : TextChoiceListener {
                            override fun onTextChosen(text: String) {
                                rank = text
                                requestNearby(true)
                            }
                        })

                    }
                    // All three popups are anchored to the filter bar layout.
                    sortPopupWindow.showPopupWindow(requireView().findViewById<LinearLayoutCompat>(ViewIds.nearbyFilterLayout))
                    lastClickTime = SystemClock.elapsedRealtime()
                }
            })
        //筛选
        requireView().findViewById<AppCompatTextView>(ViewIds.nearbyFilter)
            .setOnClickListener(object : View.OnClickListener {
                private var lastClickTime: Long = 0

                override fun onClick(v: View) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                        return
                    }
                    val filterPopupWindow = NearbyFilterPopupWindow(v.context).apply {
                        setFilterLists(distanceOptions, filterOptions)
                        setOnItemChoiceListener(object : ItemChoiceListener {
                            override fun onItemChosen(displayIndex: Int, id: String) {
                                // The chosen display index and property id replace the previous
                                // ones together, followed by a fresh refresh.
                                distanceIndex = displayIndex
                                propertyId = id
                                requestNearby(true)
                            }

                        })

                    }
                    filterPopupWindow.showPopupWindow(requireView().findViewById<LinearLayoutCompat>(ViewIds.nearbyFilterLayout))
                    lastClickTime = SystemClock.elapsedRealtime()
                }
            })
        //类型
        requireView().findViewById<AppCompatTextView>(ViewIds.nearbyType)
            .setOnClickListener(object : View.OnClickListener {
                private var lastClickTime: Long = 0

                override fun onClick(v: View) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                        return
                    }
                    val filterPopupWindow = NearbyTypePopupWindow(v.context).apply {
                        setItems(typeOptions)
                        setTypeListener(object : FilterChoiceListener {
                            override fun onFilterChosen(filter: FilterEntity) {
                                // Changing the type also clears the distance and property filters,
                                // because they were chosen for the previous type; keyword and rank
                                // are kept.
                                nearbyId = filter.id
                                distanceIndex = 0
                                propertyId = ""
                                requestNearby(true)
                                requireView().findViewById<AppCompatTextView>(ViewIds.nearbyType).text =
                                    filter.name
                            }
                        })

                    }
                    filterPopupWindow.showPopupWindow(requireView().findViewById<LinearLayoutCompat>(ViewIds.nearbyFilterLayout))
                    lastClickTime = SystemClock.elapsedRealtime()
                }
            })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Read before any request, because requestNearby and requestTypeFilters both use nearbyId.
        nearbyId = arguments?.getString("NEARBY_ID") ?: ""
        // Only the nearby list waits for a location; the option lists below load regardless of it.
        if (viewModel.isLocationUnset()) {
            checkLocationPermission()
        } else {
            requestNearby(true)
        }
        initSortOptions()
        initFilters()
        requestTypeFilters()
    }

    override fun onDestroyView() {
        // Resetting the counter here makes a recreated view start from the first step.
        counterState.reset()
        super.onDestroyView()
    }

    private fun checkLocationPermission() {
        // The loading view is hidden on every exit path below: location success, location failure,
        // the fine-location check failing, and denial.
        showLoadingView()
        PermissionUtils.permission("LOCATION").apply {
            callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: MutableList<String>) {
                    // The granted group is checked again for the fine location permission
                    // specifically; without it, loading is hidden and no request is made.
                    if (ContextCompat.checkSelfPermission(
                            requireContext(), Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        StLocationProvider(requireContext()).requestLocation(
                            lifecycle
                        ) {
                            // Without coordinates the stored location stays as it was.
                            // requestNearby still runs, and if the location is still unset it
                            // shows the location-support state instead of fetching.
                            onSuccessCallback = { location, _ ->
                                hiddenLoadingView()
                                if (location.hasCoordinates()) {
                                    viewModel.setLocation(
                                        location.latitude,
                                        location.longitude
                                    )
                                } else {
                                    ToastHelper.instance.showToastText(getString(R.string.location_error))
                                }
                                requestNearby(true)
                            }
                            // The failure value is used as the state code: 0 and 1 pick specific
                            // pages, and any other value picks the permission page.
                            onFailCallback = {
                                hiddenLoadingView()
                                showErrorState(it)
                            }
                        }
                    } else {
                        hiddenLoadingView()
                    }
                }

                override fun onDenied(
                    permissionsDeniedForever: MutableList<String>,
                    permissionsDenied: MutableList<String>
                ) {
                    hiddenLoadingView()
                    // Only a permanent denial shows the location-disabled page and opens the app
                    // settings; a one-time denial just hides loading and leaves the list
                    // unchanged.
                    if (permissionsDeniedForever.size > 0) {
                        adapter.submitList(listOf(AppStatePageModel.locationDisabled()))
                        PermissionUtils.launchAppDetailsSettings()
                    }
                }
            })

        }.request()
    }

    /**
     * Fetches one result set for the current query fields and shows it. With isRefresh true it
     * starts from a reset counterState and replaces the items; with false it appends.
     * isForceUpdate is passed to nearbyList unchanged.
     */
    private fun requestNearby(isRefresh: Boolean, isForceUpdate: Boolean = false) {
        if (isRefresh) {
            counterState.reset()
        }
        // Without a location no request is made. The refresh spinner is stopped and code 0 shows
        // the location-support page, or a toast if the list already has rows.
        if (viewModel.isLocationUnset()) {
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.nearbyRefreshLayout).isRefreshing = false
            showErrorState(0)
            return
        }
        showLoadingView()
        viewModel.nearbyList(
            nearbyId, counterState, keyword, rank,
            propertyId, distanceIndex, isForceUpdate = isForceUpdate
        ).observeWithOwner(viewLifecycleOwner) {
            onSucceed {
                hiddenLoadingView()
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.nearbyRefreshLayout).isRefreshing = false
                // A null result only stops the loading indicators and changes nothing else.
                if (it != null) {
                    if (isRefresh) {
                        adapter.submitList(it)
                    } else {
                        // Appending changes items directly, so a full notifyDataSetChanged is
                        // needed for the list to redraw.
                        adapter.items.addAll(it)
                        adapter.notifyDataSetChanged()
                    }
                    // For example, a refresh returning 10 items advances the counter once. If a
                    // following load-more returns 0 items, the counter stays, and the next
                    // load-more passes it unchanged.
                    if (it.size > 0) counterState.increment()
                    // A refresh with an empty result leaves zero rows, so the empty state page
                    // takes their place.
                    if (adapter.itemCount == 0) {
                        adapter.submitList(listOf(AppStatePageModel.empty()))
                    }
                }
            }
            onError {
                hiddenLoadingView()
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.nearbyRefreshLayout).isRefreshing = false
                // An error with no rows shows the empty page; when rows are present they stay and
                // only a toast appears.
                if (adapter.itemCount == 0) {
                    adapter.submitList(listOf(AppStatePageModel.empty()))
                } else {
                    //集合不为空new加载不成功弹出toast
                    ToastHelper.instance.showToastText(getString(R.string.network_error))
                }

            }
        }
    }

    /**
     * 筛选项
     */
    private fun initFilters() {
        // Distance steps are fixed locally, and the last argument carries the kilometre number
        // shown in each label.
        if (distanceOptions.isEmpty()) {
            distanceOptions.addAll(
                listOf(
                    FilterEntity("", "<1km", false, 1),
                    FilterEntity("", "<5km", false, 5),
                    FilterEntity("", "<10km", false, 10),
                    FilterEntity("", "<20km", false, 20)
                )
            )
        }
        // Filter options come from the server. A failure leaves the list empty, so the next call
        // here tries again. The observer is bound to the fragment rather than its view.
        if (filterOptions.isEmpty()) {
            viewModel.nearbyFilterList()
                .observeWithFragment(this) {
                    onSucceed {
                        if (it != null) {
                            filterOptions.clear()
                            filterOptions.addAll(it)
                        }
                    }
                    onError {
                        ToastHelper.instance.showToastText(getString(R.string.network_error))
                    }
                }
        }
    }

    /**
     * 排序
     */
    private fun initSortOptions() {
        // Two local options, popularity and distance, each using its localized text as the entry
        // name.
        if (sortOptions.isEmpty()) {
            val tv1 = getString(R.string.str_sort_popularity)
            val tv2 = getString(R.string.str_sort_distance)
            sortOptions.addAll(
                listOf(
                    FilterEntity("", tv1),
                    FilterEntity("", tv2)
                )
            )
        }
    }

    /**
     * 获取顶部附近类型列表数据
     */
    private fun requestTypeFilters() {
        // Fetched once per fragment instance for the current nearbyId; a failed or null result
        // leaves the list empty so a later call retries.
        if (typeOptions.isEmpty()) {
            viewModel.nearbyTypeList(nearbyId)
                .observeWithFragment(this) {
                    onSucceed {
                        if (it != null) {
                            typeOptions.clear()
                            typeOptions.addAll(it)
                            // The first entry flagged as selected names the type button; if no
                            // entry is flagged, the label keeps its current text.
                            val selectItems = it.filter { item -> item.isSelected }
                            if (selectItems.isNotEmpty()) {
                                requireView().findViewById<AppCompatTextView>(ViewIds.nearbyType).text =
                                    selectItems[0].name
                            }
                        }
                    }
                    onError {
                        ToastHelper.instance.showToastText(getString(R.string.network_error))
                    }
                }
        }
    }

    /**
     * 位置异常显示的state页面
     */
    private fun showErrorState(error: Int) {
        // State pages appear only when the list has no rows, so existing results are never
        // replaced by a location problem; otherwise a toast is shown.
        if (adapter.itemCount == 0) {
            val listData = when (error) {
                0 -> {
                    AppStatePageModel.locationSupport()
                }
                1 -> {
                    AppStatePageModel.locationDisabled()
                }
                else -> {
                    AppStatePageModel.locationPermission()
                }
            }
            adapter.submitList(listOf(listData))
        } else {
            //集合不为空new加载不成功弹出toast
            ToastHelper.instance.showToastText(getString(R.string.multi_location_support_description))
        }
    }

    /**
     * Only the permission page reacts to taps, opening the app settings where location can be
     * granted; other state pages ignore them.
     */
    private object StatePageClickListener : ItemEventListener<AppStatePageModel> {
        override fun onItemEvent(
            view: View,
            position: Int,
            data: AppStatePageModel,
            isLongClick: Boolean
        ) {
            if (data.isLocationPermission) {
                PermissionUtils.launchAppDetailsSettings()
            }
        }
    }
}
