/*
 * Shows the members of a group in a GroupMemberListFragment under a toolbar titled with the group
 * members string, and the back arrow closes the screen. start() puts the group id into the intent
 * extras. The fragment's arguments carry only the "all_members" flag, which asks it to list
 * everyone.
 */
package com.dorvolor.im.chat.group

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentContainerView
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import app.ui.ext.initToolbar
import app.ui.ext.setUpSupportFragment

class GroupAllMembersActivity : BaseActivity() {

    companion object {

        fun start(
            context: Context,
            groupId: String?
        ) {
            val intent = Intent(context, GroupAllMembersActivity::class.java)
            intent.putExtra("groupId", groupId)
            ContextCompat.startActivity(context, intent, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_container_layout)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.initToolbar(getString(R.string.string_group_members))
        toolbar.setNavigationOnClickListener {
            finish()
        }

        // A new fragment is built on every create but added only on the first one. After
        // recreation the fragment manager restores the earlier fragment, so this instance goes
        // unused.
        val groupMemberListFragment = GroupMemberListFragment().apply {
            arguments = bundleOf("all_members" to true)
        }
        if (savedInstanceState == null) setUpSupportFragment(
            findViewById<FragmentContainerView>(R.id.fragmentContainerView),
            groupMemberListFragment
        )

    }
}
