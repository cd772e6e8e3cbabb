/*
 * Shows a member-selection screen for a group. The companion's launch method puts the group id and
 * an integer action type into the intent as extras and starts the activity. onCreate inflates the
 * layout and gives the toolbar a title and a back action that closes the screen. It also labels
 * and reveals a confirm button that sits inside the toolbar.
 */
package com.dorvolor.im.chat.group

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import app.ui.ext.initToolbar
import app.ui.ext.setVisible

class GroupSelectMembersActivity : BaseActivity() {

    companion object {

        fun launch(context: Context, groupId: String, actionType: Int) {
            // No launch options are passed, so only the intent's extras reach the new screen.
            ContextCompat.startActivity(context, Intent(context, GroupSelectMembersActivity::class.java).apply {
                putExtra("groupId", groupId)
                putExtra("actionType", actionType)
            }, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_select_members_layout)

        findViewById<MaterialToolbar>(R.id.toolbar).run {
            initToolbar(getString(R.string.string_title_select_members))
            setNavigationOnClickListener { finish() }
            // This lookup runs inside the toolbar's run block, so the button is searched for only
            // in the toolbar's own view tree.
            findViewById<MaterialButton>(R.id.toolbarRightBtn).run {
                text = getString(R.string.string_ok)
                setVisible()
            }
        }

    }

}
