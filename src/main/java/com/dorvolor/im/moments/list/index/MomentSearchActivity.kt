/*
 * Hosts a moments search screen made of a toolbar with back navigation, a search view whose text
 * feeds the view model's keyword, and a MomentSearchFragment that gets the keyword passed in at
 * launch.
 */
package com.dorvolor.im.moments.list.index

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import app.ui.ext.initToolbar
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.moments.detail.MomentsViewModel
import com.dorvolor.im.view.CommonSearchView

class MomentSearchActivity : BaseActivity() {

    companion object {
        /**
         * Starts the screen with the keyword stored under the KEYWORD extra, the same key that
         * onCreate reads back.
         */
        fun start(context: Context, keyword: String) {
            val intent = Intent(context, MomentSearchActivity::class.java)
            intent.putExtra("KEYWORD", keyword)
            context.startActivity(intent)
        }
    }

    private val viewModel: MomentsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moment_search)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.initToolbar("")
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        val searchView = findViewById<CommonSearchView>(R.id.searchView)
        searchView.enableSearch(true)
        searchView.setOnQueryTextListeners(object : CommonSearchView.CommonSearchViewListener {

            override fun onQueryTextChange(newText: String?): Boolean {
                // Every text change, including null, goes straight into keyword, while submit and
                // search-click do nothing.
                viewModel.keyword.value = newText
                return false
            }
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onSearchClick() {
            }

            override fun onSearchClose() {
                // Closing the search sets the keyword to an empty string, not null.
                viewModel.keyword.value = ""
            }
        })

        // A missing extra becomes an empty string, so the search view is prefilled only when a
        // non-empty keyword arrived.
        val keyword: String = intent.getStringExtra("KEYWORD") ?: ""
        if (keyword.length > 0) {
            searchView.setSearchContent(keyword)
        }
        // On recreation the FragmentManager restores the fragment itself, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().run {
            val fragment = MomentSearchFragment.newInstance(keyword)
            add(R.id.fragmentContainer, fragment, "MomentSearchFragment")
            commit()
        }

    }
}
