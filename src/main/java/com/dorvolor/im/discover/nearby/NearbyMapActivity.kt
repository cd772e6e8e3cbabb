/*
 * Shows nearby entries as a horizontal gallery paired with map markers, and lets the user narrow
 * them by keyword, type, distance, property and sort order. Each control writes into the
 * activity's query fields and then calls requestNearbyList, which asks NearbyViewModel for a fresh
 * list. The result replaces the adapter items and rebuilds the map markers in the same order.
 * Selecting a gallery card moves the map to the marker at the same index, so the list and
 * _markList must stay index-aligned. The first list request waits for the map to be prepared,
 * while the option lists load earlier in onCreate.
 */
package com.dorvolor.im.discover.nearby

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter as SimpleCellDelegateAdapter
import app.crypto.CounterState
import app.discover.nearby.FilterChoiceListener
import app.discover.nearby.ItemChoiceListener
import app.discover.nearby.NearbyCardHolder
import app.discover.nearby.TextChoiceListener
import app.map.core.MapMarker
import app.map.sdk.core.api.MapView2 as MapInstance
import app.map.sdk.core.api.MapPreparedListener
import app.ViewIds
import app.ui.ext.initToolbar
import app.ui.ext.observeWithOwner
import app.utils.ToastHelper
import com.blankj.utilcode.util.KeyboardUtils
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.entity.discover.FilterEntity
import com.dorvolor.api.entity.discover.NearbyEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.view.CommonSearchView
import com.dorvolor.map.core.map.MapView
import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager
import kotlin.math.abs

class NearbyMapActivity : BaseActivity() {

    /**
     * Every network call (filters, types, list) goes through this activity-scoped ViewModel and is
     * observed with this activity as lifecycle owner.
     */
    private val _viewModel by viewModels<NearbyViewModel>()
    private lateinit var adapter: SimpleCellDelegateAdapter

    /**
     * Passed with every list request; it is reset before each request and incremented only after a
     * non-empty result.
     */
    private val _counter = CounterState()

    /**
     * Query fields read by requestNearbyList, with empty string and 0 meaning unset. A new keyword
     * or type clears mProId and mDistance, while a sort choice keeps them.
     */
    private var mKeyword: String = ""
    private var mNearbyId: String = ""
    private var mRank: String = ""
    private var mProId: String = ""
    private var mDistance: Int = 0

    /**
     * These lists are handed to the popups as the same objects, not rebuilt per click. Sort and
     * distance options are filled locally; property and type options are replaced from network
     * responses.
     */
    private val _sortList = mutableListOf<FilterEntity>()
    private val _ptyPickerList = mutableListOf<FilterEntity>()
    private val _distancePickerList = mutableListOf<FilterEntity>()
    private val _ntrPickerList = mutableListOf<FilterEntity>()
    /**
     * Holds markers built from the latest list, so marker i belongs to gallery position i;
     * updateMapLocation indexes into it.
     */
    private val _markList = mutableListOf<MapMarker>()

    // 支持点击间隔
    class FilterClickListener(
        private val interval: Long,
        private val activity: NearbyMapActivity
    ) :
        View.OnClickListener {
        // Starts at 0, so in practice the first click is never throttled. With interval 500, a
        // click at 1200 ms after one at 1000 ms is dropped, because 200 < 500.
        private var lastClickTime = 0L
        override fun onClick(v: View) {
            // An interval of 0 turns throttling off: the popup opens on every click and
            // lastClickTime is never updated. Otherwise the branch matches the throttled path
            // below.
            if (interval == 0L) {
                val popupWindow = run {
                    NearbyFilterPopupWindow(v.context)
                }
                popupWindow.setFilterLists(activity._distancePickerList, activity._ptyPickerList)
                popupWindow.setOnItemChoiceListener(object : ItemChoiceListener {
                    // Distance and property are both replaced together; keyword, type and rank are
                    // kept for the new request.
                    override fun onItemChosen(distance: Int, propertyId: String) {
                        activity.mDistance = distance
                        activity.mProId = propertyId
                        activity.requestNearbyList()
                    }
                })
                // Anchored to the filter container rather than the clicked view, so all three
                // popups open in the same place.
                popupWindow.showPopupWindow(activity.findViewById<View>(R.id.nearbyFilterContainer))
                return
            }
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) return
            val popupWindow = run {
                NearbyFilterPopupWindow(v.context)
            }
            popupWindow.setFilterLists(activity._distancePickerList, activity._ptyPickerList)
            popupWindow.setOnItemChoiceListener(object : ItemChoiceListener {
                override fun onItemChosen(distance: Int, propertyId: String) {
                    activity.mDistance = distance
                    activity.mProId = propertyId
                    activity.requestNearbyList()
                }
            })
            popupWindow.showPopupWindow(activity.findViewById<View>(R.id.nearbyFilterContainer))
            // Recorded only after a popup is shown, so dropped clicks do not extend the blocked
            // window.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    class TypeClickListener(
        private val interval: Long,
        private val activity: NearbyMapActivity
    ) :
        View.OnClickListener {
        private var lastClickTime = 0L
        override fun onClick(v: View) {
            if (interval == 0L) {
                val popupWindow = run {
                    NearbyTypePopupWindow(v.context)
                }
                popupWindow.setItems(activity._ntrPickerList)
                popupWindow.setTypeListener(object : FilterChoiceListener {
                    // Switching type resets the distance and property filters to unset before
                    // requesting, then shows the chosen name on the type label.
                    override fun onFilterChosen(filter: FilterEntity) {
                        activity.mNearbyId = filter.id
                        activity.mDistance = 0
                        activity.mProId = ""
                        activity.requestNearbyList()
                        val view = activity.findViewById<AppCompatTextView>(ViewIds.nearbyType)
                        view.text = filter.name
                    }
                })
                popupWindow.showPopupWindow(activity.findViewById<View>(R.id.nearbyFilterContainer))
                return
            }
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) return
            val popupWindow = run {
                NearbyTypePopupWindow(v.context)
            }
            popupWindow.setItems(activity._ntrPickerList)
            popupWindow.setTypeListener(object : FilterChoiceListener {
                override fun onFilterChosen(filter: FilterEntity) {
                    // Same reset as the unthrottled branch: type change clears distance and
                    // property, requests, then relabels.
                    activity.mNearbyId = filter.id
                    activity.mDistance = 0
                    activity.mProId = ""
                    activity.requestNearbyList()
                    val view = activity.findViewById<AppCompatTextView>(ViewIds.nearbyType)
                    view.text = filter.name
                }
            })
            popupWindow.showPopupWindow(activity.findViewById<View>(R.id.nearbyFilterContainer))
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    class SortClickListener(
        private val interval: Long,
        private val activity: NearbyMapActivity
    ) :
        View.OnClickListener {
        private var lastClickTime = 0L
        override fun onClick(v: View) {
            if (interval == 0L) {
                val popupWindow = run {
                    NearbySortPopupWindow(v.context)
                }
                popupWindow.setItems(activity._sortList)
                popupWindow.setSortListener(object : TextChoiceListener {
                    // Only the rank changes; keyword, type, distance and property filters stay as
                    // they were.
                    override fun onTextChosen(code: String) {
                        activity.mRank = code
                        activity.requestNearbyList()
                    }
                })
                popupWindow.showPopupWindow(activity.findViewById<View>(R.id.nearbyFilterContainer))
                return
            }
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) return
            val popupWindow = run {
                NearbySortPopupWindow(v.context)
            }
            popupWindow.setItems(activity._sortList)
            popupWindow.setSortListener(object : TextChoiceListener {
                // Stores the chosen code as rank and reloads, leaving other filters intact.
                override fun onTextChosen(code: String) {
                    activity.mRank = code
                    activity.requestNearbyList()
                }
            })
            popupWindow.showPopupWindow(activity.findViewById<View>(R.id.nearbyFilterContainer))
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    // Scales gallery items down the further they are from the center
    class GalleryScaleHelper : GalleryLayoutManager.ItemTransformer {
        override fun transformItem(manager: GalleryLayoutManager, item: View, fraction: Float) {
            // Vertical layouts are left unscaled; only the horizontal gallery is transformed.
            if (manager.orientation == LinearLayout.VERTICAL) return
            val width = item.width
            val height = item.height
            item.pivotX = width / 2.0f
            // Pivoting at bottom centre keeps shrunken cards aligned along their bottom edge.
            item.pivotY = height.toFloat()
            // fraction is the offset from the centre slot: 0 gives scale 1.0, 1 gives 0.95, and 2
            // gives 0.9.
            val scale = 1 - abs(fraction) * 0.05f
            item.scaleX = scale
            item.scaleY = scale
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_nearby_map)
        val toolbar = findViewById<MaterialToolbar>(ViewIds.toolbar)
        toolbar.initToolbar("", R.menu.menu_tool_bar_nearby_list)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // Any menu item behaves like the navigation button and leaves the screen.
        toolbar.setOnMenuItemClickListener {
            onBackPressed()
            true
        }

        // A missing extra becomes an empty id, which is passed to both the type-list and
        // nearby-list requests.
        mNearbyId = intent.getStringExtra(NEARBY_ID) ?: ""
        // Must run before any list result arrives, because updateList uses the lateinit adapter
        // created here.
        setupViews()

        // These only fill option lists; the popups read whatever they contain when opened.
        initPickerData()
        requestNearbyFilter()
        requestTypeFilter()
        initSortItems()

        val mapView = findViewById<MapView>(ViewIds.mapView)
        // The first list request waits until the map is ready so markers can be placed; later
        // filter changes call requestNearbyList directly.
        mapView.addMapPreparedListener(object : MapPreparedListener {
            override fun onMapPrepared(map: MapInstance) {
                requestNearbyList()
            }
        })
        mapView.loadMap()
    }

    /**
     * Four fixed distance choices whose labels read 1, 5, 10 and 20 km, with matching value fields
     * and empty ids.
     */
    private fun initPickerData() {
        _distancePickerList.add(
            FilterEntity(
                "",
                "<1km",
                isSelected = false,
                value = 1
            )
        )
        _distancePickerList.add(
            FilterEntity(
                "",
                "<5km",
                isSelected = false,
                value = 5
            )
        )
        _distancePickerList.add(
            FilterEntity(
                "",
                "<10km",
                isSelected = false,
                value = 10
            )
        )
        _distancePickerList.add(
            FilterEntity(
                "",
                "<20km",
                isSelected = false,
                value = 20
            )
        )
    }

    /**
     * A successful null response keeps the previous property options; an error only shows a toast.
     */
    private fun requestNearbyFilter() {
        _viewModel.nearbyFilterList()
            .observeWithOwner(this) {
                setOnSucceed {
                    if (it != null) {
                        _ptyPickerList.clear()
                        _ptyPickerList.addAll(it)
                    }
                }

                setOnError {
                    ToastHelper.showToastText(getString(R.string.network_error))
                }
            }
    }

    private fun requestNearbyList() {
        // Reset before each new query so the counter does not carry over from the previous filter
        // set.
        _counter.reset()
        _viewModel.nearbyList(
            mNearbyId,
            _counter,
            mKeyword,
            mRank,
            mProId,
            mDistance,
            isForceUpdate = true
        ).observeWithOwner(this) {
            setOnSucceed {
                // A null result leaves the current cards and markers untouched.
                if (it != null) {
                    updateList(it)//Update adapter items,
                    // The counter advances only when at least one entry came back.
                    if (it.size > 0) {
                        _counter.increment()
                    }
                }
            }

            setOnError {
                ToastHelper.showToastText(getString(R.string.network_error))
            }
        }
    }


    /**
     * Two sort options with empty ids; their labels come from string resources.
     */
    private fun initSortItems() {
        _sortList.add(
            FilterEntity(
                "",
                getString(R.string.str_sort_popularity)
            )
        )
        _sortList.add(
            FilterEntity(
                "",
                getString(R.string.str_sort_distance)
            )
        )
    }

    /**
     * Requested with the id from the intent. When several returned types are flagged selected, the
     * first one's name is shown; when none are, the label is left as it was.
     */
    private fun requestTypeFilter() {
        _viewModel.nearbyTypeList(mNearbyId)
            .observeWithOwner(this) {
                setOnSucceed {
                    if (it != null) {
                        _ntrPickerList.clear()
                        _ntrPickerList.addAll(it)
                        //Auto sync selection info
                        val selectedPickers = mutableListOf<FilterEntity>()
                        for (filter in _ntrPickerList) {
                            if (filter.isSelected) {
                                selectedPickers.add(filter)
                            }
                        }
                        if (selectedPickers.isNotEmpty()) {
                            val view = findViewById<AppCompatTextView>(ViewIds.nearbyType)
                            view.text = selectedPickers[0].name
                        }
                    }
                }

                setOnError {
                    ToastHelper.showToastText(getString(R.string.network_error))
                }
            }
    }


    private fun setupViews() {
        // A single delegate with a match-all matcher, so every row uses item_nearby_map.
        val builder = SimpleCellDelegateAdapter.Builder()
        builder.register(
            NearbyCellDelegate(R.layout.item_nearby_map),
            ItemListener
        )
        adapter = builder.build()

        val layoutManager = GalleryLayoutManager(LinearLayout.HORIZONTAL)
        layoutManager.setItemTransformer(GalleryScaleHelper())
        // Gallery selection drives the map: the selected position is used as an index into
        // _markList.
        layoutManager.setOnItemSelectedListener(object : GalleryLayoutManager.OnItemSelectedListener {
            override fun onItemSelected(recyclerView: RecyclerView, item: View, position: Int) {
                updateMapLocation(position)
            }
        })

        val nearbyList = findViewById<RecyclerView>(ViewIds.nearbyListView)
        layoutManager.attach(nearbyList)
        nearbyList.adapter = adapter
        nearbyList.setHasFixedSize(true)

        // 搜索视图
        val searchView = findViewById<CommonSearchView>(ViewIds.searchView)
        searchView.enableSearch(true)
        searchView.setOnQueryTextListeners(object : CommonSearchView.CommonSearchViewListener {
            override fun onSearchClick() {
            }

            // Closing search clears the keyword, property and distance but keeps type and rank,
            // reloads, then hides the keyboard.
            override fun onSearchClose() {
                mKeyword = ""
                mProId = ""
                mDistance = 0
                requestNearbyList()
                KeyboardUtils.hideSoftInput(this@NearbyMapActivity)
            }

            // A null query is treated as an empty keyword; property and distance are reset before
            // reloading.
            override fun onQueryTextSubmit(query: String?): Boolean {
                mKeyword = query ?: ""
                mProId = ""
                mDistance = 0
                requestNearbyList()
                KeyboardUtils.hideSoftInput(this@NearbyMapActivity)
                return false
            }

            // Typing alone never triggers a request; only submit or close does.
            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }
        })

        // Each filter control gets its own listener, so the 500 ms throttle applies per control,
        // not across them.
        findViewById<AppCompatTextView>(ViewIds.nearbySort).setOnClickListener(
            SortClickListener(500L, this)
        )
        findViewById<AppCompatTextView>(ViewIds.nearbyFilter).setOnClickListener(
            FilterClickListener(500L, this)
        )
        findViewById<AppCompatTextView>(ViewIds.nearbyType).setOnClickListener(
            TypeClickListener(500L, this)
        )

    }

    /**
     * Adds every marker currently in _markList; callers clear the map first to avoid duplicates.
     */
    private fun showMarkList() {
        val mapView = findViewById<com.dorvolor.map.core.map.MapView>(ViewIds.mapView)
        mapView.addMarkers(_markList)
    }

    /**
     * Markers are removed from the map before the empty check, so an empty result shows no cards
     * and no markers.
     */
    private fun updateList(list: List<NearbyEntity>) {
        adapter.submitList(list)

        //update markerList
        _markList.clear()
        val mapView = findViewById<com.dorvolor.map.core.map.MapView>(ViewIds.mapView)
        mapView.removeMarkers()
        if (list.isNotEmpty()) {
            // location[1] is passed first and location[0] second. A null location places the
            // marker at 0.0, 0.0, and a null address becomes empty text.
            val markList = list.map { entity ->
                MapMarker(
                    entity.location?.get(1) ?: 0.0,
                    entity.location?.get(0) ?: 0.0,
                    entity.address ?: "",
                    R.drawable.ic_mark, null
                )
            }
            _markList.addAll(markList)
            showMarkList()
        }

    }

    private fun updateMapLocation(position: Int) {
        // Positions outside _markList, such as -1 or an index past a shorter list, are ignored
        // rather than moving the map.
        val marker = if (position < 0 || position >= _markList.size) {
            null
        } else {
            _markList[position]
        }
        if (marker != null) {
            val mapView = findViewById<com.dorvolor.map.core.map.MapView>(ViewIds.mapView)
            // The highlighted marker and the camera both move to the same point.
            mapView.moveCurrentMark(marker.latitude, marker.longitude)
            mapView.moveCamera(marker.latitude, marker.longitude)
        }
    }

    /**
     * Row events are received but ignored.
     */
    object ItemListener : ItemEventListener<NearbyEntity> {
        override fun onItemEvent(view: View, position: Int, item: NearbyEntity, data: Boolean) {}
    }

    class NearbyCellDelegate(@param:LayoutRes private val layoutId: Int) :
        ItemDelegate<NearbyEntity, DelegateHolder<NearbyEntity>>() {

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun getMatcher(): ItemMatcher<NearbyEntity> {
            return object : ItemMatcher<NearbyEntity> {
                /**
                 * Accepts every position, so this delegate handles all items in the adapter.
                 */
                override fun matches(position: Int, item: NearbyEntity): Boolean {
                    return true
                }
            }
        }

        override fun createView(itemView: View): DelegateHolder<NearbyEntity> {
            return NearbyCardHolder(itemView)
        }

        /**
         * Two delegates built with the same layout id produce the same hash.
         */
        override fun hashCode(): Int {
            return layoutId
        }
    }

    companion object {
        private const val NEARBY_ID = "NEARBY_ID"

        /**
         * Opens the screen for the given id, which onCreate reads back under NEARBY_ID.
         */
        fun start(context: Context, nearbyId: String) {
            val intent = Intent(context, NearbyMapActivity::class.java)
            intent.putExtra(NEARBY_ID, nearbyId)
            context.startActivity(intent)
        }
    }
}
