/*
 * Shows the users who liked one moment as a paged list. initView builds an adapter for two kinds
 * of row: a status cell for the empty and network-error states, and one row per like.
 * onActivityCreated reads the moment id from the arguments and then asks for the first page.
 * requestLikes drives every load through the activity-scoped view model and the shared pageState.
 * Results replace the list on refresh and are appended otherwise.
 */
package com.dorvolor.im.moments.detail.likes

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.crypto.CounterState
import app.ui.ext.observeWithOwner
import app.ui.ext.setupLoadMore
import app.adapter.ItemEventListener
import app.adapter.MultiTypeAdapter
import moments.like.adapter.LikeMomentAdapter
import app.utils.ToastHelper
import com.dorvolor.api.entity.moments.MomentsLikeEntity
import com.dorvolor.api.repository.RelationshipRepository
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import com.dorvolor.im.moments.detail.MomentsViewModel
import com.dorvolor.im.state.AppStatePageModel
import kotlinx.android.synthetic.main.fragment_moments_likes_list.*

class MomentsLikeFragment : BaseFragment() {
    // Stays null until onActivityCreated reads it, and while it is null requestLikes sends
    // nothing.
    private var momentId: String? = null
    private lateinit var adapter: MultiTypeAdapter
    // Scoped to the host activity, so a likeCount change made through the same view model
    // elsewhere reaches this fragment.
    private val viewModel: MomentsViewModel by activityViewModels()

    override fun getLayoutId(): Int {
        return R.layout.fragment_moments_likes_list
    }

    override fun initView() {
        val builder = MultiTypeAdapter.Builder()
        // Clicking the placeholder cell, whether it shows the empty or the error state, reloads
        // from the first page.
        builder.register(StatusCellDelegate(R.layout.item_moments_status), object :
            ItemEventListener<AppStatePageModel> {
            override fun onItemEvent(view: View, i: Int, appStatePageModel: AppStatePageModel, b: Boolean) {
                requestLikes(true)
            }
        })
        // Tapping a liker opens that user's contact page with the moments source type;
        // activity?.apply skips this when the fragment is detached.
        builder.register(LikeMomentAdapter(), object : ItemEventListener<MomentsLikeEntity> {
            override fun onItemEvent(view: View, position: Int, likeEntity: MomentsLikeEntity, b: Boolean) {
                activity?.apply {
                    ContactsInfoActivity.launch(
                        this,
                        likeEntity.userId,
                        RelationshipRepository.SourceType.MOMENTS
                    )
                }
            }
        })
        adapter = builder.build()
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)

        // Loads the next page when the list is scrolled near its end
        recyclerView.setupLoadMore(3, pageState) {
            requestLikes(false)
        }
    }

    // On refresh, pageState is reset first so paging starts over; enabled is true only while a
    // request is pending and turns false on either outcome.
    private fun requestLikes(isRefresh: Boolean) {
        if (isRefresh) {
            pageState.reset()
        }
        pageState.enabled = true
        momentId?.let {
            viewModel.momentsLikeList(it, pageState).observeWithOwner(viewLifecycleOwner) {
                onSucceed = { it1 ->
                    pageState.enabled = false
                    if (isRefresh) {
                        // An empty first page is swapped for a single empty-state cell; a null
                        // result goes to the else branch.
                        if (it1?.isEmpty() == true) {
                            adapter.submitList(listOf(AppStatePageModel.empty()))
                        } else {
                            adapter.submitList(it1)
                        }
                    } else {
                        // Later pages are appended to the rows already shown.
                        adapter.addItems(it1)
                    }
                }
                onError = {
                    pageState.enabled = false
                    if (adapter.itemCount == 0) {
                        adapter.submitList(listOf(AppStatePageModel.networkError()))
                    } else {
                        ToastHelper.instance.showToastText(getString(R.string.network_error))
                    }
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A count of 0, for example after the last like is removed, reloads the list so the empty
        // state shows. This observer is registered before momentId is set, and the isEmpty check
        // stops a request without an id.
        viewModel.likeCount.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(t: Int?) {
                if (t == 0 && !TextUtils.isEmpty(momentId)) {
                    requestLikes(true)
                }
            }
        })

        // Must come before requestLikes(true) below, since that call needs the id.
        momentId = arguments?.getString("MOMENT_ID")
        requestLikes(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Created when the fragment is constructed, so it exists before initView passes it to
    // setupLoadMore.
    private val pageState = CounterState()

    companion object {
        // Stores the id under "MOMENT_ID", the key that onActivityCreated reads.
        fun newInstance(momentId: String): MomentsLikeFragment {
            return MomentsLikeFragment().apply {
                arguments = Bundle().apply {
                    putString("MOMENT_ID", momentId)
                }
            }
        }
    }
}
