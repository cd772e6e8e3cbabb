/*
 * Lets the user search message history inside one conversation, identified by the uid and chatType
 * extras that start puts on the intent. Every submitted or changed query goes to an
 * activity-scoped SearchResultViewModel, together with the uid passed as either a user id or a
 * group id depending on chatType.
 */
package com.dorvolor.im.chat.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import app.ViewIds
import app.chat.viewmodel.SearchFragmentFactory
import app.ui.ext.initToolbar
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StConversationManager
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.search.SearchResultViewModel
import com.dorvolor.im.view.CommonSearchView

class SearchHistoryMessageActivity : BaseActivity() {
    companion object {
        fun start(context: Context, uid: String?, chatType: Int) {
            val intent = Intent(context, SearchHistoryMessageActivity::class.java).apply {
                putExtra("uid", uid)
                putExtra("chatType", chatType)
            }
            ContextCompat.startActivity(context, intent, null)
        }
    }

    val searchViewModel: SearchResultViewModel by viewModels()


    override fun onCreate(savedInstanceState: Bundle?) {
        // The factory has to be set before super.onCreate, because fragments restored from saved
        // state are recreated during that call and would otherwise be built without it.
        supportFragmentManager.fragmentFactory = SearchFragmentFactory()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_history_message_layout)
        findViewById<MaterialToolbar>(ViewIds.toolbar).run {
            initToolbar(getString(R.string.string_search_chat_history))
            setNavigationOnClickListener { finish() }
        }

        val uid = intent.getStringExtra("uid")
        // A missing chatType extra falls back to the single-chat type, so the uid is then treated
        // as a user id.
        val chatType = intent.getIntExtra("chatType", StConversationManager.getSingleTypeOrdinal())
        // At most one of groupUid and singleUid holds the uid. If chatType matches neither the
        // group nor the single type, both are null and the search is not limited to a user or a
        // group.
        val groupUid = if (chatType == StConversationManager.getGroupTypeOrdinal()) uid else null
        val singleUid = if (chatType == StConversationManager.getSingleTypeOrdinal()) uid else null
        findViewById<CommonSearchView>(ViewIds.searchView).apply {
            this.enableSearch(true)
            this.setOnQueryTextListeners(
                object : CommonSearchView.CommonSearchViewListener {
                    override fun onSearchClick() {
                    }

                    override fun onQueryTextSubmit(query: String): Boolean {
                        searchViewModel.searchMessage(query, userId = singleUid, groupId = groupUid)
                        return false
                    }

                    override fun onQueryTextChange(newText: String): Boolean {
                        // Each text change starts a new search, so results follow every keystroke
                        // and not only explicit submissions.
                        searchViewModel.searchMessage(newText, userId = singleUid, groupId = groupUid)
                        return false
                    }

                    override fun onSearchClose() {
                    }
                }
            )
        }


    }
}
