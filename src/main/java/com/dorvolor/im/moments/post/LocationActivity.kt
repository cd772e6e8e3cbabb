/*
 * Lets the user pick a place to attach to a moment, and returns the choice to the calling screen
 * as the activity result. onCreate checks the fine location permission, gets one location fix
 * through StLocationProvider, stores its coordinates, and then getPoiList fills the list with
 * nearby places. Search input replaces the list through searchPoiList, and closing the search
 * reloads the nearby places. Row taps update selectedPosition and the row highlight, and the
 * toolbar button runs confirmSelection. In both lists index 0 is the "hide location" row.
 */
package com.dorvolor.im.moments.post

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.PermissionUtils
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.state.AppStatePageModel
import com.dorvolor.im.view.CommonSearchView
import com.dorvolor.map.core.location.StLocationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.common.map.location.poi.PoiSearchHelper
import app.adapter.ItemEventListener
import app.adapter.MultiTypeAdapter
import app.contacts.picker.LocationAdapter
import app.state.ui.StateAdapter
import app.utils.ToastHelper
import app.ui.ext.addLinearItemDecoration
import app.ui.ext.initToolbar
import app.ui.ext.setVisible

/**
 *
 *发表动态 选择当前的位置
 */
class LocationActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any loader runs, so the list, search and confirm code can all
     * use it.
     */
    private lateinit var adapter: MultiTypeAdapter
    /**
     * Index of the tapped row, or -1 when nothing is chosen. It is reset to -1 each time a new
     * list is submitted, so an old index never points into new rows.
     */
    private var selectedPosition = -1;
    val mPoiHelper by lazy { PoiSearchHelper() }

    /**
     * Stay 0.0 until a location fix with coordinates arrives. The nearby search and the reload
     * after closing search both read these values.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0

    companion object {
        const val LOCATION_REQUEST_CODE = 100
        /**
         * Intent extra key under which confirmSelection puts the chosen LocationVo.
         */
        const val LOCATION_PLACE = "LOCATION_PLACE"
    }


    /**
     * 加载 Poi
     */
    fun getPoiList() {
        lifecycleScope.launch {
            // The nearby search runs on the IO dispatcher, and the result is submitted back on the
            // lifecycle scope.
            val mList = withContext(Dispatchers.IO) {
                try {
                    val result = mutableListOf<Any>()
                    // The "hide location" row goes first so that index 0 always means "hide
                    // location" for confirmSelection.
                    result.add(LocationVo(getString(R.string.location_hide), "", 0.0, 0.0))

                    val lp= mPoiHelper.searchNearby(
                        context = application,
                        keyword = "",
                        type = "",
                        latitude = latitude,
                        longitude = longitude
                    );

                    result.addAll(lp.map { poi->
                        LocationVo(
                            place=poi.name,
                            address=poi.address,
                            latitude= poi.latitude,
                            longitude= poi.longitude
                        )
                    });
                    result;

                } catch (e: Exception) {

                    // Any failure in the lookup shows the location permission state page in place
                    // of the place list.
                    mutableListOf<Any>().apply {
                        add(AppStatePageModel.locationPermission())
                    }
                }
            }

            if (mList.isEmpty()) {

                ToastHelper.instance.showToastText(getString(R.string.location_error))
            } else {
                selectedPosition = -1
                adapter.submitList(mList)
            }

            hideLoading()
        }
    }


    /**
     * 确认
     */
    fun confirmSelection(){
        if(selectedPosition==-1){
            ToastHelper.instance.showToastText(getString(R.string.location_choice_nothing))
            return
        }

        // Index 0 is the "hide location" row. It gives RESULT_OK with no LOCATION_PLACE extra, so
        // the caller can tell "hide" apart from a real place.
        if(selectedPosition==0){
            val result = Intent()
            setResult(RESULT_OK, result)
            //关闭自身
            finish()

         return;
        }

        // Guards against an index left over from a list that has since shrunk, before the cast
        // below.
        if(selectedPosition <= -1 || selectedPosition >= adapter.itemCount){
            ToastHelper.instance.showToastText(getString(R.string.location_choice_error))
            return
        }

        // In every list built here, a position above 0 is a LocationVo, so the cast relies on that
        // layout.
        val selItem=adapter.getItem(selectedPosition) as LocationVo

        val result = Intent()
        result.putExtra(LOCATION_PLACE, selItem)

        setResult(RESULT_OK, result)
        //关闭自身
        finish()
    }

    /**
     * 查找
     */
    fun searchPoiList(keyword:String) {
        // Each call starts its own coroutine, so during fast typing the search that finishes last
        // sets the list.
        lifecycleScope.launch {
            val pois = withContext(Dispatchers.IO) {
                /**
                 * 实时搜索
                 */
                mPoiHelper.searchKeyword(
                    context = application,
                    keyword = keyword,
                    region = ""
                ).map { poi->
                    LocationVo(
                        place=poi.name,
                        address=poi.address,
                        latitude= poi.latitude,
                        longitude= poi.longitude
                    )
                }.toMutableList();
            }
            if (pois.isEmpty()) {
                ToastHelper.instance.showToastText(getString(R.string.location_error))
            } else {
                // Puts back the row at index 0 so the search results keep the same index rules as
                // the nearby list in confirmSelection.
                pois.add(0,LocationVo("hidden location","",0.0,0.0))
                selectedPosition = -1
                adapter.submitList(pois)
            }
        }
    }

    /**
     * 显示异常页
     */
    fun showStatePage(type:Int=0) {

        // A state page replaces the list only when the list is empty. If places are already shown,
        // a toast appears and the list is kept.
        if(adapter.itemCount==0) {
            // Maps the location error code to a page: 0 gives the unsupported page, 1 gives the
            // disabled page, and any other value gives the permission page.
            val page= when(type){
                0->AppStatePageModel.locationSupport()
                1->AppStatePageModel.locationDisabled()
                else -> {
                    AppStatePageModel.locationPermission()
                }
            }

            adapter.submitList(listOf(page))

            return
        }
        ToastHelper.instance.showToastText(getString(R.string.multi_location_support_description));
    }


    /**
     * 选择列表对应的项
     */
    fun selectPosition(position: Int) {
        val items = adapter.items;

        // Only one LocationVo is marked: the one whose index equals position. The rest are
        // cleared, and state page items are skipped.
        items.forEachIndexed { index, value ->
            if (value is LocationVo) {
                value.isSelected = position == index;
            }
        }
        // Every row is redrawn, since any row's selection flag may have changed.
        adapter.notifyDataSetChanged()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location)

        val topBar = findViewById<MaterialToolbar>(R.id.toolbar);

        topBar.initToolbar(getString(R.string.name_location));
        topBar.setNavigationOnClickListener{
            onBackPressed()
        }

        val ivLocationDown = findViewById<MaterialButton>(R.id.toolbarRightBtn);
        ivLocationDown.text = getString(R.string.name_down);

        ivLocationDown.setVisible()

        // Debounce for the confirm button. Example: a click at 1000 ms is handled. A click at 1300
        // ms is dropped because 300 is less than 500. A click at 1600 ms is handled.
        val clickInterval = 500L
        ivLocationDown.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                if (clickInterval == 0L) {
                    confirmSelection()
                    return
                }
                // 防止重复点击
                if (SystemClock.elapsedRealtime() - lastClickTime < clickInterval) {
                    return
                }
                confirmSelection();
                // The timestamp is taken after confirmSelection. A rejected confirm, such as one
                // with nothing selected, still starts the 500 ms window.
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })

        val llSearch = findViewById<CommonSearchView>(R.id.llSearch);
        llSearch.enableSearch(true);
        llSearch.setOnQueryTextListeners(object : CommonSearchView.CommonSearchViewListener{
            override fun onQueryTextSubmit(s: String?): Boolean {
                if(s!=null && s.isNotEmpty()){
                    searchPoiList(s);
                }
                return false
            }

            override fun onQueryTextChange(s: String?): Boolean {
                // Searches on every non-empty change, as well as on submit. Clearing the text does
                // not reload the list; closing the search does.
                if(s!=null && s.isNotEmpty()){
                    searchPoiList(s);
                }
                return false
            }

            override fun onSearchClose() {
                // Reloads the nearby places using the coordinates stored from the last fix.
                getPoiList()
            }

            override fun onSearchClick() {

            }

        });


        val builder = MultiTypeAdapter.Builder();

        // State page rows and place rows share one adapter, so the list can hold either kind.
        builder.register(StateAdapter(), PermissionCellListener);
        builder.register(LocationAdapter(), object :ItemEventListener<LocationVo>{
            override fun onItemEvent(
                    view: View,
                    position: Int,
                    model: LocationVo,
                    result: Boolean
            ) {
                selectPosition(position);
                // Set after selectPosition, so the stored index matches the highlighted row.
                selectedPosition=position;
            }
        });

        adapter = builder.build();
        val rvLocationList = findViewById<RecyclerView>(R.id.locationListView);
        rvLocationList.apply {
            layoutManager = LinearLayoutManager(
                    this@LocationActivity,
                    LinearLayoutManager.VERTICAL, false
            )
            adapter = this@LocationActivity.adapter;
        }

        rvLocationList.addLinearItemDecoration()
        this.showLoading(true)

        // Without the fine location permission, the loading view is hidden and the list stays
        // empty. No location request is made and no list is loaded.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
        ) {
            this.hideLoading()
            return
        }

        // The request is tied to the activity lifecycle. Results arrive through the success and
        // fail callbacks set below.
        StLocationProvider(this).requestLocation(lifecycle) {
            onSuccessCallback = { location, _ ->
                this@LocationActivity.hideLoading()
                if (location.hasCoordinates()) {

                    // 列表数据
                    latitude = location.latitude;
                    // The coordinates are stored before getPoiList, because the nearby search
                    // reads these fields.
                    longitude = location.longitude;

                    getPoiList();

                } else {

                    this@LocationActivity.hideLoading()

                    // A fix without coordinates shows the default page, type 0.
                    showStatePage();
                }
            }

            // The provider's error code is passed straight to showStatePage to choose which state
            // page to show.
            onFailCallback = { errorCode ->
                this@LocationActivity.hideLoading()
                showStatePage(errorCode);

            }
        }

    }


    /**
     * Only the location permission page reacts to a tap: it opens this app's system settings
     * screen so the user can grant the permission.
     */
    private object PermissionCellListener : ItemEventListener<AppStatePageModel> {
        override fun onItemEvent(view: View, position: Int, model: AppStatePageModel, result: Boolean){

            if(model.isLocationPermission){
                PermissionUtils.launchAppDetailsSettings();
            }

        }
    }

}
