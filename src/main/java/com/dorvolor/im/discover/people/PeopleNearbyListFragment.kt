/*
 * Shows a refreshable, pageable list of nearby people and lets the user filter it or clear their
 * own location info. onActivityCreated gets one location fix, stores it in latitude/longitude and
 * starts the first refresh. Pull-to-refresh, scroll paging, the status-layout retry and each
 * filter tap all go through requestPeopleNearby. That method sends the shared loadState, the
 * coordinates and the two filter fields to the activity-scoped view model, then replaces or
 * extends the adapter's list. The adapter is assigned in initView, so initView must run before any
 * response is handled.
 */
package com.dorvolor.im.discover.people

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.crypto.CounterState
import app.discover.people.PeopleAdapter
import app.ui.ext.addLinearItemDecoration
import app.ui.ext.initToolbar
import app.ui.ext.observeWithFragment
import app.ui.ext.observeWithOwner
import app.ui.ext.setupLoadMore
import app.adapter.ItemEventListener
import app.adapter.MultiTypeAdapter
import app.utils.ToastHelper
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.discover.PeopleEntity
import com.dorvolor.api.repository.RelationshipRepository
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import com.dorvolor.im.widget.MultiStatusLayout
import com.dorvolor.map.core.location.StLocationProvider
import popup.config.PopupConfig
import razerdp.basepopup.QuickPopupBuilder

class PeopleNearbyListFragment : BaseFragment() {

    /**
     * Scoped to the host activity, so the same view model instance is shared with anything else in
     * that activity that asks for it.
     */
    private val viewModel by activityViewModels<PeopleNearbyViewModel>()
    private lateinit var adapter: MultiTypeAdapter
    /**
     * Shared by the scroll paging hook and every list request: it is reset on refresh and has its
     * loading flag set before each request and cleared on each reply.
     */
    private val loadState = CounterState()
    /**
     * 0.0/0.0 together stand for "no fix yet", which onActivityCreated checks before asking for a
     * location.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    private var filterPopup: QuickPopupBuilder? = null
    /**
     * Set by the popup to 0 (all), 1 (male) or 2 (female).
     */
    private var genderFilter = 0
    /**
     * Set by the popup to 0 (all) or 1 (greeted only).
     */
    private var greetedFilter = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_people_nearby_list
    }

    override fun initView() {
        requireView().findViewById<MaterialToolbar>(R.id.toolbar)
            .apply {
                initToolbar(getString(R.string.discover_people_nearby), R.menu.menu_tool_bar_more)
                setNavigationOnClickListener {
                    activity?.onBackPressed()
                }
                // Any toolbar menu item opens the filter popup, and returning true marks the click
                // as handled.
                setOnMenuItemClickListener {
                    showFilterPopup()
                    true
                }
            }

        adapter = MultiTypeAdapter.Builder()
            .register(PeopleAdapter(), object : ItemEventListener<PeopleEntity> {
                override fun onItemEvent(v: View, pos: Int, data: PeopleEntity, isLongClick: Boolean) {
                    activity?.let {
                        // Forwards the current coordinates along with the people-nearby source
                        // type to the contact page.
                        ContactsInfoActivity.launch(it, data.id, RelationshipRepository.SourceType.PEOPLE_NEARBY, latitude, longitude)
                    }
                }
            })
            .build()

        requireView().findViewById<RecyclerView>(R.id.peopleNearbyListView).apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            adapter = this@PeopleNearbyListFragment.adapter
            setHasFixedSize(true)
            addLinearItemDecoration()
            // Scroll-triggered loads pass false, so their results are appended, not swapped in.
            setupLoadMore(3, loadState) {
                requestPeopleNearby(false)
            }
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.peopleNearbyRefreshLayout)
            .setOnRefreshListener {
                requestPeopleNearby(true)
            }

        requireView().findViewById<MultiStatusLayout>(R.id.multiStatusLayout)
            .apply {
                setMultiOperateListener(object : MultiStatusLayout.MultiOperateListener {
                    override fun onOperate(type: Int) {
                        // operation 5 opens the app's system settings page
                        if (type == 5) {
                            activity?.let {
                                val intent = Intent()
                                // The package URI built below points the details screen at this
                                // app.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                val uri = Uri.fromParts("package", it.packageName, null)
                                intent.data = uri
                                it.startActivity(intent)
                            }
                        } else {
                            // Every operation other than 5 is treated as a retry and reloads from
                            // the first page.
                            requestPeopleNearby(true)
                        }
                    }
                })

                // The location-error layout becomes the custom state, with locationErrorOperate as
                // its action button; setCustom() below displays it.
                setCustomView(R.layout.view_multi_status_location_error, R.id.locationErrorOperate)
            }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When coordinates are already set, nothing is fetched here.
        if (latitude == 0.0 && longitude == 0.0) {
            // Without fine location permission this returns with no request and shows the
            // location-error view.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requireView().findViewById<MultiStatusLayout>(R.id.multiStatusLayout).setCustom()
                return
            }
            StLocationProvider(requireContext()).requestLocation(lifecycle) {
                onSuccessCallback = { location, _ ->
                    if (location.hasCoordinates()) {
                        latitude = location.latitude
                        longitude = location.longitude
                        requestPeopleNearby(true)

                    } else {
                        requireView().findViewById<MultiStatusLayout>(R.id.multiStatusLayout).setCustom()
                    }
                }

                onFailCallback = {
                    requireView().findViewById<MultiStatusLayout>(R.id.multiStatusLayout).setCustom()
                }
            }
        }
    }

    /**
     * A reply of 1 turns off the stored allow-location setting and leaves the screen. Any other
     * value, or an error, only shows the network error toast.
     */
    private fun requestClearSelfInfo() {
        viewModel.clearSelfInfo()
            .observeWithFragment(this) {
                onSucceed {
                    if (it == 1) {
                        UserDataManager.getInstance().setAllowLocation(false)
                        activity?.onBackPressed()
                    } else {
                        ToastHelper.showToastText(getString(R.string.network_error))
                    }
                }

                onError {
                    ToastHelper.showToastText(getString(R.string.network_error))
                }
            }
    }

    /**
     * With isRefresh true the paging state is reset and the reply replaces the whole list. With
     * false the reply is added after the current items, using the same coordinates and filters.
     */
    private fun requestPeopleNearby(isRefresh: Boolean) {
        if (isRefresh) {
            loadState.reset()
        }
        loadState.setLoading(true)
        viewModel.peopleNearbyList(loadState, latitude, longitude, genderFilter, greetedFilter)
            .observeWithOwner(viewLifecycleOwner) {
                onSucceed { data ->
                    requireView().findViewById<SwipeRefreshLayout>(R.id.peopleNearbyRefreshLayout).isRefreshing = false
                    loadState.setLoading(false)
                    if (isRefresh) {
                        adapter.apply {
                            submitList(data)
                        }
                    } else {
                        adapter.apply {
                            addItems(data)
                        }
                    }
                    // This checks the merged list, not the page. For example, an empty load-more
                    // page after 20 items still shows content, while an empty refresh shows the
                    // empty state.
                    if (adapter.itemCount == 0) {
                        requireView().findViewById<MultiStatusLayout>(R.id.multiStatusLayout).setEmpty()
                    } else {
                        requireView().findViewById<MultiStatusLayout>(R.id.multiStatusLayout).setContent()
                    }
                }

                // On failure the current list stays in place and only the status layout switches
                // to its error state.
                onError {
                    loadState.setLoading(false)
                    requireView().findViewById<MultiStatusLayout>(R.id.multiStatusLayout).setError()
                }
            }
    }

    private fun showFilterPopup() {
        // Built on first use and then reused, so later clicks write to this fragment's current
        // filter fields.
        if (filterPopup == null) {
            filterPopup = QuickPopupBuilder.with(context)
                .apply {
                    contentView(R.layout.popup_people_nearby_list_filter)

                    // Female and Male change only genderFilter and keep greetedFilter. So tapping
                    // Greeted (0,1) and then Female gives (2,1), both filters combined.
                    config(PopupConfig().gravity(Gravity.BOTTOM).withClick(R.id.peopleFilterFemale, {
                        genderFilter = 2
                        requestPeopleNearby(true)
                    }, true).withClick(R.id.peopleFilterMale, {
                        genderFilter = 1
                        requestPeopleNearby(true)
                    }, true).withClick(R.id.peopleFilterAll, {
                        // All is the only choice that clears both filters.
                        genderFilter = 0
                        greetedFilter = 0
                        requestPeopleNearby(true)
                    }, true).withClick(R.id.peopleFilterGreeted, {
                        genderFilter = 0
                        greetedFilter = 1
                        requestPeopleNearby(true)
                    }, true).withClick(R.id.peopleFilterClearExit, {
                        // The fragment closes only if the server confirms the clear.
                        requestClearSelfInfo()
                    }, true).withClick(R.id.peopleFilterCancel, {

                    }, true))

                }
        }
        filterPopup?.show()
    }

    /**
     * Nothing extra is released here; view references are looked up again on each use.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
