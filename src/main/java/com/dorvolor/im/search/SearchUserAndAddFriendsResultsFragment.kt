/*
 * Looks up a user by the current search keyword and opens that user's contact info page when one
 * is found. It observes the activity-shared SearchResultViewModel: keywordLiveData fills the
 * tappable text and shows or hides the tips, and a non-empty suggestionLiveData starts a search at
 * once. Tapping the text searches its content, with a 500 ms debounce. search asks the
 * fragment-scoped ContactsViewModel and either launches ContactsInfoActivity or shows a not-found
 * toast.
 */
package com.dorvolor.im.search

import android.content.Context
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.utils.ToastHelper
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.contacts.add.ContactsViewModel
import com.dorvolor.im.contacts.info.ContactsInfoActivity

class  SearchUserAndAddFriendsResultsFragment :
    BaseFragment() {

    val mSearchResultViewModel: SearchResultViewModel by activityViewModels()
    /**
     * viewModels scopes this one to the fragment, unlike the shared search model.
     */
    val mContactsViewModel: ContactsViewModel by viewModels()

    override fun initView() {
        // Observers bound to viewLifecycleOwner stop when the fragment's view is destroyed.
        mSearchResultViewModel.keywordLiveData.observe(viewLifecycleOwner) {
            val tv: AppCompatTextView = requireView().findViewById(R.id.searchResultTextView)
            tv.text = it
            // The tips are shown only while there is a keyword to act on.
            if (it.isEmpty()) {
                requireView().findViewById<AppCompatTextView>(R.id.searchTips).setGone()
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.searchTips).setVisible()
            }
        }

        // A non-empty suggestion searches without a tap; an empty one is ignored.
        mSearchResultViewModel.suggestionLiveData.observe(viewLifecycleOwner) {
            if (it.isNotEmpty()) {
                val wanKeyword = it
                search(wanKeyword)
            }
        }

        val openBtn: AppCompatTextView = requireView().findViewById(R.id.searchResultTextView)
        openBtn.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime: Long = 0
            private var delay = 500L // 间隔时间
            // The text is read at click time, so the search uses whatever keywordLiveData last
            // set; repeat taps within 500 ms are dropped.
            override fun onClick(v: View) {
                if (delay == 0L) {
                    val keyword: AppCompatTextView = requireView().findViewById(R.id.searchResultTextView)
                    search(keyword.text.toString())
                    return
                }
                val currentTime = SystemClock.elapsedRealtime()
                if ((currentTime - lastClickTime) < delay) {
                    return
                }
                val keyword: AppCompatTextView = requireView().findViewById(R.id.searchResultTextView)
                search(keyword.text.toString())
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
        // Clears the shared results list on detach, as SearchResultsFragment does.
        mSearchResultViewModel.results.value = null
    }

    fun search(keywords: String?) {
        // Null, empty or whitespace-only keywords show a toast and send no request.
        if (keywords == null || keywords.isBlank()) {
            ToastHelper.instance.showToastText(getString(R.string.string_search_key_words_empty))
            return
        }
        // Each call observes a new LiveData with the fragment as owner: non-null data is cast to
        // UserEntity and opened, null data gives the not-found toast.
        mContactsViewModel.search(keywords).observe(this) {
            if (it.data != null) {
                openUserInfo(it.data as UserEntity)
            }
            if (it.data == null) {
                ToastHelper.instance.showToastText(getString(R.string.string_search_user_not_found))
            }
        }
    }

    private fun openUserInfo(userEntity: UserEntity) {
        // Needs an attached context and a non-null user id, since both are forced with !!.
        ContactsInfoActivity.launch(
            context!!,
            userId = userEntity.id!!
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.search_result_list_view_by_popup
    }
}
