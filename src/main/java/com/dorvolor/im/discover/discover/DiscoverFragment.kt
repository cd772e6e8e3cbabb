/*
 * Builds the discover screen: a toolbar, a three-column grid of nearby entries from the
 * activity-scoped NearbyViewModel, and buttons for scanning, people nearby, shake and applets.
 * Each entry point that needs a device permission asks for it through PermissionUtils and starts
 * its screen only once the permission is granted. A permanent denial opens the app's settings page
 * instead. The grid is loaded when the activity is created: valid cached entries are shown first,
 * then a non-empty result from the view model replaces them. Button clicks go through
 * OnClickListenerWithFrequency, which drops repeat taps that arrive within half a second.
 */
package com.dorvolor.im.discover.discover

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.discover.discovernearby.DiscoverNearbyAdapter
import app.ui.ext.initToolbar
import app.ui.ext.observeWithOwner
import app.utils.ToastHelper
import app.voice.decor.GridSpacingDecoration
import app.adapter.ItemEventListener
import app.adapter.MultiTypeAdapter as SimpleCellDelegateAdapter
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.discover.applets.list.AppletsListActivity
import com.dorvolor.im.discover.nearby.NearbyActivity
import com.dorvolor.im.discover.nearby.NearbyViewModel
import com.dorvolor.im.discover.people.PeopleNearbyActivity
import com.dorvolor.im.discover.people.PeopleNearbyNoteFragment
import com.dorvolor.im.discover.shake.ShakeActivity
import com.dorvolor.im.qr.ScanQrCodeActivity
import kotlinx.android.synthetic.main.fragment_discover.*

class DiscoverFragment : BaseFragment() {

    // activityViewModels gives this fragment the same NearbyViewModel instance as its host
    // activity, so cached data outlives this fragment's view.
    private val viewModel: NearbyViewModel by activityViewModels()

    // Must be assigned in initView before requestDiscoverNearbyList reads it, or access throws
    // UninitializedPropertyAccessException.
    private lateinit var adapter: SimpleCellDelegateAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_discover
    }

    override fun initView() {
        toolbar.initToolbar(getString(R.string.name_discover), 0, 0, false)

        // Every tap on a grid cell goes to the location request for that item, whatever the event
        // type.
        adapter = SimpleCellDelegateAdapter.Builder()
            .register(DiscoverNearbyAdapter(), object : ItemEventListener<DiscoverNearbyVo> {
                override fun onItemEvent(view: View, type: Int, item: DiscoverNearbyVo, position: Boolean) {
                    requestLocationAndOpenNearby(item)
                }
            })
            .build()

        discoverListView.layoutManager = GridLayoutManager(requireActivity, 3, RecyclerView.VERTICAL, false)
        discoverListView.adapter = adapter
        discoverListView.setHasFixedSize(true)
        // The span count 3 is repeated here and in the GridLayoutManager, so both must change
        // together.
        discoverListView.addItemDecoration(GridSpacingDecoration(3, resources.getDimensionPixelSize(R.dimen.dp_14)))

        discoverScan.setOnClickListener(object : OnClickListenerWithFrequency() {
            override fun clickView(v: View) {
                requestCameraAndScan()
            }
        })
        discoverPeopleNearby.setOnClickListener(object : OnClickListenerWithFrequency() {
            override fun clickView(v: View) {
                // The permission request runs only when the account's isAllowLocation flag is set.
                // Otherwise PeopleNearbyNoteFragment is shown as a child dialog.
                if (UserDataManager.getInstance().isAllowLocation) {
                    openPeopleNearby()
                } else {
                    PeopleNearbyNoteFragment()
                        .show(childFragmentManager, "PeopleNearbyNoteFragment")
                }
            }
        })
        discoverShake.setOnClickListener(object : OnClickListenerWithFrequency() {
            override fun clickView(v: View) {
                openShake()
            }
        })
        discoverShopping.setOnClickListener(object : OnClickListenerWithFrequency() {
            override fun clickView(v: View) {
                openAppletsList()
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requestDiscoverNearbyList()
    }

    override fun onDestroyView() {
        // Clearing the adapter drops the RecyclerView's hold on it, since the adapter field
        // outlives the destroyed view.
        discoverListView.adapter = null
        super.onDestroyView()
    }

    private fun openShake() {
        PermissionUtils.permission(PermissionConstants.LOCATION)
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(granted: MutableList<String>) {
                    startActivity(Intent(activity, ShakeActivity::class.java))
                }

                override fun onDenied(deniedForever: MutableList<String>, denied: MutableList<String>) {
                    // Only a permanent denial opens settings. An ordinary denial does nothing, so
                    // a later tap asks again.
                    if (deniedForever.size > 0) {
                        PermissionUtils.launchAppDetailsSettings()
                    }
                }
            })
            .request()
    }

    private fun openAppletsList() {
        AppletsListActivity.start(requireActivity())
    }

    private fun requestCameraAndScan() {
        PermissionUtils.permission(PermissionConstants.CAMERA)
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(granted: MutableList<String>) {
                    startActivityForResult(Intent(activity, ScanQrCodeActivity::class.java), 9999)
                }

                override fun onDenied(deniedForever: MutableList<String>, denied: MutableList<String>) {
                    if (deniedForever.size > 0) {
                        PermissionUtils.launchAppDetailsSettings()
                    }
                }
            })
            .request()
    }

    private fun openPeopleNearby() {
        PermissionUtils.permission(PermissionConstants.LOCATION)
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(granted: MutableList<String>) {
                    startActivity(Intent(activity, PeopleNearbyActivity::class.java))
                }

                override fun onDenied(deniedForever: MutableList<String>, denied: MutableList<String>) {
                    if (deniedForever.size > 0) {
                        PermissionUtils.launchAppDetailsSettings()
                    }
                }
            })
            .request()
    }

    private fun requestLocationAndOpenNearby(item: DiscoverNearbyVo) {
        PermissionUtils.permission(PermissionConstants.LOCATION)
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(granted: MutableList<String>) {
                    // The activity may be null if the fragment was detached while the permission
                    // dialog was open; in that case nothing is started.
                    activity?.let {
                        NearbyActivity.start(it, item.id)
                    }
                }

                override fun onDenied(deniedForever: MutableList<String>, denied: MutableList<String>) {
                    if (deniedForever.size > 0) {
                        PermissionUtils.launchAppDetailsSettings()
                    }
                }
            })
            .request()
    }

    private fun requestDiscoverNearbyList() {
        // Show the cached list first when it holds valid entries
        var cacheList = viewModel.loadCachedNearbyList()
        // A cache whose first entry has an empty id counts as no cache. For example, [{id: ""}] is
        // skipped and the loading view is shown.
        if (cacheList.isNotEmpty() && !TextUtils.isEmpty(cacheList[0].id)) {
            adapter.submitList(cacheList)
        }

        // The loading view is shown only when no cached entries were submitted, so cached content
        // stays visible while the request runs.
        if (adapter.items.isEmpty()) {
            showLoadingView()
        }
        val lv = viewModel.discoverNearbyList()
        // Observing with viewLifecycleOwner stops callbacks after onDestroyView, so the handlers
        // never touch a destroyed view.
        lv.observeWithOwner(viewLifecycleOwner) {
            setOnSucceed { list ->
                hiddenLoadingView()
                // An empty result keeps the cached list on screen rather than clearing the grid.
                if (list.isNotEmpty()) {
                    adapter.submitList(list)
                }
            }
            setOnError {
                // On failure any cached entries stay visible, and a toast reports the network
                // error.
                hiddenLoadingView()
                ToastHelper.showToastText(getString(R.string.network_error))
            }
        }
    }
}

// Ignores clicks that arrive within clickInterval ms of the last handled click
abstract class OnClickListenerWithFrequency : View.OnClickListener {
    /**
     * Each listener instance keeps its own timestamp, so every button is throttled on its own.
     */
    var lastClickTime: Long = 0
    val clickInterval: Long = 500

    abstract fun clickView(v: View)

    override fun onClick(v: View) {
        if (clickInterval == 0L) {
            clickView(v)
            return
        }
        val currentMillis = SystemClock.elapsedRealtime()

        // Uses elapsedRealtime, which is monotonic and unaffected by wall-clock changes. For
        // example, with the last click handled at 10000 ms, a tap at 10400 gives 400 < 500 and is
        // dropped, while a tap at 10500 passes.
        if (currentMillis - lastClickTime < clickInterval) {
            return
        }
        clickView(v)
        // The timestamp is taken after clickView returns, so the 500 ms window starts when
        // handling finishes rather than when the tap arrived.
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
