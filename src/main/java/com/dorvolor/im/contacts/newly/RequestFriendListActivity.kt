/*
 * Shows the new-friends screen with a toolbar and a search view. Tapping search adds a results
 * fragment over the container and pushes that change onto the back stack. Closing the search pops
 * it again. Submitted and changing query text goes to SearchResultViewModel as keyword and
 * suggestion values. A back press goes to the search view first, and the activity only closes when
 * the results fragment is not attached. Callers start the screen for a result with
 * NEW_FRIENDS_REQUEST_CODE.
 */
package com.dorvolor.im.contacts.newly

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StFriendsManager
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.contacts.add.ContactsAddActivity
import com.dorvolor.im.search.SearchResultViewModel
import com.dorvolor.im.search.SearchUserAndAddFriendsResultsFragment
import com.dorvolor.im.view.CommonSearchView
import app.ui.ext.initToolbar
import app.utils.ImmersiveHelper
import kotlinx.android.synthetic.main.activity_contacts_new.*

class RequestFriendListActivity : BaseActivity() {
    companion object {
        /**
         * A result set on this activity comes back to the calling fragment under this code.
         */
        const val NEW_FRIENDS_REQUEST_CODE = 0x7D1
        fun launch(fragment: Fragment) {
            fragment.startActivityForResult(Intent(fragment.activity,RequestFriendListActivity::class.java), NEW_FRIENDS_REQUEST_CODE)
        }
    }
    private val viewModel: SearchResultViewModel by viewModels()
    // The instance is created lazily and then reused, so each search opening adds the same
    // fragment, and the isAdded check in onBackPressed refers to it.
    private val searchResultsFragment by lazy {
        SearchUserAndAddFriendsResultsFragment()
    }
    override fun onBackPressed() {

        // The search view always handles the press first; while results are attached, the default
        // back handling is skipped.
        searchView.onBackPressed()
        // 搜索结果未添加时才执行默认的返回
        if (!searchResultsFragment.isAdded) {
            super.onBackPressed()
        }
    }
    /**
     * Called when the activity is starting.
     *
     * @param savedInstanceState
     * A Bundle object containing the activity's previous state, if available; otherwise, null
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts_new)
        //初始化我们的好友关系
        StFriendsManager(lifecycle)
        //沉浸状态栏
        ImmersiveHelper.instance.hideSystemBars(this)

        //初始化toolbar
        val name = getString(R.string.name_contact_new)
        toolbar.initToolbar(name,R.menu.menu_tool_bar_new)
        // Any menu item opens the add-contact screen, and returning true marks the click as
        // handled.
        toolbar.setOnMenuItemClickListener{
            startActivity(Intent(this, ContactsAddActivity::class.java))
            true
        }
        // The navigation icon goes through the same back handling as the hardware key.
        toolbar.setNavigationOnClickListener { this@RequestFriendListActivity.onBackPressed() }

        searchView.run { //search
            enableSearch(true)
            setOnQueryTextListeners(object :CommonSearchView.CommonSearchViewListener {
                override fun onSearchClick() {
                    val transaction = supportFragmentManager.beginTransaction()
                    // The results are added rather than replacing anything, so the list stays
                    // underneath, and the back stack entry lets onSearchClose remove them.
                    transaction.add(R.id.contactsNewContainer, searchResultsFragment)
                    transaction.addToBackStack(null)
                    transaction.commit()
                }
                override fun onQueryTextSubmit(query: String?): Boolean {
                    query?.let { viewModel.setKeywordLiveData(it) }
                    // Returning false leaves the search view's default submit handling in place.
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    newText?.let { viewModel.setSuggestionLiveData(it) }
                    return false
                }

                override fun onSearchClose() {
                    // This pops the last back stack entry, which is the results fragment added in
                    // onSearchClick.
                    supportFragmentManager.popBackStack()
                }
            })
        }
    }
}
