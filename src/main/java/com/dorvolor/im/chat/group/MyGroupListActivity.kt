/*
 * Hosts the user's group list with a toolbar and a search box that filters it. The list itself
 * lives in a MySaveGroupListFragment found by tag. Typing or submitting a query passes the text to
 * that fragment's searchResult, and closing the search calls its getList. The toolbar menu opens
 * CreateNewGroupBySelectContactActivity for the current user. Back presses are offered to the
 * search view first and only close the screen when it returns false.
 */
package com.dorvolor.im.chat.group

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.view.CommonSearchView
import app.ui.ext.initToolbar

//保存群聊列表界面
class MyGroupListActivity : BaseActivity() {

    companion object {
        fun start(context: Context, uid: String? = null) {
            val intent = Intent(context, MyGroupListActivity::class.java)
            intent.putExtra("uid", uid)
            ContextCompat.startActivity(context, intent, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_group_fragment)
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            val tableTitle = getString(R.string.string_group)
            this.initToolbar(
                title = tableTitle,
                menuRes = R.menu.menu_tool_bar_contacts
            )
            // The navigation icon goes through the overridden onBackPressed, so it gets the same
            // search-view check as the system back key.
            this.setNavigationOnClickListener { onBackPressed() }

            this.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    // Any menu item starts group creation; the uid is read at click time rather
                    // than when the menu is built.
                    val uid = UserDataManager.instance.uid
                    CreateNewGroupBySelectContactActivity.start(this@MyGroupListActivity, uid)
                    return false
                }
            })
        }
        //搜索
        val searchResultsFragment = supportFragmentManager.findFragmentByTag("MySaveGroupListFragment")
                as MySaveGroupListFragment
        // The fragment lookup above casts without a null check, so the layout must contain a
        // MySaveGroupListFragment with that tag, or onCreate throws.
        findViewById<CommonSearchView>(R.id.mSearchView).apply {
            this.enableSearch(true)
            this.setOnQueryTextListeners(object : CommonSearchView.CommonSearchViewListener {
                override fun onSearchClick() {
                }

                override fun onQueryTextSubmit(query: String?): Boolean {
                    query?.let {
                        searchInFragment(searchResultsFragment, it)
                    }
                    return false
                }
                override fun onSearchClose() {
                    // Closing the search reloads the full list rather than keeping the last
                    // filtered result.
                    searchResultsFragment.getList()
                }
                // Filtering runs on every text change, including an empty string after the text is
                // cleared.
                override fun onQueryTextChange(newText: String?): Boolean {
                    newText?.let {
                        searchInFragment(searchResultsFragment, it)
                    }
                    return false
                }
            })
        }
    }
    fun searchInFragment(searchResultsFragment: MySaveGroupListFragment?, keyword: String) {
        // A null fragment turns the search into a no-op instead of a crash.
        searchResultsFragment?.searchResult(keyword)
    }
    override fun onBackPressed() {
        // The activity closes only when the search view reports that it did not consume the back
        // press.
        if (!findViewById<CommonSearchView>(R.id.mSearchView).onBackPressed()) {
            super.onBackPressed()
        }
    }


}
